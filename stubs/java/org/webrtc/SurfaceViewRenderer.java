package org.webrtc;

import android.content.Context;
import android.opengl.EGLContext;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * Stand-in for the WebRTC fork's SurfaceViewRenderer: a SurfaceView that, between init and release,
 * takes frames, keeps their rotated size and reports it (and the first frame) to its RendererEvents.
 * Nothing is drawn, so mirror and scaling type change nothing. surfaceWidth/Height are the fixed surface
 * size the hardware scaler sets (the rotated frame size), 0 while the surface follows the layout.
 */
public class SurfaceViewRenderer extends SurfaceView {
    protected int surfaceWidth;
    protected int surfaceHeight;
    protected int rotatedFrameWidth;
    protected int rotatedFrameHeight;
    private boolean initialized;
    private RendererCommon.RendererEvents rendererEvents;
    private int framesRendered;
    private boolean enableHardwareScaler;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(EGLContext sharedContext, RendererCommon.RendererEvents rendererEvents) {
        this.rendererEvents = rendererEvents;
        framesRendered = 0;
        initialized = true;
    }

    public void release() {
        initialized = false;
        rotatedFrameWidth = rotatedFrameHeight = 0;
        updateSurfaceSize();
    }

    /** Nothing is drawn here, so there is no image to clear. */
    public void clearImage() {
    }

    public void setMirror(boolean mirror) {
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
    }

    public void setEnableHardwareScaler(boolean enabled) {
        enableHardwareScaler = enabled;
        updateSurfaceSize();
    }

    /** Runs the task now on the main thread, otherwise posts it there. */
    public void postOrRun(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }

    /** Frames before init or after release are dropped. */
    public void onFrame(VideoFrame frame) {
        if (!initialized) return;
        int width = frame.getBuffer().getWidth();
        int height = frame.getBuffer().getHeight();
        boolean sideways = frame.getRotation() % 180 != 0;
        if ((sideways ? height : width) != rotatedFrameWidth || (sideways ? width : height) != rotatedFrameHeight) {
            rotatedFrameWidth = sideways ? height : width;
            rotatedFrameHeight = sideways ? width : height;
            rendererEvents.onFrameResolutionChanged(width, height, frame.getRotation());
            updateSurfaceSize();
        }
        if (framesRendered++ == 0) rendererEvents.onFirstFrameRendered();
    }

    private void updateSurfaceSize() {
        boolean fixed = enableHardwareScaler && rotatedFrameWidth > 0;
        surfaceWidth = fixed ? rotatedFrameWidth : 0;
        surfaceHeight = fixed ? rotatedFrameHeight : 0;
        if (fixed) {
            getHolder().setFixedSize(surfaceWidth, surfaceHeight);
        } else {
            getHolder().setSizeFromLayout();
        }
    }
}
