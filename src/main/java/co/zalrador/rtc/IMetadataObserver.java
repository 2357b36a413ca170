package co.zalrador.rtc;

/**
 * Media metadata observer; registerMediaMetadataObserver hands it to the native engine as it is.
 */
public interface IMetadataObserver {
}
