/*
 * Extends the join/leave contract with age, gender and marital status; the marital status getter
 * is getMeritalStatus and returns the config enum.
 */
package com.cyvirio.ace.acone.parameter;

import com.cyvirio.ace.common.config.ACEPublicStaticConfig;

public interface IACParamsLoginEvent extends IACParamsJoinLeaveEvent {
    Integer getAge();
    ACEPublicStaticConfig.ACEGender getGender();
    ACEPublicStaticConfig.ACEMaritalStatus getMeritalStatus();
}
