package com.mamba.reunion.core.listener;

/** Stand-in for the Mamba ad SDK's playback listener (the SDK is not served): events of one ad show. */
public interface MambaAdPlayCompleteListener {
    void onAdShow();

    void onAdClickDownload(boolean isOk);

    void onAdComplete();

    void onAdFinish();

    void onAdClosed(boolean complete);

    void onAdError(int type, String msg);
}
