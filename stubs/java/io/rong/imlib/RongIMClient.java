// Stand-in for the RongCloud chat library (io.rong), written from the app's callers: the
// callback and listener types of the chat client. The client itself is RongIM's in-memory store.
package io.rong.imlib;

import io.rong.imlib.location.RealTimeLocationConstant;

/**
 * In the library this is the client itself, reached through getInstance; here it cannot be created
 * and only holds the callback types.
 */
public class RongIMClient {

    private RongIMClient() {
    }

    /**
     * The library's ErrorCode has many numbered codes; here there are only two.
     */
    public enum ErrorCode {
        /** Sending before RongIM.connect or after logout. */
        NOT_CONNECTED,
        UNKNOWN
    }

    /** Result of RongIM.connect. */
    public static abstract class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }

    /** Result of RongIM.sendMessage: the message id, or the error. */
    public static abstract class SendMessageCallback {
        public abstract void onSuccess(Integer messageId);

        public abstract void onError(Integer messageId, ErrorCode errorCode);
    }

    /** Shared live location of a conversation; nothing here shares locations, so it is never called. */
    public interface RealTimeLocationListener {
        void onStatusChange(RealTimeLocationConstant.RealTimeLocationStatus status);

        void onReceiveLocation(double latitude, double longitude, String userId);

        void onParticipantsJoin(String userId);

        void onParticipantsQuit(String userId);

        void onError(RealTimeLocationConstant.RealTimeLocationErrorCode errorCode);
    }
}
