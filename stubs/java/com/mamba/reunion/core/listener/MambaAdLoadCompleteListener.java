package com.mamba.reunion.core.listener;

/** Stand-in for the Mamba ad SDK's load listener (the SDK is not served): result of one ad load. */
public interface MambaAdLoadCompleteListener {
    void onSuccess();

    void onFail(int errorCode, String message);
}
