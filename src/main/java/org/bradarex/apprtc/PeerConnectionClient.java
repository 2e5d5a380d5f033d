package org.bradarex.apprtc;

import android.content.Context;

import org.bradarex.apprtc.util.LooperExecutor;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.SurfaceViewRenderer;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Peer connection of a call, driven from its own looper thread; every event reaches the
 * PeerConnectionEvents on that thread. There is no media engine: the local description is made
 * here from the parameters (and, when answering, from the media of the remote offer), no ICE
 * candidates are gathered, and the connection counts as connected once both descriptions are set.
 */
public class PeerConnectionClient {
    private static PeerConnectionClient instance;

    private static final String AUDIO_PAYLOAD = "111";
    private static final String VIDEO_PAYLOAD = "100";
    private static final String ALPHANUMERIC = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private final Logger mLogger = Logger.getLogger(PeerConnectionClient.class.getName());
    private final LooperExecutor executor;
    private final SecureRandom random = new SecureRandom();

    private PeerConnectionParameters peerConnectionParameters;
    private PeerConnectionEvents events;

    private boolean created;
    private boolean isError;
    private SessionDescription localSdp;
    private SessionDescription remoteSdp;
    private List<IceCandidate> queuedRemoteCandidates;
    private boolean iceConnected;

    private boolean localVideoEnabled = true;
    private boolean remoteVideoEnabled = true;

    /**
     * Peer connection parameters.
     */
    public static class PeerConnectionParameters {
        public final boolean videoCallEnabled;
        public final boolean loopback;
        public final int videoWidth;
        public final int videoHeight;
        public final int videoFps;
        public final int videoStartBitrate;
        public final String videoCodec;
        public final boolean videoCodecHwAcceleration;
        public final int audioStartBitrate;
        public final String audioCodec;
        public final boolean noAudioProcessing;
        public final boolean cpuOveruseDetection;
        public final int orientation;

        public PeerConnectionParameters(boolean videoCallEnabled, boolean loopback, int videoWidth, int videoHeight,
                                        int videoFps, int videoStartBitrate, String videoCodec,
                                        boolean videoCodecHwAcceleration, int audioStartBitrate, String audioCodec,
                                        boolean noAudioProcessing, boolean cpuOveruseDetection, int orientation) {
            this.videoCallEnabled = videoCallEnabled;
            this.loopback = loopback;
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            this.videoFps = videoFps;
            this.videoStartBitrate = videoStartBitrate;
            this.videoCodec = videoCodec;
            this.videoCodecHwAcceleration = videoCodecHwAcceleration;
            this.audioStartBitrate = audioStartBitrate;
            this.audioCodec = audioCodec;
            this.noAudioProcessing = noAudioProcessing;
            this.cpuOveruseDetection = cpuOveruseDetection;
            this.orientation = orientation;
        }
    }

    /**
     * Peer connection events.
     */
    public interface PeerConnectionEvents {
        /**
         * Callback fired once local SDP is created and set.
         */
        void onLocalDescription(final SessionDescription sdp);

        /**
         * Callback fired once local Ice candidate is generated.
         */
        void onIceCandidate(final IceCandidate candidate);

        /**
         * Callback fired once connection is established (IceConnectionState is CONNECTED).
         */
        void onIceConnected();

        /**
         * Callback fired once connection is closed (IceConnectionState is DISCONNECTED).
         */
        void onIceDisconnected();

        /**
         * Callback fired once peer connection is closed.
         */
        void onPeerConnectionClosed();

        /**
         * Callback fired once peer connection statistics is ready.
         */
        void onPeerConnectionStatsReady(final StatsReport[] reports);

        /**
         * Callback fired once peer connection error happened.
         */
        void onPeerConnectionError(final String description);
    }

    private PeerConnectionClient() {
        executor = new LooperExecutor();
        executor.requestStart();
    }

    public static synchronized PeerConnectionClient getInstance() {
        if (instance == null) {
            instance = new PeerConnectionClient();
        }
        return instance;
    }

