package co.zalrador.rtc.video;

import android.view.SurfaceView;

/**
 * Where a local or remote video is drawn. Only an RtcVideoViewNative view can render.
 */
public class VideoCanvas {
    public SurfaceView view;
    /** 1 = hidden, 2 = fit, 4 = fill. */
    public int renderMode;
    public String channelId;
    public int uid;
    public int mirrorMode;

    public VideoCanvas(SurfaceView view, int renderMode, int uid) {
        this.view = view;
        this.renderMode = renderMode;
        this.uid = uid;
    }
}
