/*
 * Declares the contract for a WebRTC signaling client, along with the plain message classes it
 * sends and receives as JSON. Outgoing classes (CallParameters, SignalRequest, SignalRequestBody,
 * LoginParameters) turn themselves into JSON through JSONUtils, so absent values appear as nulls.
 * Incoming classes (ClientMessage, ServerResponse) have only getters, so their fields can be
 * filled only reflectively, as JSONUtils.fromJson does. Implementations take requests through the
 * methods at the bottom and report results through SignalingEvents.
 */
package org.bradarex.apprtc;

import android.os.Build;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

public interface RooboRTCClient {

    /**
     * isInitiator is a String here, so it is written as a quoted JSON string such as "true", not
     * as a JSON boolean.
     */
    class CallParameters {
        private String type;
        private String isInitiator;

        public CallParameters(String type, String isInitiator) {
            this.type = type;
            this.isInitiator = isInitiator;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getIsInitiator() {
            return isInitiator;
        }

        public void setIsInitiator(String isInitiator) {
            this.isInitiator = isInitiator;
        }

        public String getJson() {
            return JSONUtils.toJson(this);
        }
    }

    /**
     * body is a String, so a JSON payload placed here, such as SignalRequestBody.toJson(), is
     * written as an escaped string value and not as a nested object.
     */
    class SignalRequest {
        private String type;
        private String from;
        private String to;
        private String body;
        private String v;
        private String token;

        public SignalRequest(String type, String from, String to, String body, String v, String token) {
            this.type = type;
            this.from = from;
            this.to = to;
            this.body = body;
            this.v = v;
            this.token = token;
        }

        /**
         * All six fields are written, and each one left null appears as an explicit null key.
         */
        public String getJson() {
            return JSONUtils.toJson(this);
        }

        public String getTo() {
            return to;
        }

        public String getFrom() {
            return from;
        }
    }

    class SignalRequestBody {
        private String status;
        private String reason;
        private String type;

        /**
         * The arguments come in the order type, status, reason, which is not the field order, so
         * callers must pass type first.
         */
        public SignalRequestBody(String type, String status, String reason) {
            this.status = status;
            this.reason = reason;
            this.type = type;
        }

        public String getType() {
            return type;
        }

        public String toJson() {
            return JSONUtils.toJson(this);
        }

        public String getReason() {
            return reason;
        }
    }

    /**
     * Has no constructor of its own, so only the default constructor exists, and the keys body,
     * from, to and type in parsed JSON fill the fields of the same names.
     */
    class ClientMessage {
        private String body;
        private String from;
        private String to;
        private String type;

        public String getBody() {
            return body;
        }

        public String getTo() {
            return to;
        }

        public String getFrom() {
            return from;
        }

        public String getType() {
            return type;
        }
    }

    class ServerResponse {
        private String ack;
        private String normal;
        private String reason;
        private String reqtype;
        /**
         * result is a primitive, so a response without a result key reads as false, while missing
         * String fields read as null.
         */
        private boolean result;
        private String status;
        private String type;

        public String getAck() {
            return ack;
        }

        public String getReason() {
            return reason;
        }

        public String getNormal() {
            return normal;
        }

        public String getType() {
            return type;
        }

        public boolean getResult() {
            return result;
        }

        public String getReqtype() {
            return reqtype;
        }

        public String getStatus() {
            return status;
        }
    }

    class LoginParameters {
        private String v;
        private String token;
        private String userType;
        private String type;
        private String userid;
        private String pwd;
        private boolean isInitiator;//不传
        private String callee;//不传
        /**
         * These four final fields are filled from android.os.Build in the constructor and go out
         * with every login JSON.
         */
        private final String os;
        private final String os_version;
        private final String device;
        private final String sdk_version;

        public LoginParameters(String userid, String pwd, String callee, boolean isInitiator, String v, String token, String userType) {
            this.v = v;
            this.token = token;
            this.userType = userType;
            // The message type is fixed to "login" whatever the caller passes.
            this.type = "login";
            this.userid = userid;
            this.pwd = pwd;
            this.isInitiator = isInitiator;
            this.callee = callee;
            this.os = "ANDROID";
            this.os_version = Build.VERSION.RELEASE;
            // Manufacturer and device name are joined by a single space into one string.
            this.device = Build.MANUFACTURER + " " + Build.DEVICE;
            this.sdk_version = String.valueOf(Build.VERSION.SDK_INT);

        }

        /**
         * Fields are skipped by name, so renaming isInitiator or callee would quietly put them
         * back into the login JSON. shouldSkipClass returns false, so no field type is dropped as
         * a whole.
         */
        public String getJson() {
            return JSONUtils.toJson(this, new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes attributes) {
                    return attributes.getName().equals("isInitiator") || attributes.getName().equals("callee");
                }

                @Override
                public boolean shouldSkipClass(Class<?> aClass) {
                    return false;
                }
            });
        }

        /**
         * isInitiator and callee stay readable on this side even though getJson leaves them out.
         */
        public boolean isInitiator() {
            return isInitiator;
        }

        public String getCallee() {
            return callee;
        }

        public String getUserid() {
            return userid;
        }

        /**
         * Returns the field v; the getter's name differs from the field and from the constructor
         * parameter.
         */
        public String getVersionCode() {
            return v;
        }

        public String getUserType() {
            return userType;
        }

        public String getToken() {
            return token;
        }
    }

    /**
     * Callback interface for messages delivered on signaling channel.
     */
    public interface SignalingEvents {

        void onIncomingCall(ClientMessage message);

        void onRequestAudio(boolean propose);

        void onCallAccepted();

        void onCallRejected(String reason);

        /**
         * Callback fired once remote SDP is received.
         */
        void onRemoteDescription(final SessionDescription sdp);

        /**
         * Callback fired once remote Ice candidate is received.
         */
        void onRemoteIceCandidate(final IceCandidate candidate);


        /**
         * Callback fired once channel is closed.
         */
        void onChannelClose();

        /**
         * Callback fired once channel error happened.
         */
        void onChannelError(final String description);


        void onParticipantClosed();

        /**
         * Success brings no data, and the failure callback below carries only a reason string.
         */
        void onLoginedToServerSuccess();

        void onLoginToServerFailed(String reason);

        void onWebSocketClose();
    }

    //通话时处理各种消息推送
    void startCall(SignalRequest request);

    /**
     * Each send method takes a ready SignalRequest, so the caller fills type, from, to and body.
     */
    void sendAnswerSdp(SignalRequest request);

    void sendLocalIceCandidate(SignalRequest request);

    void sendCallResponse(SignalRequest request);

    void sendOfferSdp(SignalRequest request);

    void logout();

    void setAudioEnable(SignalRequest request);

    /**
     * Takes LoginParameters, whose getJson leaves out isInitiator and callee.
     */
    void login(LoginParameters request);

    void notifyClosed(SignalRequest request);

    void setWSSUrl(String url);

    void setUserId(String userId);

    void setVersion(String version);

}
