/*
 * Camera capture settings made of an output preference and a direction. Each enum carries a fixed
 * int through getValue, which gives 0 for rear and 1 for front, instead of relying on ordinal.
 */
package co.zalrador.rtc.video;

public class CameraCapturerConfiguration {

    public enum CAMERA_DIRECTION {
        CAMERA_REAR(0),
        CAMERA_FRONT(1);

        private final int value;

        CAMERA_DIRECTION(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum CAPTURER_OUTPUT_PREFERENCE {
        /**
         * AUTO is the only preference, and its value is 0.
         */
        AUTO(0);

        private final int value;

        CAPTURER_OUTPUT_PREFERENCE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public CAPTURER_OUTPUT_PREFERENCE preference;
    public CAMERA_DIRECTION cameraDirection;

    public CameraCapturerConfiguration(CAPTURER_OUTPUT_PREFERENCE preference, CAMERA_DIRECTION cameraDirection) {
        this.preference = preference;
        this.cameraDirection = cameraDirection;
    }
}
