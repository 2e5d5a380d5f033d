/*
 * Drives one video call session: init records timing, starts a background TURN server fetch, logs
 * in through a websocket signaling client and sets up audio routing. When the TURN fetch returns,
 * its thread builds the signaling parameters and creates the peer connection. If the call was
 * accepted earlier, that acceptance is then replayed through callAccepted. Signaling events such
 * as login, incoming call, accept, remote SDP and remote candidates arrive from the RTC client.
 * Peer connection events such as local SDP, local candidates and ICE state go back out as JSON
 * SignalRequest messages. The initiator flag decides whether this side offers or answers and which
 * user is named as sender.
 */
package org.bradarex.apprtc;

import android.content.Context;
import android.os.SystemClock;

import java.util.List;
import java.util.logging.Logger;

import org.bradarex.apprtc.util.LooperExecutor;
import org.bradarex.apprtc.util.SystemUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;

public class RooboVideoImpl implements RooboVideoPresenter {

    private static final int STAT_CALLBACK_PERIOD = 1000;

    private RooboRTCClient mRooboRTCClient;
    private Context mContext;
    private RooboVideoEvent mRooboVideoEvent;
    private RenderContext mRenderContext;
    private Logger mLogger = Logger.getLogger(RooboVideoImpl.class.getName());
    private AppRTCAudioManager audioManager;
    /**
     * Guarded by mLock. createPeerConnection resets it so that onPeerConnectionClosed reports
     * onHangup at most once for each connection.
     */
    private boolean mPeerConnectionClosed;
    private boolean iceConnected;
    /**
     * Set by onDestroy under the instance monitor. createPeerConnection checks it, so a TURN fetch
     * that finishes after teardown builds nothing.
     */
    private boolean mDestroyed;
    /**
     * Set by callAccepted when the acceptance arrives before the peer connection or signaling
     * parameters exist. createPeerConnection clears it and replays callAccepted.
     */
    private boolean mCallAcceptedPending;


    /**
     * Timestamps from SystemClock.elapsedRealtime, used only for delay logging, with -1 meaning
     * not yet recorded. The split value is reset at each stage, so each log shows the time since
     * the previous step.
     */
    private long mElapsedRealtimeTotal = -1;
    private long mElapsedRealtimeSplit = -1;
    private long mLoginElapsedRealtime = -1;

    /**
     * Null until the TURN fetch thread builds it. callAccepted treats null as not ready yet and
     * defers.
     */
    private AppRTCClient.SignalingParameters signalingParameters;

    private PeerConnectionClient peerConnectionClient = null;
    private PeerConnectionClient.PeerConnectionParameters peerConnectionParameters = null;
    private RooboRTCClient.LoginParameters mLoginParameters;
    private final Object mLock = new Object();
    /**
     * Start as the login user and the callee. onIncomingCall overwrites them with the message's
     * from and to, so later requests address the actual peer.
     */
    private String mCaller;
    private String mCallee;
    private String mToken;
    private String mVersionCode;
    private String mWSSUrl;
    /**
     * Stays -1 until setForceOrientation is called. It is copied into the peer connection
     * parameters, so it only affects a connection created after it is set.
     */
    private int mOrient = -1;

    /**
     * Copies the identity fields out of the login parameters. Nothing connects until init runs.
     */
    public RooboVideoImpl(Context context,RenderContext renderContext,RooboRTCClient.LoginParameters loginParameters,String wssUrl){
        this.mContext = context;
        this.mRenderContext = renderContext;
        this.mLoginParameters = loginParameters;
        mCaller = mLoginParameters.getUserid();
        mCallee = mLoginParameters.getCallee();
        mToken = mLoginParameters.getToken();
        mVersionCode = loginParameters.getVersionCode();
        mWSSUrl = wssUrl;
    }


