/*
 * Runs one short session end to end and prints every return code and callback with a fixed prefix.
 * Everything hangs off the engine, so it is created first. The second channel is joined and
 * destroyed before the effect plays. leaveChannel comes before the static RtcEngine.destroy, which
 * clears the process-wide instance so a later run builds a fresh engine.
 */
package co.zalrador.rtc.examples;

import android.content.Context;

import co.zalrador.rtc.IRtcChannelEventHandler;
import co.zalrador.rtc.IRtcEngineEventHandler;
import co.zalrador.rtc.RtcChannel;
import co.zalrador.rtc.RtcEngine;
import co.zalrador.rtc.video.RtcVideoViewNative;
import co.zalrador.rtc.video.VideoCanvas;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The RTC SDK in short: an engine whose handler prints what it gets, a local preview, a channel, a
 * second channel beside it and a sound effect. From the start console: RtcExample.run room1
 */
public class RtcExample {
    /**
     * Numeric, as RtcEngine.create requires; a non-numeric value makes create throw.
     */
    private static final String APP_ID = "1001";

    public static void run(Context context, String channel) throws Exception {
        // If an engine already exists, this handler is added to it alongside earlier ones rather
        // than replacing them.
        RtcEngine engine = RtcEngine.create(context, APP_ID, new IRtcEngineEventHandler() {
            @Override public void onConnectionStateChanged(int state, int reason) { print("connection state " + state + ", reason " + reason); }
            @Override public void onJoinChannelSuccess(String channel, int uid, int elapsed) { print("joined " + channel + " as " + uid); }
            // stats is the shared RtcStats object that the engine updates in place, so its fields
            // are read at once inside the callback.
            @Override public void onLeaveChannel(RtcStats stats) { print("left after " + stats.duration + " s, users " + stats.users); }
            @Override public void onLocalVideoStateChanged(int state, int error) { print("local video state " + state + ", error " + error); }
            @Override public void onError(int err) { print("error " + err); }
        });

        RtcVideoViewNative view = new RtcVideoViewNative(context);
        // The local canvas is set up before startPreview so the preview has a view to render into.
        print("setupLocalVideo = " + engine.setupLocalVideo(new VideoCanvas(view, 1, 0)));
        print("startPreview = " + engine.startPreview());
        print("stopPreview = " + engine.stopPreview());

        print("joinChannel = " + engine.joinChannel(null, channel, "", 0));

        // For channel "room1" the second channel is "room1-2"; its events reach only the handler
        // set below, never the engine handler above.
        RtcChannel second = engine.createRtcChannel(channel + "-2");
        second.setRtcChannelEventHandler(new IRtcChannelEventHandler() {
            @Override public void onConnectionStateChanged(RtcChannel c, int state, int reason) { print(c.channelId() + ": connection state " + state + ", reason " + reason); }
            @Override public void onJoinChannelSuccess(RtcChannel c, int uid, int elapsed) { print(c.channelId() + ": joined as " + uid); }
            @Override public void onLeaveChannel(RtcChannel c, IRtcEngineEventHandler.RtcStats stats) { print(c.channelId() + ": left"); }
        });
        print("second joinChannel = " + second.joinChannel(null, "", 0));
        print("second destroy = " + second.destroy());

        File effect = silentWav(new File(context.getCacheDir(), "effect.wav"));
        // Sound id 1 ties this call to stopEffect(1) below: loopCount 0, pitch 1.0, pan 0.0, gain
        // 100.0, not published.
        print("playEffect = " + engine.getAudioEffectManager().playEffect(1, effect.getPath(), 0, 1.0, 0.0, 100.0, false));
        print("stopEffect = " + engine.getAudioEffectManager().stopEffect(1));

        print("leaveChannel = " + engine.leaveChannel());
        // Static, so it acts on the process-wide engine; the local engine reference still points
        // at the torn-down object afterwards.
        RtcEngine.destroy();
        print("destroyed");
    }

    /** A tenth of a second of 16-bit mono silence at 16 kHz. */
    private static File silentWav(File file) throws Exception {
        // 16000 samples/s × 2 bytes = 32000 bytes per second, so 3200 bytes is 0.1 s.
        int dataBytes = 3200;
        // 44 header bytes come ahead of the samples; allocate zero-fills the buffer, so the sample
        // bytes stay zero and play as silence.
        ByteBuffer wav = ByteBuffer.allocate(44 + dataBytes).order(ByteOrder.LITTLE_ENDIAN);
        // Standard WAV header: RIFF size 36 + 3200 = 3236 (file length minus 8), a 16-byte PCM fmt
        // chunk (format 1, 1 channel, 16000 Hz, byte rate 32000, block align 2, 16 bits), then the
        // data chunk size.
        wav.put("RIFF".getBytes()).putInt(36 + dataBytes).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(16000).putInt(32000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(dataBytes);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // array() writes the whole backing array, header and samples alike, whatever the
            // buffer's position is after the puts.
            out.write(wav.array());
        }
        return file;
    }

    private static void print(String line) {
        System.out.println("RtcExample: " + line);
    }
}
