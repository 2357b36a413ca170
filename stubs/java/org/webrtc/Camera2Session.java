package org.webrtc;

import android.hardware.camera2.CameraCharacteristics;

/**
 * Stand-in for the WebRTC fork's Camera2Session: a camera session whose zoom, torch, focus, exposure
 * and face-focus support comes from the camera's CameraCharacteristics; there is no lens to move, so
 * setters only answer 0, or -1 when the camera lacks the feature.
 */
public class Camera2Session extends CameraSession {
    private final float maxZoomFactor;
    private final boolean torchSupported;
    private final boolean focusSupported;
    private final boolean exposureSupported;
    private final boolean faceModeSupported;

    Camera2Session(CameraCharacteristics characteristics, SurfaceTextureHelper helper, int width, int height,
                   int framerate, CapturerObserver observer) {
        super(helper, width, height, framerate, observer);
        Float maxZoom = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
        maxZoomFactor = maxZoom == null ? 1 : maxZoom;
        torchSupported = Boolean.TRUE.equals(characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE));
        focusSupported = hasRegions(characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF));
        exposureSupported = hasRegions(characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE));
        // OFF is always listed, so face detection exists when anything else is.
        int[] faceModes = characteristics.get(CameraCharacteristics.STATISTICS_INFO_AVAILABLE_FACE_DETECT_MODES);
        faceModeSupported = faceModes != null && faceModes.length > 1;
    }

    private static boolean hasRegions(Integer regions) {
        return regions != null && regions > 0;
    }

    public boolean isCameraZoomSupported() {
        return maxZoomFactor > 1;
    }

    public boolean isCameraTorchSupported() {
        return torchSupported;
    }

    public boolean isCameraFocusSupported() {
        return focusSupported;
    }

    public boolean isCameraExposurePositionSupported() {
        return exposureSupported;
    }

    public boolean isCameraAutoFocusFaceModeSupported() {
        return faceModeSupported;
    }

    public float getCameraMaxZoomFactor() {
        return maxZoomFactor;
    }

    public int setCameraZoomFactor(float zoomFactor) {
        return isCameraZoomSupported() ? 0 : -1;
    }

    public int setCameraTorchOn(boolean isOn) {
        return torchSupported ? 0 : -1;
    }

    public int setCameraFocusPositionInPreview(float positionX, float positionY) {
        return focusSupported ? 0 : -1;
    }

    public int setCameraExposurePosition(float positionX, float positionY) {
        return exposureSupported ? 0 : -1;
    }

    public int setCameraAutoFocusFaceModeEnabled(boolean enabled) {
        return faceModeSupported ? 0 : -1;
    }
}
