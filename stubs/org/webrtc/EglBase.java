// Stand-in for WebRTC EglBase (a renderer): holds the shared context handle given to the renderers; no EGL.
package org.webrtc;

public class EglBase {

    public static class Context {
    }

    private final Context context = new Context();

    public static EglBase create() {
        return new EglBase();
    }

    public Context getContext() {
        return context;
    }
}
