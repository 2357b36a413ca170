package co.zalrador.rtc.internal;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

public class DeviceUtils {

    /**
     * 0 when an H.264 encoder of this device takes surface (texture) input, 1 when frames have to
     * reach the encoder as byte buffers.
     */
    public static int getRecommendedEncoderType() {
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (!info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (!type.equalsIgnoreCase("video/avc")) {
                    continue;
                }
                for (int colorFormat : info.getCapabilitiesForType(type).colorFormats) {
                    if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface) {
                        return 0;
                    }
                }
            }
        }
        return 1;
    }
}
