package org.webrtc;

import android.content.Context;

/**
 * Stand-in for the WebRTC fork's PeerConnectionFactory: only its one-time initialisation, which
 * records the native library name it is given instead of loading that library.
 */
public class PeerConnectionFactory {
    /** The native library name passed to the last initialize; null before any. */
    public static String nativeLibraryName;

    public static void initialize(InitializationOptions options) {
        nativeLibraryName = options.nativeLibraryName;
    }

    public static class InitializationOptions {
        final String nativeLibraryName;

        private InitializationOptions(String nativeLibraryName) {
            this.nativeLibraryName = nativeLibraryName;
        }

        public static Builder builder(Context applicationContext) {
            return new Builder();
        }

        public static class Builder {
            private String nativeLibraryName;

            public Builder setNativeLibraryName(String nativeLibraryName) {
                this.nativeLibraryName = nativeLibraryName;
                return this;
            }

            public InitializationOptions createInitializationOptions() {
                return new InitializationOptions(nativeLibraryName);
            }
        }
    }
}
