package co.zalrador.rtc.mediaio;

/**
 * External video source. The engine calls onInitialize with the consumer to deliver frames to,
 * then onStart; onStop and onDispose when it is replaced.
 */
public interface IVideoSource {
    boolean onInitialize(IVideoFrameConsumer consumer);
    boolean onStart();
    void onStop();
    void onDispose();
    int getBufferType();
}
