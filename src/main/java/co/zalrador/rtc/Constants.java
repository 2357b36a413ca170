package co.zalrador.rtc;

public class Constants {

    /** Audio scenarios of setAudioProfile; each value equals its ordinal. */
    public enum AudioScenario {
        DEFAULT(0),
        CHATROOM_ENTERTAINMENT(1),
        EDUCATION(2),
        GAME_STREAMING(3),
        SHOWROOM(4),
        CHATROOM_GAMING(5);

        private final int value;

        AudioScenario(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** Returns null for a value that names no scenario. */
        public static AudioScenario getByValue(int value) {
            for (AudioScenario scenario : values()) {
                if (scenario.value == value) {
                    return scenario;
                }
            }
            return null;
        }
    }
}
