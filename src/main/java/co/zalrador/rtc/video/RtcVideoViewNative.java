/*
 * A SurfaceViewRenderer that draws only between a successful init and the next release, tracked by
 * isInit. init needs rootEglBase assigned first. init, release, updateMirror and updateRenderMode
 * all go through postOrRun, so they run in the order they were called, on the view thread. Frames
 * and updates that arrive while isInit is false are dropped rather than queued. The getters expose
 * the renderer's surface, view and rotated-frame sizes.
 */
package co.zalrador.rtc.video;

import android.content.Context;
import android.util.AttributeSet;

import org.webrtc.EglBase;
import org.webrtc.Logging;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoFrame;

public class RtcVideoViewNative extends SurfaceViewRenderer {
    private static final String TAG = "RtcVideoViewNative";
    /**
     * Set from outside through setNativeRtcVideoRender; nothing in this class reads it.
     */
    private long nativeRtcVideoRender;
    /**
     * Must be assigned before init; while it is null, init returns without doing anything.
     */
    public EglBase rootEglBase;
    private int currRenderMode_ = 1;
    private boolean currMirror = true;
    private boolean isInit;
    private RendererEventsImpl rendererEvents = new RendererEventsImpl();

    public RtcVideoViewNative(Context context) {
        super(context);
    }

    public RtcVideoViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeRtcVideoRender(long nativeRtcVideoRender) {
        this.nativeRtcVideoRender = nativeRtcVideoRender;
    }

    @Override
    public void onFrame(VideoFrame videoFrame) {
        Logging.d(TAG, "   ~~~~~~~~videoview " + videoFrame.getBuffer().getWidth() + "x" + videoFrame.getBuffer().getHeight() + " with rotation " + videoFrame.getRotation());
        // Logging happens for every frame, but frames before init or after release never reach the
        // renderer.
        if (!isInit) return;

        super.onFrame(videoFrame);
    }

    public void init() {
        // Repeated calls after a successful init, or calls made before an EGL base exists, do
        // nothing.
        if (isInit || rootEglBase == null) return;
        postOrRun(() -> {
            try {
                super.init(rootEglBase.getEglBaseContext(), rendererEvents);
                this.setEnableHardwareScaler(true);

                // Set only after super.init returns; if it throws, the exception is logged and
                // isInit stays false, so the view keeps dropping frames.
                isInit = true;
            } catch (Exception ex) {
                co.zalrador.rtc.internal.Logging.e(TAG, ex);
            }
        });
    }

    /**
     * Reads the surface size tracked by the superclass, which can differ from the view size
     * returned by getViewWidth.
     */
    public int getSurfaceWidth() {
        return surfaceWidth;
    }

    public int getSurfaceHeight() {
        return surfaceHeight;
    }

    public int getViewWidth() {
        return getWidth();
    }

    public int getViewHeight() {
        return getHeight();
    }

    public int getRotatedFrameWidth() {
        return rotatedFrameWidth;
    }

    public int getRotatedFrameHeight() {
        return rotatedFrameHeight;
    }

    @Override
    public void release() {
        // Runs on the view thread after an init posted before it, so a pending init is released
        // too. clearImage runs while the renderer is still alive, before super.release tears it down.
        postOrRun(() -> {
            // When the view was never initialized, or was already released, this does nothing, so
            // repeated calls do no harm.
            if (isInit) {
                clearImage();
                super.release();
                isInit = false;
            }
        });
    }

    /**
     * The mirror is applied only once the view is initialized; an earlier call is dropped, not
     * remembered.
     */
    public void updateMirror(final boolean mirror) {
        postOrRun(() -> {
            co.zalrador.rtc.internal.Logging.v("  camera", "updateMirror: " + mirror + " isInit: " + isInit);
            if (!isInit) return;

            setMirror(mirror);
        });
    }

    /**
     * Any value other than 1, 2 or 4 leaves the current scaling type unchanged.
     */
    public void updateRenderMode(int renderMode) {
        postOrRun(() -> {
            co.zalrador.rtc.internal.Logging.v("  camera", "renderMode: " + renderMode + " isInit: " + isInit);
            if (!isInit) return;

            // 1 = hidden, 2 = fit, 4 = fill
            switch (renderMode) {
                case 1:
                    setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_HIDDEN);
                    break;
                case 2:
                    setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
                    break;
                case 4:
                    setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
                    break;
            }
        });
    }

    private native static boolean nativeGetMirror(long pointer);

    private native static int nativeGetRenderMode(long pointer);

    private native static boolean nativeIsRemote(long pointer);

    /**
     * Passed to super.init; it only logs the first rendered frame and changes in resolution or
     * rotation.
     */
    static class RendererEventsImpl implements RendererCommon.RendererEvents {

        @Override
        public void onFirstFrameRendered() {
            Logging.v(TAG, "  onFirstFrameRendered");
        }

        @Override
        public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
            Logging.v(TAG, "  onFrameResolutionChanged videoWidth: " + videoWidth + " videoHeight: " + videoHeight + " rotation: " + rotation);
        }
    }
}
