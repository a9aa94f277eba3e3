// Stand-in for the RongCloud chat library (io.rong): the states and errors of shared live
// location (never shared here).
package io.rong.imlib.location;

public class RealTimeLocationConstant {

    private RealTimeLocationConstant() {
    }

    public enum RealTimeLocationStatus {
        IDLE, INCOMING, OUTGOING, CONNECTED
    }

    public enum RealTimeLocationErrorCode {
        NOT_SUPPORTED, NOT_CONNECTED, UNKNOWN
    }
}
