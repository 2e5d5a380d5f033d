// Stand-in for WebRTC StatsReport: only passed around as a type; the stand-in peer connection makes none.
package org.webrtc;

public class StatsReport {
}
