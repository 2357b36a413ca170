/*
 * Extends RtcEngine with lower-level calls: texture input, transport and recap reporting, raw
 * profiles and parameters, quality report URLs and receive-track dumps. It adds no fields and no
 * factory of its own.
 */
package co.zalrador.rtc;

import android.opengl.EGLContext;

/**
 * Extension API of the engine: texture input, transport and recap reports, raw profiles and
 * parameters, quality report urls and receive-track dumps.
 */
public abstract class RtcEngineEx extends RtcEngine {
    public abstract int setApiCallMode(int mode);
    public abstract int setAppType(int appType);
    public abstract int setTextureId(int textureId, EGLContext eglContext, int width, int height, long lockNumber);
    /**
     * Overload for the javax.microedition.khronos EGL10 context, so callers on either EGL API can
     * pass their own context type.
     */
    public abstract int setTextureId(int textureId, javax.microedition.khronos.egl.EGLContext eglContext, int width, int height, long lockNumber);
    public abstract int updateSharedContext(EGLContext context);
    /**
     * The EGL10 counterpart of the overload above, for the same reason.
     */
    public abstract int updateSharedContext(javax.microedition.khronos.egl.EGLContext context);
    public abstract int monitorAudioRouteChange(boolean enable);
    /**
     * The reports this enables reach only handlers that extend IRtcEngineEventHandlerEx.
     */
    public abstract int enableTransportQualityIndication(boolean enable);
    /**
     * Recap data likewise arrives through onRecap, which only IRtcEngineEventHandlerEx handlers
     * declare.
     */
    public abstract int enableRecap(int level);
    public abstract int playRecap();
    public abstract String getParameter(String key, String args);
    public abstract int setProfile(String profile, boolean merge);
    public abstract String makeQualityReportUrl(String meetingId, int userId, int platform, int quality);
    public abstract int startDumpVideoReceiveTrack(int uid, String filePath);
    public abstract int stopDumpVideoReceiveTrack();
}