    @Override
    public void init() {

        // Total start time, used by callConnected to log the delay from init to a connected call.
        mElapsedRealtimeTotal = SystemClock.elapsedRealtime();

        mElapsedRealtimeSplit = SystemClock.elapsedRealtime();

        // Started first so the TURN network request on its own thread overlaps with login. The
        // peer connection is created whenever the fetch returns, independent of the login result.
        fakeSignalingParameters();

        mLoginElapsedRealtime = SystemClock.elapsedRealtime();

        // This object is passed as the client's SignalingEvents receiver. Login results come back
        // through onLoginedToServerSuccess or onLoginToServerFailed.
        mRooboRTCClient = new RooboWebSocketRTCClient(this, new LooperExecutor());
        mRooboRTCClient.setUserId(mLoginParameters.getUserid());
        mRooboRTCClient.setVersion(mLoginParameters.getVersionCode());
        mRooboRTCClient.setWSSUrl(mWSSUrl);
        mRooboRTCClient.login(mLoginParameters);

        // Create and audio manager that will take care of audio routing,
        // audio modes, audio device enumeration etc.
        audioManager = AppRTCAudioManager.create(mContext, new Runnable() {
            @Override
            public void run() {
                onAudioManagerChangedState();
            }
        });

        mLogger.info("Initializing the audio manager...");
        audioManager.init();

    }

    @Override
    public void setLocalAudioEnable(boolean enable) {
        // Does nothing before the peer connection exists, so a mute requested earlier is not
        // remembered.
        if (peerConnectionClient != null) {
            peerConnectionClient.setAudioEnable(enable);
        }
    }

    @Override
    public void stopVideo(){
        if (peerConnectionClient != null) {
            peerConnectionClient.setVideoEnabled(false);
        }
    }

    @Override
    public void changeCaptureFormat(int width, int height, int fps) {
        if(peerConnectionClient !=null){
            peerConnectionClient.changeCaptureFormat(width,height,fps);
        }
    }

    @Override
    public void setForceOrientation(int orientation) {
        // Only stored here. It takes effect when createPeerConnection builds its parameters, so it
        // must be set before the TURN fetch completes.
        mOrient = orientation;
    }

