/*
 * Turns the byte arrays that come with engine events into typed objects. Each nested message
 * overrides unmarshall, calls the base version first to wrap the bytes, then pops its fields one
 * after another from a single per-instance buffer whose position advances with each read. Because
 * the cursor is shared, the order of the pop calls alone fixes which bytes belong to which field.
 * Several messages reuse another's layout by extending it without overriding unmarshall, and some
 * read nothing past the wrapping.
 */
package co.zalrador.rtc.internal;

import co.zalrador.rtc.IRtcEngineEventHandler;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Base of the engine's event messages. The bytes are little-endian, with the fields in the order
 * the message declares them: int 4 bytes, long 8, short 2, boolean 1, float 4, double 8, String as
 * a 2-byte length and UTF-8, byte[] as a 4-byte length and the bytes, an array as a 2-byte count and
 * its elements, nested values inline. Each message's unmarshall reads its fields with the pop
 * methods.
 */
public class RtcEngineMessage {

    /**
     * The cursor for every pop method; it is null until unmarshall runs, so a pop before that
     * throws NullPointerException.
     */
    private ByteBuffer buffer;

    public void unmarshall(byte[] data) {
        // ByteBuffer defaults to big-endian, so the order call matters: the bytes 01 00 00 00 read
        // as 1 here but would read as 16777216 without it. wrap does not copy, so the buffer reads
        // the caller's array directly, starting at position 0 every time unmarshall is called.
        buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * Each pop reads at the current position and advances it by the value's size; reading past the
     * end throws BufferUnderflowException, leaving the fields already read assigned.
     */
    protected int popInt() { return buffer.getInt(); }
    protected long popLong() { return buffer.getLong(); }
    protected short popShort() { return buffer.getShort(); }
    /**
     * Any nonzero byte counts as true, not only 1.
     */
    protected boolean popBoolean() { return buffer.get() != 0; }
    protected float popFloat() { return buffer.getFloat(); }
    protected double popDouble() { return buffer.getDouble(); }
    /** Array counts and string lengths are unsigned 2-byte values. */
    protected int popCount() { return buffer.getShort() & 0xFFFF; }

    protected String popString() {
        // The length is read first, then exactly that many bytes; because popCount masks with
        // 0xFFFF, the bytes FF FF give a length of 65535 rather than -1, and a length of 0 yields
        // an empty string.
        byte[] bytes = new byte[popCount()];
        buffer.get(bytes);
        // This String constructor replaces malformed UTF-8 sequences with a replacement character
        // instead of throwing.
        return new String(bytes, StandardCharsets.UTF_8);
    }

    protected byte[] popBytes() {
        // Unlike strings, the length here is a full 4-byte signed int, so a payload can exceed
        // 65535 bytes; a negative length makes the array allocation throw
        // NegativeArraySizeException.
        byte[] bytes = new byte[buffer.getInt()];
        buffer.get(bytes);
        return bytes;
    }

    /** Error or warning code. */
    public static class PError extends RtcEngineMessage {
        public int err;
        @Override
        public void unmarshall(byte[] data) {
            // Every override calls super.unmarshall first, because that creates the buffer the
            // pops read from; skipping it would read from the previous buffer or fail on null.
            super.unmarshall(data);
            err = popInt();
        }
    }

    /** Media engine event; code is its sub-event (audio mixing 701..713). */
    public static class PMediaEngineEvent extends RtcEngineMessage {
        public int code;
        @Override
        public void unmarshall(byte[] data) {
            super.unmarshall(data);
            code = popInt();
        }
    }

    public static class PApiCallExecuted extends RtcEngineMessage {
        public int error;
        public String api, result;
        @Override
        public void unmarshall(byte[] data) {
            super.unmarshall(data);
            // The int comes before the two strings, and each string has its own length prefix, so
            // api's length decides where result starts.
            error = popInt();
            api = popString();
            result = popString();
        }
    }

    /** Setup time report; nothing of it is read. */
    public static class MediaResSetupTime extends RtcEngineMessage {
    }

    public static class PMediaResJoinMedia extends RtcEngineMessage {
        public String channel;
        public int uid, elapsed;
        public boolean firstSuccess;
        @Override
        public void unmarshall(byte[] data) {
            super.unmarshall(data);
            // The channel string leads, so later offsets shift with its length: channel "abc"
            // takes bytes 0..4, uid 5..8, elapsed 9..12 and firstSuccess byte 13.
            channel = popString();
            uid = popInt();
            elapsed = popInt();
            firstSuccess = popBoolean();
        }
    }

    /** Call statistics: rates, delay and loss rates as int, CPU usage in hundredths of a percent. */
    public static class PMediaResRtcStats extends RtcEngineMessage {
        public int totalDuration;
        public long totalTxBytes, totalRxBytes, txAudioBytes, txVideoBytes, rxAudioBytes, rxVideoBytes;
        public int txKBitRate, rxKBitRate, txAudioKBitRate, rxAudioKBitRate, txVideoKBitRate, rxVideoKBitRate;
        public int lastmileDelay, txPacketLossRate, rxPacketLossRate, users, cpuTotalUsage, cpuAppUsage, gatewayRtt;
        public double memoryAppUsageRatio, memoryTotalUsageRatio;
        public int memoryAppUsageInKbytes;
        @Override
        public void unmarshall(byte[] data) {
            // The layout has a fixed size of 124 bytes: 15 ints (60), 6 longs (48) and 2 doubles
            // (16). A shorter array fails partway, with the earlier fields already set.
            super.unmarshall(data);
            totalDuration = popInt();
            totalTxBytes = popLong();
            totalRxBytes = popLong();
            txAudioBytes = popLong();
            txVideoBytes = popLong();
            rxAudioBytes = popLong();
            rxVideoBytes = popLong();
            txKBitRate = popInt();
            rxKBitRate = popInt();
            txAudioKBitRate = popInt();
            rxAudioKBitRate = popInt();
            txVideoKBitRate = popInt();
            rxVideoKBitRate = popInt();
            lastmileDelay = popInt();
            txPacketLossRate = popInt();
            rxPacketLossRate = popInt();
            users = popInt();
            // Under the hundredths-of-a-percent scale, a value of 2550 means 25.5%.
            cpuTotalUsage = popInt();
            cpuAppUsage = popInt();
            gatewayRtt = popInt();
            // The two ratios are 8-byte doubles, read between int fields, so the order of the pops
            // cannot be rearranged.
            memoryAppUsageRatio = popDouble();
            memoryTotalUsageRatio = popDouble();
            memoryAppUsageInKbytes = popInt();
        }
    }

    public static class PMediaResUserJoinedEvent extends RtcEngineMessage {
        public int uid, elapsed;
        @Override
        public void unmarshall(byte[] data) {
            super.unmarshall(data);
            uid = popInt();
            elapsed = popInt();
        }
    }

    public static class PMediaResUserOfflineEvent extends RtcEngineMessage {
        public int uid, reason;
        @Override
        public void unmarshall(byte[] data) {
            super.unmarshall(data);
            uid = popInt();
            reason = popInt();
        }
    }

    public static class PMediaResNetworkQuality extends RtcEngineMessage {
        public int uid, txQuality, rxQuality;
        @Override
        public void unmarshall(byte[] data) {
            super.unmarshall(data);
            uid = popInt();
            txQuality = popInt();
            rxQuality = popInt();
        }
    }

    public static class PMediaResLastmileQuality extends RtcEngineMessage {
        public int quality;
        @Override
        public void unmarshall(byte[] data) {
            super.unmarshall(data);
            quality = popInt();
        }
    }

    /** A user's on/off state (mute, video enabled, fallback). */
    public static class PMediaResUserState extends RtcEngineMessage {
        public int uid;
        public boolean state;
        @Override
        public void unmarshall(byte[] data) {
            super.unmarshall(data);
            uid = popInt();
            state = popBoolean();
        }
    }

    public static class PMediaResAudioEffectFinished extends RtcEngineMessage {
        public int soundId;
        @Override
        public void unmarshall(byte[] data) {
            super.unmarshall(data);
            soundId = popInt();
        }
    }

    public static class PMediaResLocalVideoStateChanged extends RtcEngineMessage {
        public int localVideoState, error;
        @Override
        public void unmarshall(byte[] data) {
            super.unmarshall(data);
            localVideoState = popInt();
            error = popInt();
        }
    }

    public static class PMediaResLocalAudioStateChanged extends RtcEngineMessage {
        public int state, error;
        @Override
        public void unmarshall(byte[] data) {
            super.unmarshall(data);
            state = popInt();
            error = popInt();
        }
    }

    /** Speaker volumes: an array of (uid, volume, vad, channelId), then the mixed volume. */
    public static class PMediaResSpeakersReport extends RtcEngineMessage {
        public IRtcEngineEventHandler.AudioVolumeInfo[] speakers;
        public int mixVolume;
        @Override
        public void unmarshall(byte[] data) {
            super.unmarshall(data);
            // The count comes before the entries, so the array has exactly that size; with zero
            // speakers it is empty and mixVolume follows the count directly.
            speakers = new IRtcEngineEventHandler.AudioVolumeInfo[popCount()];
            for (int i = 0; i < speakers.length; i++) {
                // A fresh AudioVolumeInfo is needed for each entry, because a new object array
                // starts out filled with null.
                speakers[i] = new IRtcEngineEventHandler.AudioVolumeInfo();
                speakers[i].uid = popInt();
                speakers[i].volume = popInt();
                speakers[i].vad = popInt();
                // Each entry ends with a length-prefixed string, so entries differ in size and can
                // only be located by reading them in order.
                speakers[i].channelId = popString();
            }
            mixVolume = popInt();
        }
    }

    public static class PMediaResTransportQuality extends RtcEngineMessage {
        public boolean isAudio;
        public int peer_uid, bitrate;
        public short delay, lost;
        @Override
        public void unmarshall(byte[] data) {
            super.unmarshall(data);
            isAudio = popBoolean();
            peer_uid = popInt();
            bitrate = popInt();
            // delay and lost are 2-byte signed shorts, so the bytes FF FF read as -1; the whole
            // message is 1 + 4 + 4 + 2 + 2 = 13 bytes.
            delay = popShort();
            lost = popShort();
        }
    }

    public static class PMediaResAudioQuality extends RtcEngineMessage {
        public int peer_uid, quality;
        public short delay, lost;
        @Override
        public void unmarshall(byte[] data) {
            super.unmarshall(data);
            peer_uid = popInt();
            quality = popInt();
            // These are the same short fields as in the transport quality message, but they follow
            // two ints, for 12 bytes in all.
            delay = popShort();
            lost = popShort();
        }
    }

    public static class PLocalVideoStat extends RtcEngineMessage {
        /**
         * There is no unmarshall override, so only the wrapping happens and stats keeps its
         * freshly constructed values.
         */
        public IRtcEngineEventHandler.LocalVideoStats stats = new IRtcEngineEventHandler.LocalVideoStats();
    }

    public static class PLocalAudioStat extends RtcEngineMessage {
        /**
         * As with the local video stats, nothing is decoded; stats stays as constructed.
         */
        public IRtcEngineEventHandler.LocalAudioStats stats = new IRtcEngineEventHandler.LocalAudioStats();
    }

    public static class PRemoteVideoStat extends RtcEngineMessage {
        public IRtcEngineEventHandler.RemoteVideoStats stats = new IRtcEngineEventHandler.RemoteVideoStats();
        @Override
        public void unmarshall(byte[] data) {
            super.unmarshall(data);
            // Only uid is taken from the data; every other field of stats stays as constructed,
            // and any further bytes are left unread.
            stats.uid = popInt();
        }
    }

    public static class PRemoteAudioStat extends RtcEngineMessage {
        public IRtcEngineEventHandler.RemoteAudioStats stats = new IRtcEngineEventHandler.RemoteAudioStats();
        @Override
        public void unmarshall(byte[] data) {
            super.unmarshall(data);
            // As for remote video, only uid is decoded.
            stats.uid = popInt();
        }
    }

    public static class PFirstLocalVideoFrame extends RtcEngineMessage {
        public int width, height, elapsed;
        @Override
        public void unmarshall(byte[] data) {
            super.unmarshall(data);
            width = popInt();
            height = popInt();
            elapsed = popInt();
        }
    }

    /** Remote video frame size; also the layout of the first decoded remote video frame. */
    public static class PFirstRemoteVideoFrame extends RtcEngineMessage {
        public int uid, width, height, elapsed;
        @Override
        public void unmarshall(byte[] data) {
            super.unmarshall(data);
            uid = popInt();
            width = popInt();
            height = popInt();
            elapsed = popInt();
        }
    }

    /**
     * Inherits the parent's unmarshall and so reads the same 16-byte uid, width, height and
     * elapsed layout.
     */
    public static class PFirstRemoteVideoDecoded extends PFirstRemoteVideoFrame {
    }

    public static class PFirstLocalAudioFrame extends RtcEngineMessage {
        public int elapsed;
        @Override
        public void unmarshall(byte[] data) {
            super.unmarshall(data);
            elapsed = popInt();
        }
    }

    public static class PFirstRemoteAudioFrame extends RtcEngineMessage {
        public int uid, elapsed;
        @Override
        public void unmarshall(byte[] data) {
            super.unmarshall(data);
            uid = popInt();
            elapsed = popInt();
        }
    }

    /**
     * Reuses the parent's 8-byte uid then elapsed layout without any change.
     */
    public static class PMediaResFirstRemoteAudioDecoded extends PFirstRemoteAudioFrame {
    }

    public static class PActiveSpeaker extends RtcEngineMessage {
        public int uid;
        @Override
        public void unmarshall(byte[] data) {
            super.unmarshall(data);
            uid = popInt();
        }
    }

    public static class PClientRoleChanged extends RtcEngineMessage {
        public int oldRole, newRole;
        @Override
        public void unmarshall(byte[] data) {
            super.unmarshall(data);
            oldRole = popInt();
            newRole = popInt();
        }
    }

    public static class PPrivilegeWillExpire extends RtcEngineMessage {
        public String token;
        @Override
        public void unmarshall(byte[] data) {
            super.unmarshall(data);
            // The whole message is one length-prefixed UTF-8 string.
            token = popString();
        }
    }

    public static class PVideoSizeChanged extends RtcEngineMessage {
        public int uid, width, height, rotation;
        @Override
        public void unmarshall(byte[] data) {
            super.unmarshall(data);
            uid = popInt();
            width = popInt();
            height = popInt();
            rotation = popInt();
        }
    }

    public static class PStreamMessage extends RtcEngineMessage {
        public int uid, streamId;
        public byte[] payload;
        @Override
        public void unmarshall(byte[] data) {
            super.unmarshall(data);
            uid = popInt();
            streamId = popInt();
            // The payload starts at offset 8, after the two ints, and takes its 4-byte length
            // before the bytes.
            payload = popBytes();
        }
    }

    public static class PStreamMessageError extends RtcEngineMessage {
        public int uid, streamId, error, missed, cached;
        @Override
        public void unmarshall(byte[] data) {
            super.unmarshall(data);
            // The layout is five consecutive ints, 20 bytes in this order; swapping two pops would
            // silently swap the fields.
            uid = popInt();
            streamId = popInt();
            error = popInt();
            missed = popInt();
            cached = popInt();
        }
    }

    public static class PCrossChannelState extends RtcEngineMessage {
        public int state, code;
        @Override
        public void unmarshall(byte[] data) {
            super.unmarshall(data);
            state = popInt();
            code = popInt();
        }
    }

    public static class PCrossChannelEvent extends RtcEngineMessage {
        public int code;
        @Override
        public void unmarshall(byte[] data) {
            super.unmarshall(data);
            code = popInt();
        }
    }

    /** A camera area as origin and size. */
    public static class PCameraFocusAreaChanged extends RtcEngineMessage {
        public int x, y, width, height;
        @Override
        public void unmarshall(byte[] data) {
            super.unmarshall(data);
            x = popInt();
            y = popInt();
            width = popInt();
            height = popInt();
        }
    }

    /**
     * Reads the same 16-byte x, y, width, height layout as the focus area.
     */
    public static class PCameraExposureAreaChanged extends PCameraFocusAreaChanged {
    }

    public static class PConnectionState extends RtcEngineMessage {
        public int state, reason;
        @Override
        public void unmarshall(byte[] data) {
            super.unmarshall(data);
            state = popInt();
            reason = popInt();
        }
    }

    public static class PNetworkTypeChanged extends RtcEngineMessage {
        public int type;
        @Override
        public void unmarshall(byte[] data) {
            super.unmarshall(data);
            type = popInt();
        }
    }

    public static class PAudioRoutingChanged extends RtcEngineMessage {
        public int routing;
        @Override
        public void unmarshall(byte[] data) {
            super.unmarshall(data);
            routing = popInt();
        }
    }

    /** A remote stream's state change; also the layout of the remote video state. */
    public static class PRemoteAudioState extends RtcEngineMessage {
        public int uid, state, reason, elapsed;
        @Override
        public void unmarshall(byte[] data) {
            super.unmarshall(data);
            uid = popInt();
            state = popInt();
            reason = popInt();
            elapsed = popInt();
        }
    }

    /**
     * Shares the parent's 16-byte uid, state, reason, elapsed layout.
     */
    public static class PRemoteVideoStateExt extends PRemoteAudioState {
    }

    public static class PUserAccountInfo extends RtcEngineMessage {
        public int uid;
        public String userAccount;
        @Override
        public void unmarshall(byte[] data) {
            super.unmarshall(data);
            uid = popInt();
            // The account string follows the 4-byte uid, starting with its length at offset 4.
            userAccount = popString();
        }
    }

    public static class PStreamInjectedStatus extends RtcEngineMessage {
        public String url;
        public int uid, status;
        @Override
        public void unmarshall(byte[] data) {
            super.unmarshall(data);
            // The url comes first, so uid sits at offset 2 plus the url's byte length.
            url = popString();
            uid = popInt();
            status = popInt();
        }
    }

    public static class PLocalFallbackStatus extends RtcEngineMessage {
        public boolean state;
        @Override
        public void unmarshall(byte[] data) {
            super.unmarshall(data);
            // The message is a single byte, and any nonzero value reads as true.
            state = popBoolean();
        }
    }

    public static class PUserTransportStat extends RtcEngineMessage {
        public boolean isAudio;
        public int peer_uid;
        public short delay, lost, rxKBitRate;
        @Override
        public void unmarshall(byte[] data) {
            super.unmarshall(data);
            isAudio = popBoolean();
            peer_uid = popInt();
            delay = popShort();
            lost = popShort();
            // Unlike the int rates in the stats message, rxKBitRate here is a signed 2-byte short,
            // so it reads values only up to 32767; the message is 1 + 4 + 2 + 2 + 2 = 11 bytes.
            rxKBitRate = popShort();
        }
    }

    /** Probe result: state, rtt, then the uplink and the downlink report inline. */
    public static class PMediaResLastmileProbeResult extends RtcEngineMessage {
        public short state;
        public int rtt;
        /**
         * This report is created with the message and filled in place, so a repeated unmarshall
         * overwrites the same object.
         */
        public IRtcEngineEventHandler.LastmileProbeResult.LastmileProbeOneWayResult uplinkReport =
            new IRtcEngineEventHandler.LastmileProbeResult.LastmileProbeOneWayResult();
        public IRtcEngineEventHandler.LastmileProbeResult.LastmileProbeOneWayResult downlinkReport =
            new IRtcEngineEventHandler.LastmileProbeResult.LastmileProbeOneWayResult();

        @Override
        public void unmarshall(byte[] data) {
            super.unmarshall(data);
            // state is a 2-byte short, so rtt starts at offset 2; with two 12-byte reports the
            // message is 2 + 4 + 12 + 12 = 30 bytes.
            state = popShort();
            rtt = popInt();
            // The uplink is read before the downlink, so swapping these two calls would swap the
            // reports.
            popReport(uplinkReport);
            popReport(downlinkReport);
        }

        /**
         * Fills the given object in place, reading packetLossRate, then jitter, then
         * availableBandwidth, which is the order they appear in the data.
         */
        private void popReport(IRtcEngineEventHandler.LastmileProbeResult.LastmileProbeOneWayResult report) {
            report.packetLossRate = popInt();
            report.jitter = popInt();
            report.availableBandwidth = popInt();
        }
    }
}
