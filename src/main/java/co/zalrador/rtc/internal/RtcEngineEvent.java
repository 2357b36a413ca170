/*
 * Defines the ids the native engine uses to tag its events and the holder for one delivered event.
 * An EventInfo pairs an id-tagged message's raw bytes with routing details: whether it belongs to
 * a secondary channel, which channel, and a sub-event for media engine events. EvtType keeps the
 * ids as int constants grouped by numeric range. The values must match the native side exactly,
 * since each constant is compared against the number the engine sends.
 */
package co.zalrador.rtc.internal;

/**
 * The native engine's events: the ids it reports and what one event carries.
 */
public class RtcEngineEvent {

    /** One event as delivered to IRtcEngineImplEvent.onEvent. */
    public static class EventInfo {
        /** The event's message bytes (see RtcEngineMessage). */
        public byte[] data;
        /** True for an event of a secondary channel, named by rtcChannelName. */
        public boolean isChannelEvent;
        /**
         * Read together with isChannelEvent; as a String field it stays null unless something
         * assigns it.
         */
        public String rtcChannelName;
        /**
         * A plain int that defaults to 0; nothing in this class reads or interprets it.
         */
        public int arg1;
        /** Sub-event of a media engine event (1104). */
        public int subEvent;
    }

    /** Event ids; getEventName finds a name here by its value. */
    public static class EvtType {
        /**
         * These are compile-time constants, so callers inline the numbers; changing a value here
         * has no effect on code that was not recompiled. The error and warning events carry just
         * one int code.
         */
        public static final int EVT_ERROR = 101;
        public static final int EVT_WARNING = 102;
        /**
         * The 1000s block holds media engine and call events; the numbers are sparse, so a value
         * such as 1003 is simply not a known id.
         */
        public static final int EVT_MEDIA_ENGINE_LOAD_SUCCESS = 1002;
        public static final int EVT_MEDIA_ENGINE_START_CALL_SUCCESS = 1006;
        public static final int EVT_TRANSPORT_QUALITY = 1101;
        public static final int EVT_AUDIO_QUALITY = 1102;
        /**
         * When this id arrives, EventInfo.subEvent says which media engine event it is; for audio
         * mixing that falls in 701..713.
         */
        public static final int EVT_MEDIA_ENGINE_EVENT = 1104;
        public static final int EVT_API_CALL_EXECUTED = 1106;
        public static final int EVT_REQUEST_TOKEN = 1108;
        public static final int EVT_CLIENT_ROLE_CHANGED = 1109;
        public static final int EVT_TRANSCODING_UPDATED = 1112;
        public static final int EVT_STREAM_INJECTED_STATUS = 1116;
        public static final int EVT_TOKEN_PRIVILEGE_WILL_EXPIRE = 1117;
        public static final int EVT_LOCAL_VIDEO_STATE_CHANGED = 1118;
        /**
         * 10001 stands alone between the 1000s block and the 13000s block.
         */
        public static final int EVT_MEDIA_SETUP_TIME = 10001;
        /**
         * The 13000s block covers channel membership and quality; 13002..13005, 13009, 13011 and
         * 13012 have no constant here.
         */
        public static final int EVT_JOIN_CHANNEL_SUCCESS = 13001;
        public static final int EVT_LEAVE_CHANNEL = 13006;
        public static final int EVT_NETWORK_QUALITY = 13007;
        public static final int EVT_USER_OFFLINE = 13008;
        public static final int EVT_RTC_STATS = 13010;
        public static final int EVT_USER_JOINED = 13013;
        public static final int EVT_USER_MUTE_AUDIO = 13014;
        public static final int EVT_USER_MUTE_VIDEO = 13015;
        public static final int EVT_USER_ENABLE_VIDEO = 13016;
        public static final int EVT_LASTMILE_QUALITY = 13017;
        public static final int EVT_AUDIO_EFFECT_FINISHED = 13018;
        public static final int EVT_USER_ENABLE_LOCAL_VIDEO = 13019;
        public static final int EVT_LASTMILE_PROBE_RESULT = 13020;
        /**
         * The 14000s block covers streams, devices and state changes; it also skips values, among
         * them 14006, 14011, 14017, 14018, 14021, 14025..14027 and 14039. All ids in the class are
         * distinct, so a lookup by value finds at most one constant.
         */
        public static final int EVT_RECAP = 14000;
        public static final int EVT_SPEAKERS_REPORT = 14001;
        public static final int EVT_FIRST_REMOTE_VIDEO_FRAME = 14002;
        public static final int EVT_LOCAL_VIDEO_STATS = 14003;
        public static final int EVT_REMOTE_VIDEO_STATS = 14004;
        public static final int EVT_FIRST_LOCAL_VIDEO_FRAME = 14005;
        public static final int EVT_FIRST_REMOTE_VIDEO_DECODED = 14007;
        public static final int EVT_CONNECTION_LOST = 14008;
        public static final int EVT_STREAM_MESSAGE = 14009;
        public static final int EVT_CONNECTION_INTERRUPTED = 14010;
        public static final int EVT_STREAM_MESSAGE_ERROR = 14012;
        public static final int EVT_VIDEO_SIZE_CHANGED = 14013;
        public static final int EVT_FIRST_LOCAL_AUDIO_FRAME = 14014;
        public static final int EVT_FIRST_REMOTE_AUDIO_FRAME = 14015;
        public static final int EVT_ACTIVE_SPEAKER = 14016;
        public static final int EVT_CONNECTION_BANNED = 14019;
        public static final int EVT_CAMERA_FOCUS_AREA_CHANGED = 14020;
        public static final int EVT_LOCAL_PUBLISH_FALLBACK = 14022;
        public static final int EVT_REMOTE_SUBSCRIBE_FALLBACK = 14023;
        public static final int EVT_USER_TRANSPORT_STATS = 14024;
        public static final int EVT_CONNECTION_STATE_CHANGED = 14028;
        public static final int EVT_CAMERA_EXPOSURE_AREA_CHANGED = 14029;
        public static final int EVT_REMOTE_AUDIO_STATS = 14030;
        public static final int EVT_NETWORK_TYPE_CHANGED = 14031;
        public static final int EVT_AUDIO_ROUTING_CHANGED = 14032;
        public static final int EVT_FIRST_REMOTE_AUDIO_DECODED = 14033;
        public static final int EVT_LOCAL_USER_REGISTERED = 14034;
        public static final int EVT_USER_INFO_UPDATED = 14035;
        public static final int EVT_REMOTE_VIDEO_STATE_CHANGED = 14036;
        public static final int EVT_CHANNEL_MEDIA_RELAY_STATE_CHANGED = 14037;
        public static final int EVT_CHANNEL_MEDIA_RELAY_EVENT = 14038;
        public static final int EVT_REMOTE_AUDIO_STATE_CHANGED = 14040;
        public static final int EVT_LOCAL_AUDIO_STATS = 14041;
        public static final int EVT_LOCAL_AUDIO_STATE_CHANGED = 14042;
    }
}
