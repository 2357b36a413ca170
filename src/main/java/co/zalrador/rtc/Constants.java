package co.zalrador.rtc;

public class Constants {

    /** Audio scenarios of setAudioProfile; each value is its ordinal. */
    public enum AudioScenario {
        DEFAULT;

        /** Returns null for a value that names no scenario. */
        public static AudioScenario getByValue(int value) {
            for (AudioScenario scenario : values()) {
                if (scenario.ordinal() == value) {
                    return scenario;
                }
            }
            return null;
        }
    }
}
