package com.cyvirio.android.acetm.policy;

/**
 * The policy refuses sending (no Cp-Allow "*") or a collection response carried Cp-Force-Stop "1":
 * the send thread ends and the stored policy is deleted.
 */
public class ForceStopException extends Exception {

    public ForceStopException() {
        super("Sending is stopped by the policy.");
    }
}
