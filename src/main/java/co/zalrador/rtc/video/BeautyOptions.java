package co.zalrador.rtc.video;

/**
 * Options for setBeautyEffectOptions, which this engine accepts and ignores. The fields follow
 * the native engine's beauty parameters.
 */
public class BeautyOptions {
    public int lighteningContrastLevel;
    public float smoothnessLevel;
    public float rednessLevel;
    public float sharpnessLevel;
}
