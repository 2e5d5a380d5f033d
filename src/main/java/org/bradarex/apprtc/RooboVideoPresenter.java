/*
 * Declares what a video call presenter offers the UI: lifecycle and media controls, a listener
 * interface for call events, and a holder for the EGL context and two renderers. It extends both
 * the peer connection and the signaling event interfaces, so one object receives both event
 * streams.
 */
package org.bradarex.apprtc;

import org.webrtc.EglBase;
import org.webrtc.SurfaceViewRenderer;

public interface RooboVideoPresenter extends PeerConnectionClient.PeerConnectionEvents,RooboRTCClient.SignalingEvents{

    /**
     * Returned by the listener's onIncomingCall. The implementation sends the lowercased name in
     * its ack_call reply.
     */
    public enum  VideoState{
        NONE,
        ACCEPT,
        HALL_STATE_OPEN,
        BUSY,
        ERROR,
    }

    /**
     * Error codes passed to onException. Login failures and channel failures both use
     * LOGIN_FAILED.
     */
    int LOGIN_FAILED = 0x1000;
    int PEERCONNECTION_ERROR = 0x1001;
    int WEBSOCKET_DISCONNECTED = 0x1002;

    /**
     * Compared case-insensitively with the login's user type. "mc" disables local video, and any
     * other type disables remote video.
     */
    String LOGIN_TYPE_MAINCONTROL = "mc";
    String LOGIN_TYPE_USER = "user";

    interface RooboVideoEvent {
        void onOutgoingCall(String username);
        /**
         * Returns the response to send back; ACCEPT also requests the camera.
         */
        VideoState onIncomingCall(String username);
        void onHangup();
        void onCallConnected();
        void onCallDisconnect();
        void onException(int errorCode, String errorMsg);
        void onCallAccepted();
        void onCallRejected(String errorMsg);
    }

    /**
     * Holds the EGL base and the local and remote renderers that the peer connection is created
     * with.
     */
    class RenderContext{
        private EglBase rootEglBase;
        private SurfaceViewRenderer localRender;
        private SurfaceViewRenderer remoteRender;

        public RenderContext(EglBase rootEglBase,SurfaceViewRenderer localRender,SurfaceViewRenderer
                remoteRender){
            this.rootEglBase = rootEglBase;
            this.localRender = localRender;
            this.remoteRender = remoteRender;
        }

        public EglBase getRootEglBase() {
            return rootEglBase;
        }

        public SurfaceViewRenderer getLocalRender() {
            return localRender;
        }

        public SurfaceViewRenderer getRemoteRender() {
            return remoteRender;
        }
    }

    void init();

    void sendBye();

    void stopVideo();

    void startVideo();

    void setLocalAudioEnable(boolean isEnable);

    void setRemoteAudioEnable(boolean isDoMute);

    void setRooVideoEventListener(RooboVideoEvent listener);

    void freeSocket();

    void changeCaptureFormat(int width, int height, int framerate);

    void setForceOrientation(int orientation);

    void onPause();

    void onResume();

    void onDestroy();
}