    public void createPeerConnectionFactory(final Context context, final PeerConnectionParameters peerConnectionParameters,
                                            final PeerConnectionEvents events) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                PeerConnectionClient.this.peerConnectionParameters = peerConnectionParameters;
                PeerConnectionClient.this.events = events;
                created = false;
                isError = false;
                localSdp = null;
                remoteSdp = null;
                queuedRemoteCandidates = null;
                iceConnected = false;
                localVideoEnabled = true;
                remoteVideoEnabled = true;
                mLogger.info("Peer connection factory created: video " + peerConnectionParameters.videoCallEnabled
                        + ", " + peerConnectionParameters.videoCodec + "/" + peerConnectionParameters.audioCodec);
            }
        });
    }

    public void createPeerConnection(final EglBase.Context renderEGLContext, final SurfaceViewRenderer localRender,
                                     final SurfaceViewRenderer remoteRender,
                                     final AppRTCClient.SignalingParameters signalingParameters) {
        if (peerConnectionParameters == null && events == null) {
            mLogger.info("Creating peer connection without initializing factory.");
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (peerConnectionParameters == null || isError) {
                    return;
                }
                queuedRemoteCandidates = new ArrayList<IceCandidate>();
                created = true;
                mLogger.info("Peer connection created, ICE servers: " + signalingParameters.iceServers);
            }
        });
    }

    public void close() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean wasCreated = created;
                created = false;
                localSdp = null;
                remoteSdp = null;
                queuedRemoteCandidates = null;
                iceConnected = false;
                mLogger.info("Closing peer connection done.");
                if (events != null && wasCreated) {
                    events.onPeerConnectionClosed();
                }
            }
        });
    }

    /**
     * Without a media engine there is no audio track to switch.
     */
    public void setAudioEnable(final boolean enable) {
    }

    public void setVideoEnabled(final boolean enable) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                localVideoEnabled = enable;
                remoteVideoEnabled = enable;
            }
        });
    }

    public void setLocalVideoEnable(final boolean enable) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                localVideoEnabled = enable;
            }
        });
    }

    public void setRemoteVideoEnable(final boolean enable) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                remoteVideoEnabled = enable;
            }
        });
    }

    /**
     * Without a media engine there is no camera or video source: these do nothing.
     */
    public void requestCamera() {
    }

    public void stopVideoSource() {
    }

    public void startVideoSource() {
    }

    public void changeCaptureFormat(final int width, final int height, final int framerate) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (peerConnectionParameters == null || !peerConnectionParameters.videoCallEnabled || isError) {
                    return;
                }
                mLogger.info("changeCaptureFormat: " + width + "x" + height + "@" + framerate);
            }
        });
    }

    public void createOffer() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!created || isError) {
                    return;
                }
                mLogger.info("PC Create OFFER");
                setLocalDescription(new SessionDescription(SessionDescription.Type.OFFER, buildDescription(null)));
            }
        });
    }

    public void createAnswer() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!created || isError) {
                    return;
                }
                mLogger.info("PC create ANSWER");
                if (remoteSdp == null || remoteSdp.type != SessionDescription.Type.OFFER) {
                    reportError("createSDP error: no remote offer");
                    return;
                }
                setLocalDescription(new SessionDescription(SessionDescription.Type.ANSWER, buildDescription(remoteSdp.description)));
            }
        });
    }

    public void setRemoteDescription(final SessionDescription sdp) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!created || isError) {
                    return;
                }
                if (sdp.description == null || !sdp.description.startsWith("v=")) {
                    reportError("setSDP error: not a session description");
                    return;
                }
                mLogger.info("Set remote SDP: " + sdp.type);
                remoteSdp = sdp;
                if (queuedRemoteCandidates != null) {
                    for (IceCandidate candidate : queuedRemoteCandidates) {
                        addCandidate(candidate);
                    }
                    queuedRemoteCandidates.clear();
                }
                checkConnected();
            }
        });
    }

    public void addRemoteIceCandidate(final IceCandidate candidate) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!created || isError) {
                    return;
                }
                if (remoteSdp == null) {
                    queuedRemoteCandidates.add(candidate);
                } else {
                    addCandidate(candidate);
                }
            }
        });
    }

    private void addCandidate(IceCandidate candidate) {
        mLogger.info("Remote candidate: " + candidate);
    }

    private void setLocalDescription(SessionDescription sdp) {
        localSdp = sdp;
        mLogger.info("Set local SDP: " + sdp.type);
        events.onLocalDescription(sdp);
        checkConnected();
    }

    private void checkConnected() {
        if (!iceConnected && localSdp != null && remoteSdp != null) {
            iceConnected = true;
            mLogger.info("ICE connected");
            events.onIceConnected();
        }
    }

    private void reportError(String errorMessage) {
        mLogger.info("Peerconnection error: " + errorMessage);
        if (!isError) {
            isError = true;
            events.onPeerConnectionError(errorMessage);
        }
    }

    /**
     * An offer has audio and, for a video call, video; an answer has the media of the offer, in
     * its order and with its mids. The video direction follows the local and remote video flags.
     */
    private String buildDescription(String offer) {
        List<String[]> media = new ArrayList<String[]>();
        if (offer == null) {
            media.add(new String[]{"audio", "audio"});
            if (peerConnectionParameters.videoCallEnabled) {
                media.add(new String[]{"video", "video"});
            }
        } else {
            for (String line : offer.split("\r?\n")) {
                if (line.startsWith("m=")) {
                    String kind = line.substring(2).split(" ")[0];
                    media.add(new String[]{kind, kind});
                } else if (line.startsWith("a=mid:") && !media.isEmpty()) {
                    media.get(media.size() - 1)[1] = line.substring(6).trim();
                }
            }
        }
        String ufrag = randomString(4);
        String pwd = randomString(24);
        StringBuilder sdp = new StringBuilder();
        sdp.append("v=0\r\n");
        sdp.append("o=- ").append(random.nextLong() & Long.MAX_VALUE).append(" 2 IN IP4 127.0.0.1\r\n");
        sdp.append("s=-\r\n");
        sdp.append("t=0 0\r\n");
        for (String[] m : media) {
            boolean video = "video".equals(m[0]);
            String payload = video ? VIDEO_PAYLOAD : AUDIO_PAYLOAD;
            sdp.append("m=").append(m[0]).append(" 9 UDP/TLS/RTP/SAVPF ").append(payload).append("\r\n");
            sdp.append("c=IN IP4 0.0.0.0\r\n");
            sdp.append("a=ice-ufrag:").append(ufrag).append("\r\n");
            sdp.append("a=ice-pwd:").append(pwd).append("\r\n");
            sdp.append("a=mid:").append(m[1]).append("\r\n");
            sdp.append("a=").append(video ? videoDirection() : "sendrecv").append("\r\n");
            if (video) {
                sdp.append("a=rtpmap:").append(payload).append(' ').append(peerConnectionParameters.videoCodec).append("/90000\r\n");
            } else if ("OPUS".equalsIgnoreCase(peerConnectionParameters.audioCodec)) {
                sdp.append("a=rtpmap:").append(payload).append(" opus/48000/2\r\n");
            } else {
                sdp.append("a=rtpmap:").append(payload).append(' ').append(peerConnectionParameters.audioCodec).append("/16000\r\n");
            }
        }
        return sdp.toString();
    }

    private String videoDirection() {
        if (localVideoEnabled) {
            return remoteVideoEnabled ? "sendrecv" : "sendonly";
        }
        return remoteVideoEnabled ? "recvonly" : "inactive";
    }

    private String randomString(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(ALPHANUMERIC.charAt(random.nextInt(ALPHANUMERIC.length())));
        }
        return sb.toString();
    }
}
