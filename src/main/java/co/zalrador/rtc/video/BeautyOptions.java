package co.zalrador.rtc.video;

/** Options for setBeautyEffectOptions, which this engine accepts and ignores. */
public class BeautyOptions {
}
