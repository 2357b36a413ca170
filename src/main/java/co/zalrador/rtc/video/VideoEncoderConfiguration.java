/*
 * Video encoder settings held as public mutable fields: dimensions starts null and the int
 * settings start at 0 unless assigned, while orientation and degradation default to their single
 * constants.
 */
package co.zalrador.rtc.video;

public class VideoEncoderConfiguration {

    public static class VideoDimensions {
        public int width;
        public int height;

        public VideoDimensions(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /** Each value is its ordinal. */
    public enum ORIENTATION_MODE {
        ADAPTIVE;

        /**
         * Because the value is the ordinal, adding a constant before ADAPTIVE would change its
         * number, which is 0 now.
         */
        public int getValue() {
            return ordinal();
        }
    }

    /** Each value is its ordinal. */
    public enum DEGRADATION_PREFERENCE {
        MAINTAIN_QUALITY;

        public int getValue() {
            return ordinal();
        }
    }

    public VideoDimensions dimensions;
    public int frameRate;
    public int minFrameRate;
    public int bitrate;
    public int minBitrate;
    public ORIENTATION_MODE orientationMode = ORIENTATION_MODE.ADAPTIVE;
    public DEGRADATION_PREFERENCE degradationPrefer = DEGRADATION_PREFERENCE.MAINTAIN_QUALITY;
    public int mirrorMode;
}
