// Stand-in for the WebRTC EglBase of Twilio Video (tvi.webrtc). There is no GL here: it keeps the
// state an EGL base has (one window surface at a time, the thread it is current on, released or
// not), refuses the calls that a real one would refuse, and a swap posts a frame to the surface.
package tvi.webrtc;

import android.view.Surface;

public class EglBase {
    /** Config for a surface that feeds an encoder. */
    public static final int CONFIG_RECORDABLE = 1;

    /** The context of one EglBase, which other EglBases can share. */
    public interface Context {
    }

    private final Context eglBaseContext = new Context() {
    };
    private Surface surface;
    private Thread currentThread;
    private boolean released;

    private EglBase() {
    }

    /** Without GL, sharing a context and choosing a config change nothing. */
    public static EglBase create(Context sharedContext, int config) {
        // WebRTC's create takes an int[] of config attributes, and its CONFIG_RECORDABLE is such
        // an array; here both are a plain int.
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return eglBaseContext;
    }

    public synchronized void createSurface(Surface surface) {
        checkNotReleased();
        if (this.surface != null) {
            throw new IllegalStateException("Already has an EGLSurface");
        }
        if (surface == null) {
            throw new IllegalArgumentException("No surface");
        }
        this.surface = surface;
    }

    public synchronized void makeCurrent() {
        checkNotReleased();
        if (surface == null) {
            throw new RuntimeException("No EGLSurface - can't make current");
        }
        currentThread = Thread.currentThread();
    }

    /**
     * The timestamp is ignored here, whereas WebRTC's EglBase sets it as the frame's presentation
     * time before the swap.
     */
    public synchronized void swapBuffers(long presentationTimeStampNs) {
        checkNotReleased();
        if (surface == null) {
            throw new RuntimeException("No EGLSurface - can't swap buffers");
        }
        if (currentThread != Thread.currentThread()) {
            throw new RuntimeException("EglBase is not current on this thread");
        }
        // As eglSwapBuffers, the frame goes to the window surface's consumer (an encoder's input
        // surface, for a recordable config). Nothing is drawn on it without GL.
        surface.unlockCanvasAndPost(surface.lockCanvas(null));
    }

    public synchronized void releaseSurface() {
        surface = null;
        currentThread = null;
    }

    public synchronized void release() {
        checkNotReleased();
        releaseSurface();
        released = true;
    }

    private void checkNotReleased() {
        if (released) {
            throw new RuntimeException("This object has been released");
        }
    }
}
