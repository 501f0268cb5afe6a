/*
 * Extends join/leave event parameters with age, gender and marital status values for login
 * tracking.
 */
package com.cyvirio.android.acetm.acone.parameter;

import com.cyvirio.android.acetm.common.config.ACEPublicStaticConfig;

public interface IACParamsLoginEvent extends IACParamsJoinLeaveEvent {

    Integer getAge();

    ACEPublicStaticConfig.ACEGender getGender();

    ACEPublicStaticConfig.ACEMaritalStatus getMeritalStatus();
}
