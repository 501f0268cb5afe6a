package com.cyvirio.android.acetm.common.internal;

/**
 * doneCallback 클래스.
 */
public abstract class ComponentProvider {
	/**
	 * AceOneSdkConfig holds a ConfigProvider as this type and returns it from getDoneCallback.
	 */
	public abstract TaskDispatcher getSender();
}
