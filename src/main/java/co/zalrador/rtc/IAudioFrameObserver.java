package co.zalrador.rtc;

/**
 * Raw audio frames. samples holds the frame in its first channels * numOfSamples * bytesPerSample
 * bytes; returning true writes those bytes back to the engine.
 */
public interface IAudioFrameObserver {
    boolean onRecordFrame(byte[] samples, int numOfSamples, int bytesPerSample, int channels, int samplesPerSec);
    boolean onPlaybackFrame(byte[] samples, int numOfSamples, int bytesPerSample, int channels, int samplesPerSec);
    boolean onMixedAudioFrame(byte[] samples, int numOfSamples, int bytesPerSample, int channels, int samplesPerSec);
    boolean onPlaybackAudioFrameBeforeMixing(int uid, byte[] samples, int numOfSamples, int bytesPerSample, int channels, int samplesPerSec);
}
