package io.agora.rtc;

/**
 * Stand-in for the Agora voice SDK's event handler: the callbacks the app overrides, as no-ops.
 * Connection states: 1 disconnected, 2 connecting, 3 connected; reasons: 0 connecting, 1 join
 * success, 5 leave channel.
 */
public abstract class IRtcEngineEventHandler {
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onConnectionStateChanged(int state, int reason) {
    }

    public void onLocalUserRegistered(int uid, String userAccount) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    public void onRequestToken() {
    }

    public void onTokenPrivilegeWillExpire(String token) {
    }

    public void onAudioRouteChanged(int routing) {
    }
}
