/*
 * Implements RooboRTCClient signaling over a RooboWebSocketClient, doing the socket work on one
 * LooperExecutor. login() builds a fresh socket client, queues the login JSON and connects; a
 * login_ack with status ok moves mState to LOGIN and starts a heartbeat Timer every 15 seconds.
 * Incoming text is decoded first as a ServerResponse and, when it has no ack, as a ClientMessage
 * whose JSON body is routed to SignalingEvents callbacks for calls, SDP, ICE candidates, audio and
 * hang-up. Outgoing requests are posted to the executor and written to the socket only when it is
 * open. logout() stops the heartbeat and disconnects.
 */
package org.bradarex.apprtc;

import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Logger;

import org.bradarex.apprtc.util.LooperExecutor;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

public class RooboWebSocketRTCClient implements RooboRTCClient, RooboWebSocketClient.WebSocketEvents {

    private Logger mLogger = Logger.getLogger(RooboWebSocketRTCClient.class.getSimpleName());

    private SignalingEvents mSignalingEvents;
    private final LooperExecutor executor;
    private RooboWebSocketClient mRooboWebSocketClient;

    /**
     * NEW while connecting, LOGIN after an ok login_ack, LOGOUT after logout or a socket close,
     * ERROR after a failed login_ack or a socket error.
     */
    private LoginState mState;
    private String mWSSUrl = null;
    private String mUserId = null;
    private String mVersionCode = null;

    /**
     * A new timer is made for each successful login; its thread only posts heartbeat work to the
     * executor.
     */
    private Timer mHeartbeatTimer;
    /**
     * Selects the branch taken in sendLocalIceCandidate; at its default of false, each candidate
     * is sent to the server.
     */
    private boolean initiator;

    public RooboWebSocketRTCClient(SignalingEvents events, LooperExecutor executor) {
        this.executor = executor;
        this.mSignalingEvents = events;
        mState = LoginState.NEW;
        this.executor.requestStart();
    }

    public enum LoginState {
        NEW, LOGIN, LOGOUT, ERROR
    }

    @Override
    public void setWSSUrl(String url) {
        // The URL is read when the login task runs, so it must be set before login().
        mWSSUrl = url;
    }

    @Override
    public void setVersion(String version) {
        mVersionCode = version;
    }

    @Override
    public void setUserId(String userid) {
        mUserId = userid;
    }

