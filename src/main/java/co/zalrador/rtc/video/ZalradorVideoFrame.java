package co.zalrador.rtc.video;

/**
 * A raw frame for pushExternalVideoFrame, which takes formats 2 to 7 only.
 */
public class ZalradorVideoFrame {
    public int format;
    public byte[] buf;
    public int stride;
    public int height;
    public int cropLeft;
    public int cropTop;
    public int cropRight;
    public int cropBottom;
    public int rotation;
    public long timeStamp;
}