    @Override
    public void sendBye(){

        JSONObject json = new JSONObject();
        try {
            json.put("type", "bye");
            RooboRTCClient.SignalRequest request = new RooboRTCClient.SignalRequest("msg", mCaller, mCallee, json.toString(), mVersionCode,mToken);
            if(mRooboRTCClient!=null){
                mRooboRTCClient.notifyClosed(request);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setRemoteAudioEnable(boolean isDoMute) {
        try {
            org.json.JSONObject json = new org.json.JSONObject();
            json.put("type","other");
            json.put("isDoMute",isDoMute);

            RooboRTCClient.SignalRequest request = new RooboRTCClient.SignalRequest("msg", mCaller,
                    mCallee, json.toString(),mVersionCode,mToken);
            if (mRooboRTCClient != null) {
                mRooboRTCClient.setAudioEnable(request);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startVideo(){
        if (peerConnectionClient != null) {
            peerConnectionClient.setVideoEnabled(true);
        }
    }

    @Override
    public void setRooVideoEventListener(RooboVideoEvent listener) {
        mRooboVideoEvent = listener;
    }

    /**
     * Runs on the TURN fetch thread. The fixed parameters name H264 and OPUS, the hardware flag
     * follows the device check, and the last argument is the forced orientation.
     */
    private synchronized void createPeerConnection() {
        if (mDestroyed) {
            return;
        }
        mElapsedRealtimeSplit = SystemClock.elapsedRealtime();

        mLogger.info("HwAcceleration: " + SystemUtils.isVideoCodecHwAccelerationAvailable());

        peerConnectionParameters = new PeerConnectionClient.PeerConnectionParameters(true,
                false, 1280, 720, 15, 0, "H264", SystemUtils.isVideoCodecHwAccelerationAvailable(), 0, "OPUS", false,true,mOrient);
        // The factory must exist before createPeerConnection runs. This object is registered as
        // the listener for peer connection events.
        peerConnectionClient = PeerConnectionClient.getInstance();
        peerConnectionClient.createPeerConnectionFactory(mContext,
                peerConnectionParameters, this);

        iceConnected = false;

        peerConnectionClient.createPeerConnection(mRenderContext.getRootEglBase().getContext(),mRenderContext
                .getLocalRender(),mRenderContext.getRemoteRender(), signalingParameters);

        // A main-control ("mc") login disables its local video. Any other user type disables
        // remote video instead.
        if (LOGIN_TYPE_MAINCONTROL.equalsIgnoreCase(mLoginParameters.getUserType())) {
            if (peerConnectionClient != null) {
                peerConnectionClient.setLocalVideoEnable(false);
            }
        } else {
            if (peerConnectionClient != null) {
                peerConnectionClient.setRemoteVideoEnable(false);
            }
        }

        // Reset under mLock so that onPeerConnectionClosed can report a hangup for this new
        // connection.
        synchronized (mLock) {
            mPeerConnectionClosed = false;
        }
        mLogger.info("createPeerConnection: " + (SystemClock.elapsedRealtime() - mElapsedRealtimeSplit) + "ms");
        // Replays an acceptance that arrived while the connection was being built. This method and
        // callAccepted share the instance monitor, so the flag check cannot interleave with
        // callAccepted setting it.
        if (mCallAcceptedPending) {
            mCallAcceptedPending = false;
            callAccepted();
        }
    }

    private synchronized void fakeSignalingParameters(){
        String iceUrl = "";
        // wss is tested first because every wss URL also starts with ws.
        if (mWSSUrl.startsWith("wss")) {
            iceUrl = mWSSUrl.replace("wss", "https");
        } else if (mWSSUrl.startsWith("ws")) {
            iceUrl = mWSSUrl.replaceFirst("ws", "http");
        }
        // Strips a trailing "ws", such as a trailing "/ws" path segment. The rewritten scheme
        // no longer contains it.
        if (iceUrl.endsWith("ws")) {
            iceUrl = iceUrl.substring(0, iceUrl.length() - 2);
        }
        final String finalIceUrl = iceUrl.concat("turn?username=androidwebrtc&key=YOUR_TURN_KEY");
        mLogger.info("iceUrl: " + finalIceUrl);

        mElapsedRealtimeSplit = SystemClock.elapsedRealtime();

        // This thread, not the caller, creates the peer connection once the servers arrive.
        // signalingParameters is written before createPeerConnection reads it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 获取主控TURN
                List iceServers = new RoomParametersFetcher().requestTurnServers2(finalIceUrl);
                mLogger.info("iceServers: " + iceServers);

                mLogger.info("requestTurnServer2: " + (SystemClock.elapsedRealtime() - mElapsedRealtimeSplit) + "ms");

                // The initiator flag comes from the login parameters. The remaining fields are
                // fixed values.
                signalingParameters = new AppRTCClient.SignalingParameters(
                        iceServers,mLoginParameters.isInitiator(),
                        "android",mWSSUrl,
                        "",null,null);
                createPeerConnection();
            }
        }).start();
    }

    @Override
    public void onLocalDescription(final SessionDescription desc) {

        long elapsedRealtime = SystemClock.elapsedRealtime();
        long delta = elapsedRealtime - mElapsedRealtimeSplit;

        // The description is dropped if onDestroy or freeSocket has already released the signaling
        // client.
        if (mRooboRTCClient != null) {
            mLogger.info("Sending " + desc.type + ", delay=" + delta + "ms");
            if (signalingParameters.initiator) {
                try {
                    org.json.JSONObject json = new org.json.JSONObject();
                    json.put("sdp", desc.description);
                    json.put("type", "offer");

                    RooboRTCClient.SignalRequest request = new RooboRTCClient.SignalRequest("msg", mCaller,
                            mCallee, json.toString(),mVersionCode,mToken);
                    mRooboRTCClient.sendOfferSdp(request);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                org.json.JSONObject json = new org.json.JSONObject();
                try {
                    json.put("sdp", desc.description);
                    json.put("type", "answer");
                    RooboRTCClient.SignalRequest request = new RooboRTCClient.SignalRequest("msg", mCallee,
                            mCaller, json.toString(),mVersionCode,mToken);
                    mRooboRTCClient.sendAnswerSdp(request);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    @Override
    public void onIceCandidate(final IceCandidate candidate) {
        long elapsedRealtime = SystemClock.elapsedRealtime();
        long delta = elapsedRealtime - mElapsedRealtimeSplit;

        if (mRooboRTCClient != null) {
            mLogger.info("sendLocalIceCandidate: " + candidate.toString() + ", delay=" + delta + "ms");
            // The split restarts so that the next candidate log shows the time since this one.
            mElapsedRealtimeSplit = SystemClock.elapsedRealtime();
            JSONObject json = new JSONObject();
            try {
                json.put("type", "candidate");
                json.put("label", candidate.sdpMLineIndex);
                json.put("id", candidate.sdpMid);
                json.put("candidate", candidate.sdp);
                if (signalingParameters.initiator) {

                    RooboRTCClient.SignalRequest request = new RooboRTCClient.SignalRequest("msg", mCaller,
                            mCallee, json.toString(),mVersionCode,mToken);
                    mRooboRTCClient.sendLocalIceCandidate(request);
                } else {
                    RooboRTCClient.SignalRequest request = new RooboRTCClient.SignalRequest("msg", mCallee,
                            mCaller, json.toString(),mVersionCode,mToken);
                    mRooboRTCClient.sendLocalIceCandidate(request);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reached from onIceConnected. A null peer connection client means onDestroy already ran, so
     * no connected event is raised.
     */
    private void callConnected() {
        long elapsedRealtime = SystemClock.elapsedRealtime();
        long delta = elapsedRealtime - mElapsedRealtimeSplit;

        mLogger.info("Call connected: delay=" + delta + "ms");
        mLogger.info("Total elapsedRealtime: " + (SystemClock.elapsedRealtime() - mElapsedRealtimeTotal) + "ms");

        if (peerConnectionClient == null) {
            mLogger.info("Call is connected in closed or error state");
            return;
        }
        if (mRooboVideoEvent != null) {
            mRooboVideoEvent.onCallConnected();
        }
    }

    private void onAudioManagerChangedState() {
    }
    /**
     * Notifies the listener of the outgoing call before asking the signaling client to place it.
     */
    private void startCall(RooboRTCClient.SignalRequest request) {
        if (mRooboRTCClient == null) {
            mLogger.info("AppRTC client is not allocated for a call.");
            return;
        }

        if (mRooboVideoEvent != null) {
            mRooboVideoEvent.onOutgoingCall(request.getTo());
        }

        mLogger.info("startCall......");

        mElapsedRealtimeSplit = SystemClock.elapsedRealtime();
        mRooboRTCClient.startCall(request);
    }

    // -----Implementation of PeerConnectionClient.PeerConnectionEvents.---------
    @Override
    public void onIceConnected() {
        mLogger.info("onIceConnected");
        iceConnected = true;
        callConnected();
    }

    @Override
    public void onIceDisconnected() {
        // Only notifies the listener; the peer connection is left open.
        mLogger.info("ICE disconnected");
        iceConnected = false;
        if(mRooboVideoEvent != null) {
            mRooboVideoEvent.onCallDisconnect();
        }
    }

    @Override
    public void onPeerConnectionClosed() {

        mLogger.info("onPeerConnectionClosed");

        // The check and the set happen together under mLock, so onHangup is delivered at most once
        // per connection. With no listener the flag stays false.
        synchronized (mLock) {
            if (!mPeerConnectionClosed && mRooboVideoEvent != null) {
                mRooboVideoEvent.onHangup();
                mPeerConnectionClosed = true;
            }
        }
    }

    @Override
    public void onPeerConnectionStatsReady(final StatsReport[] reports) {
        mLogger.info("onPeerConnectionStatsReady");
    }

    @Override
    public void onPeerConnectionError(final String description) {

        if (mRooboVideoEvent != null) {
            mRooboVideoEvent.onException(PEERCONNECTION_ERROR, description);
        }
        mLogger.info("onPeerConnectionError: " + description);
    }

    @Override
    public void onWebSocketClose() {

        mLogger.info("Waiting for 10 secs try to login.");
        synchronized (mLock) {
            try {
                mLock.wait(10000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        mLogger.info("try to login.");
        if (mRooboRTCClient != null && mLoginParameters != null) {
            mRooboRTCClient.login(mLoginParameters);
        }

        mLogger.info("onWebSocketClose: ");
    }
    // --------------------------------------------------------------------
    // RooboRTCClient.SignalingEvents implementation.

    @Override
    public void onLoginedToServerSuccess() {

        String logMsg = "onLoginedToServerSuccess：" + (SystemClock.elapsedRealtime() - mLoginElapsedRealtime) + "ms";
        mLogger.info(logMsg);

        if(mLoginParameters.isInitiator()){

            RooboRTCClient.CallParameters parameters = new RooboRTCClient.CallParameters("call",mLoginParameters.isInitiator() ? "true" : "false");
            RooboRTCClient.SignalRequest request = new RooboRTCClient.SignalRequest("msg", mCaller,
                    mCallee, parameters.getJson(),mVersionCode,mToken);
            startCall(request);
        }
    }

    @Override
    public void onIncomingCall(RooboRTCClient.ClientMessage cm) {
        mLogger.info("onIncomingCall: " + cm.getFrom());

        mCaller = cm.getFrom();
        mCallee = cm.getTo();

        mLogger.info("caller: " + cm.getFrom());
        mLogger.info("callee: " + cm.getTo());

        VideoState videoState = VideoState.NONE;
        if (mRooboVideoEvent != null) {
            videoState = mRooboVideoEvent.onIncomingCall(cm.getFrom());
        }

        if(videoState == VideoState.ACCEPT) {
            // The camera is requested only on accept, and only if the peer connection already
            // exists.
            if (peerConnectionClient != null) {
                peerConnectionClient.requestCamera();
            }
        }

        RooboRTCClient.SignalRequestBody body = videoState == VideoState.ACCEPT ?
                new RooboRTCClient.SignalRequestBody("ack_call", String.valueOf(videoState).toLowerCase(), null) :
                new RooboRTCClient.SignalRequestBody("ack_call", String.valueOf(videoState).toLowerCase(), null);

        RooboRTCClient.SignalRequest request = new RooboRTCClient.SignalRequest("msg", cm.getTo(),
                cm.getFrom(), body.toJson(),mVersionCode,mToken);
        mRooboRTCClient.sendCallResponse(request);

        mLogger.info("sendCallResponse: " + videoState);
    }

    @Override
    public void onLoginToServerFailed(String reason) {

        mLogger.info("onLoginToServerFailed: " + reason);

        mLogger.info("Waiting for 10 secs try to login.");
        synchronized (mLock) {
            try {
                mLock.wait(10000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        mLogger.info("try to login.");
        if (mRooboRTCClient != null && mLoginParameters != null && !mLoginParameters.isInitiator()) {
            mRooboRTCClient.login(mLoginParameters);
        }

        if (mRooboVideoEvent != null) {
            mRooboVideoEvent.onException(LOGIN_FAILED, reason);
        }

        String logMsg = "onLoginToServerFailed：" + (SystemClock.elapsedRealtime() - mElapsedRealtimeSplit) + "ms";
        mLogger.info(logMsg);
    }

    /**
     * If the TURN fetch and createPeerConnection have not finished when the call is accepted,
     * negotiation is deferred until they do.
     */
    private synchronized void callAccepted() {
        mElapsedRealtimeSplit = SystemClock.elapsedRealtime();

        if (peerConnectionClient == null || signalingParameters == null) {
            mCallAcceptedPending = true;
            return;
        }

        // The initiator starts negotiation with an offer. The answerer applies any offer and
        // candidates already held in signalingParameters; otherwise it answers later in
        // onRemoteDescription.
        if (signalingParameters.initiator) {
            mLogger.info("Creating OFFER...");
            // Create offer. Offer SDP will be sent to answering client in
            // PeerConnectionEvents.onLocalDescription event.
            peerConnectionClient.createOffer();
        } else {
            if (signalingParameters.offerSdp != null) {
                peerConnectionClient.setRemoteDescription(signalingParameters.offerSdp);
                mLogger.info("Creating ANSWER...");
                // Create answer. Answer SDP will be sent to offering client in
                // PeerConnectionEvents.onLocalDescription event.
                peerConnectionClient.createAnswer();
            }
            if (signalingParameters.iceCandidates != null) {
                // Add remote ICE candidates from room.
                for (IceCandidate iceCandidate : signalingParameters.iceCandidates) {
                    peerConnectionClient.addRemoteIceCandidate(iceCandidate);
                }
            }
        }
    }

    @Override
    public void onCallAccepted() {

        mLogger.info("呼叫已接受: " + (SystemClock.elapsedRealtime() - mElapsedRealtimeSplit) + "ms");
        callAccepted();
        if (mRooboVideoEvent != null) {
            mRooboVideoEvent.onCallAccepted();
        }
    }

    @Override
    public void onCallRejected(String reason) {

        String logMsg = "呼叫被拒绝: " + reason + " " + (SystemClock.elapsedRealtime() - mElapsedRealtimeSplit) + "ms";
        mLogger.info(logMsg);

        if (mRooboVideoEvent != null) {
            mRooboVideoEvent.onCallRejected(reason);
        }
    }

    @Override
    public void onRemoteDescription(final SessionDescription sdp) {

        long elapsedRealtime = SystemClock.elapsedRealtime();
        long delta =  elapsedRealtime - mElapsedRealtimeSplit;

        if (peerConnectionClient == null) {
            mLogger.info("Received remote SDP for non-initilized peer connection.");
            return;
        }
        mLogger.info("Received remote " + sdp.type + ", delay=" + delta + "ms");
        peerConnectionClient.setRemoteDescription(sdp);
        if (!signalingParameters.initiator) {
            mLogger.info("Creating ANSWER...");
            // Create answer. Answer SDP will be sent to offering client in
            // PeerConnectionEvents.onLocalDescription event.
            peerConnectionClient.createAnswer();
        }

        mElapsedRealtimeSplit = SystemClock.elapsedRealtime();
    }

    @Override
    public void onRemoteIceCandidate(final IceCandidate candidate) {
        long elapsedRealtime = SystemClock.elapsedRealtime();
        long delta =  elapsedRealtime - mElapsedRealtimeSplit;

        if (peerConnectionClient == null) {
            mLogger.info("Received ICE candidate for non-initilized peer connection.");
            return;
        }
        mLogger.info("Received remote " + candidate.sdpMid + ", delay=" + delta + "ms");
        peerConnectionClient.addRemoteIceCandidate(candidate);
        mElapsedRealtimeSplit = SystemClock.elapsedRealtime();
    }

    @Override
    public void onChannelClose() {
        mLogger.info("onChannelClose");
    }

    @Override
    public void onChannelError(final String description) {
        if (mRooboVideoEvent != null) {
            mRooboVideoEvent.onException(LOGIN_FAILED, description);
        }
        mLogger.info("onChannelError: " + description);

    }

    @Override
    public void onRequestAudio(boolean audioEnable) {

        if (peerConnectionClient != null) {
            peerConnectionClient.setAudioEnable(audioEnable);
        }
    }

    @Override
    public void onParticipantClosed() {
        mLogger.info("onParticipantClosed");
        if (peerConnectionClient != null) {
            mLogger.info("close peerConnection");
            peerConnectionClient.close();
        }
    }

    @Override
    public void onPause() {
        if (peerConnectionClient != null) {
            peerConnectionClient.stopVideoSource();
        }
    }

    @Override
    public void onResume() {
        if (peerConnectionClient != null) {
            peerConnectionClient.startVideoSource();
        }
    }

    @Override
    public void onDestroy() {
        synchronized (this) {
            mDestroyed = true;
        }
        if (peerConnectionClient != null) {
            peerConnectionClient.close();
            peerConnectionClient = null;
        }

        if (audioManager != null) {
            audioManager.close();
            audioManager = null;
        }

        if (mRooboRTCClient != null) {
            mRooboRTCClient.logout();
            mRooboRTCClient = null;
        }
    }

    @Override
    public void freeSocket() {
        if (mRooboRTCClient != null) {
            mRooboRTCClient.logout();
            mRooboRTCClient = null;
        }
    }

}
