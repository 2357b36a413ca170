package co.zalrador.rtc.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;

import androidx.core.content.ContextCompat;

import java.util.EnumSet;
import java.util.Set;

/**
 * Audio routing of the engine over android.media.AudioManager. While started it keeps the phone in
 * communication mode and routes to a wired headset when one is plugged in, else to Bluetooth SCO
 * when that is on, else to the speakerphone if asked for (or if there is no earpiece), else to the
 * earpiece. Every routing decision is reported to the listener.
 */
public class ZalradorRTCAudioManager {

    public enum AudioDevice { SPEAKER_PHONE, WIRED_HEADSET, EARPIECE, BLUETOOTH }

    public interface AudioManagerEvents {
        void onAudioDeviceChanged(AudioDevice selectedAudioDevice, Set<AudioDevice> availableAudioDevices);
    }

    private final Context context;
    private final AudioManager audioManager;
    private AudioManagerEvents events;
    private boolean running = false;
    private boolean speakerphoneWanted = false;
    private boolean wiredHeadset = false;
    private int savedMode;
    private boolean savedSpeakerphone;

    private final BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            wiredHeadset = intent.getIntExtra("state", 0) == 1;
            updateAudioDevice();
        }
    };

    private ZalradorRTCAudioManager(Context context) {
        this.context = context.getApplicationContext();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static ZalradorRTCAudioManager create(Context context) {
        return new ZalradorRTCAudioManager(context);
    }

    /** Saves the mode and speakerphone state that stop restores, then routes and reports. */
    public void start(AudioManagerEvents events) {
        if (running) {
            return;
        }
        running = true;
        this.events = events;
        savedMode = audioManager.getMode();
        savedSpeakerphone = audioManager.isSpeakerphoneOn();
        wiredHeadset = audioManager.isWiredHeadsetOn();
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        ContextCompat.registerReceiver(context, headsetReceiver,
                new IntentFilter(AudioManager.ACTION_HEADSET_PLUG), ContextCompat.RECEIVER_EXPORTED);
        updateAudioDevice();
    }

    public void stop() {
        if (!running) {
            return;
        }
        running = false;
        context.unregisterReceiver(headsetReceiver);
        audioManager.setSpeakerphoneOn(savedSpeakerphone);
        audioManager.setMode(savedMode);
        events = null;
    }

    /** A wired headset or Bluetooth keeps the route; the wish applies once they are gone. */
    public void setSpeakerphoneOn(boolean on) {
        speakerphoneWanted = on;
        updateAudioDevice();
    }

    public boolean isSpeakerphoneOn() {
        return audioManager.isSpeakerphoneOn();
    }

    public void setMode(int mode) {
        audioManager.setMode(mode);
    }

    private void updateAudioDevice() {
        Set<AudioDevice> available = EnumSet.of(AudioDevice.SPEAKER_PHONE);
        if (wiredHeadset) {
            available.add(AudioDevice.WIRED_HEADSET);
        }
        if (audioManager.isBluetoothScoOn()) {
            available.add(AudioDevice.BLUETOOTH);
        }
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            available.add(AudioDevice.EARPIECE);
        }
        AudioDevice selected;
        if (wiredHeadset) {
            selected = AudioDevice.WIRED_HEADSET;
        } else if (available.contains(AudioDevice.BLUETOOTH)) {
            selected = AudioDevice.BLUETOOTH;
        } else if (speakerphoneWanted || !available.contains(AudioDevice.EARPIECE)) {
            selected = AudioDevice.SPEAKER_PHONE;
        } else {
            selected = AudioDevice.EARPIECE;
        }
        audioManager.setSpeakerphoneOn(selected == AudioDevice.SPEAKER_PHONE);
        if (events != null) {
            events.onAudioDeviceChanged(selected, available);
        }
    }
}