    @Override
    public void login(final LoginParameters parameters) {
        // The work moves onto the executor because RooboWebSocketClient's connect, send and
        // disconnect throw when called from another thread.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                loginToServerInternal(parameters.getJson());
            }
        });
    }

    @Override
    public void logout() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                disconnectFromServerInternal();
            }
        });
        // Called on the caller's thread right after the disconnect task has been queued.
        executor.requestStop();
    }

    @Override
    public void sendCallResponse(final SignalRequest request) {
        executor.execute(new Runnable() {
            public void run() {
                // Unlike the other senders, this does not check for a null socket client, so
                // login() must have run first.
                mRooboWebSocketClient.sendTextMessage(request.getJson());
            }
        });
    }

    @Override
    public void startCall(final SignalRequest request) {
        executor.execute(new Runnable() {
            public void run() {
                if(mRooboWebSocketClient != null) {
                    mRooboWebSocketClient.sendTextMessage(request.getJson());
                }
            }
        });
    }

    @Override
    public void setAudioEnable(final SignalRequest request) {
        executor.execute(new Runnable() {
            public void run() {
                if(mRooboWebSocketClient != null) {
                    mRooboWebSocketClient.sendTextMessage(request.getJson());
                }
            }
        });
    }

    @Override
    public void notifyClosed(final SignalRequest request) {
        executor.execute(new Runnable() {
            public void run() {
                if(mRooboWebSocketClient != null) {
                    mRooboWebSocketClient.sendTextMessage(request.getJson());
                }
            }
        });
    }

    @Override
    public void sendOfferSdp(final SignalRequest sdp) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Offers are dropped until an ok login_ack has arrived; sendAnswerSdp has no such
                // check.
                if (mState != LoginState.LOGIN) {
                    mLogger.info("Sending offer SDP in non connected state.");
                    return;
                }

                if(mRooboWebSocketClient != null) {
                    mRooboWebSocketClient.sendTextMessage(JSONUtils.toJson(sdp));
                }
            }
        });
    }

    @Override
    public void sendAnswerSdp(final SignalRequest sdp) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if(mRooboWebSocketClient != null) {
                    mRooboWebSocketClient.sendTextMessage(JSONUtils.toJson(sdp));
                }
            }
        });
    }

    @Override
    public void sendLocalIceCandidate(final SignalRequest candidate) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if(mRooboWebSocketClient != null) {
                    // When initiator is true, this method sends nothing in either login state.
                    if (initiator) {
                        if (mState == LoginState.LOGIN) {
                            mLogger.info("Sending ICE candidate in non connected state.");
                            return;
                        }
                    } else {
                        // Call receiver sends ice candidates to websocket server.
                        mRooboWebSocketClient.sendTextMessage(JSONUtils.toJson(candidate));
                    }
                }
            }
        });
    }

    private void sendUACK() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Sent only over an open socket; otherwise the acknowledgement is dropped and not
                // retried.
                if(mRooboWebSocketClient != null && mRooboWebSocketClient.isConnected()) {
                    try {
                        JSONObject tempObject = new JSONObject();
                        tempObject.put("type", "uack");
                        tempObject.put("sessionid", "");
                        tempObject.put("seqnum", "");
                        tempObject.put("status", "");
                        tempObject.put("from", mUserId);
                        mRooboWebSocketClient.sendTextMessage(tempObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void sendHeartbeat() {
        // Called on the Timer thread; it only posts, so building the JSON and sending happen on
        // the looper thread.
        mLogger.info("sendHeartbeat: " + executor.isAlive());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if(mRooboWebSocketClient != null && mRooboWebSocketClient.isConnected()) {
                    try {
                        JSONObject tempObject = new JSONObject();
                        tempObject.put("userid", mUserId);
                        tempObject.put("type", "heartbeat");
                        tempObject.put("v", mVersionCode);
                        mRooboWebSocketClient.sendTextMessage(tempObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void loginToServerInternal(final String loginJson) {
        // NEW holds until the server's login_ack sets LOGIN or ERROR.
        mState = LoginState.NEW;

        if (mRooboWebSocketClient != null) {
            // Blocks this looper thread for up to CLOSE_TIMEOUT while the old socket closes, so a
            // repeated login does not leave two connections open.
            mRooboWebSocketClient.disconnect(true);
        }
        mRooboWebSocketClient = new RooboWebSocketClient(executor, this);
        // Queued before connect(): in NEW, send() only stores the message, and onOpen flushes it
        // as the first frame.
        mRooboWebSocketClient.send(loginJson);
        mRooboWebSocketClient.connect(mWSSUrl);
    }

    private void disconnectFromServerInternal() {
        mState = LoginState.LOGOUT;
        // The heartbeat is stopped before the socket closes; purge removes the cancelled task from
        // the timer queue.
        if(mHeartbeatTimer != null) {
            mHeartbeatTimer.cancel();
            mHeartbeatTimer.purge();
            mHeartbeatTimer = null;
        }

        if (mRooboWebSocketClient != null) {
            mRooboWebSocketClient.disconnect(true);
        }
    }

    @Override
    public void onWebSocketOpened() {
        mLogger.info("onWebSocketOpened");
    }

    @Override
    public void onWebSocketMessage(final String msg) {
        // Runs on the looper thread, and only while the socket client is CONNECTED. The checks
        // below are independent, so one message can match more than one of them.
        final RooboRTCClient.ServerResponse response = JSONUtils.fromJson(msg, ServerResponse.class);
        if(response != null) {

            if(response.getAck() == null) {
                // A message with no ack is treated as a peer message: its body string is parsed
                // again as JSON, and the first matching branch wins.
                RooboRTCClient.ClientMessage clientMessage = JSONUtils.fromJson(msg, ClientMessage.class);
                if(clientMessage != null) {
                    try {
                        if(clientMessage.getBody() != null){
                            JSONObject body = new JSONObject(clientMessage.getBody());
                            // The accept check compares type case-sensitively while the reject
                            // check ignores case; for example, a body with type ack_call and
                            // status busy yields onCallRejected("busy").
                            if(!body.isNull("type") && "ack_call".equals(body.getString("type"))
                                    && !body.isNull("status") && "accept".equalsIgnoreCase(body.getString("status"))) {
                                mSignalingEvents.onCallAccepted();
                            } else if(!body.isNull("type") && "ack_call".equalsIgnoreCase(body.getString("type"))
                                    && !body.isNull("status") && ("refuse".equalsIgnoreCase(body.getString("status"))
                                    || "busy".equalsIgnoreCase(body.getString("status")) || "hall_state_open".equalsIgnoreCase(body.getString("status")))) {
                                mSignalingEvents.onCallRejected(body.getString("status"));
                            } else if(!body.isNull("type") && "call".equals(body.getString("type"))) {
                                mSignalingEvents.onIncomingCall(clientMessage);
                            } else if(!body.isNull("type") && ("offer".equals(body.getString("type")) || "answer".equals(body.getString("type")))) {
                                SessionDescription sdp = new SessionDescription(SessionDescription.Type.fromCanonicalForm(body.getString("type")), body.getString("sdp"));
                                mSignalingEvents.onRemoteDescription(sdp);
                            } else if(!body.isNull("candidate")) {
                                // Any body with a candidate key is treated as ICE and read from
                                // id, label and candidate; a missing key throws JSONException,
                                // which is caught below.
                                IceCandidate candidate = new IceCandidate(body.getString("id"), body.getInt("label"), body.getString("candidate"));
                                mSignalingEvents.onRemoteIceCandidate(candidate);
                            } else if(!body.isNull("type") && "other".equals(body.getString("type"))) {
                                // isDoMute true gives onRequestAudio(false), and false gives true.
                                mSignalingEvents.onRequestAudio(!body.getBoolean("isDoMute"));
                            } else if(!body.isNull("type") && "bye".equals(body.getString("type"))) {
                                mSignalingEvents.onParticipantClosed();
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed body is only printed, and the checks on response below still
                        // run.
                        e.printStackTrace();
                    }

                }
            }

            if("login_ack".equals(response.getType())) {
                if("ok".equals(response.getStatus())) {
                    mState = LoginState.LOGIN;

                    mSignalingEvents.onLoginedToServerSuccess();

                    // Any earlier timer is cancelled, so a second login_ack does not leave two
                    // heartbeats running.
                    if(mHeartbeatTimer != null) {
                        mHeartbeatTimer.cancel();
                        mHeartbeatTimer.purge();
                        mHeartbeatTimer = null;
                    }

                    mHeartbeatTimer = new Timer("websocket_heartbeat");
                    // The first heartbeat fires at once (delay 0), then every 15000 ms.
                    mHeartbeatTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            sendHeartbeat();
                        }
                    }, 0, 15000);

                } else {
                    mState = LoginState.ERROR;
                    mSignalingEvents.onLoginToServerFailed(response.getReason());
                }
            }

            // A failed ack whose reqtype is the literal text null is also reported as a login
            // failure; mState is not changed here.
            if("ack".equals(response.getType()) && !response.getResult() && "null".equals(response.getReqtype())) {
                mSignalingEvents.onLoginToServerFailed(response.getReason());
            }

            if("msg".equals(response.getType())) {
                // Each msg frame is acknowledged with a uack that carries the user id.
                sendUACK();
            }
        }
    }

    @Override
    public void onWebSocketClose() {
        mLogger.info("onWebSocketClose");
        // Reached only for closes this side did not start, because disconnect() has already set
        // CLOSED and the socket client then skips the callback.
        mState = LoginState.LOGOUT;
        if(mSignalingEvents != null) {
            mSignalingEvents.onWebSocketClose();
        }
    }

    @Override
    public void onWebSocketError(final String description) {
        mLogger.info("onWebSocketError: " + description);
        // The error is only logged and recorded; no SignalingEvents callback is made.
        mState = LoginState.ERROR;
    }

}
