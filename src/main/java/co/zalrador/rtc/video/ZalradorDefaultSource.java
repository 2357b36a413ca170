/*
 * A video source that does nothing: it reports buffer type 0 and accepts initialize and start,
 * while stop and dispose do nothing.
 */
package co.zalrador.rtc.video;

import co.zalrador.rtc.mediaio.IVideoFrameConsumer;
import co.zalrador.rtc.mediaio.IVideoSource;

class ZalradorDefaultSource implements IVideoSource {

    @Override
    public int getBufferType() {
        return 0;
    }

    @Override
    public boolean onInitialize(IVideoFrameConsumer iVideoFrameConsumer) {
        return true;
    }

    @Override
    public boolean onStart() {
        return true;
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDispose() {

    }
}
