package org.webrtc;

import android.hardware.camera2.CameraCharacteristics;

/**
 * Stand-in for the WebRTC fork's Camera2Session: a camera session whose zoom, torch, focus, exposure
 * and face-focus support comes from the camera's CameraCharacteristics, keeping what is set; setters
 * give 0, or -1 when the camera lacks the feature.
 */
public class Camera2Session extends CameraSession {
    private final float maxZoomFactor;
    private final boolean torchSupported;
    private final boolean focusSupported;
    private final boolean exposureSupported;
    private final boolean faceModeSupported;
    private float zoomFactor = 1;
    private boolean torchOn;
    private boolean faceModeEnabled;
    private float[] focusPosition;
    private float[] exposurePosition;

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

    /** Kept within 1..max, as the camera can zoom no further. */
    public int setCameraZoomFactor(float zoomFactor) {
        if (!isCameraZoomSupported()) return -1;
        this.zoomFactor = Math.max(1, Math.min(zoomFactor, maxZoomFactor));
        return 0;
    }

    public int setCameraTorchOn(boolean isOn) {
        if (!torchSupported) return -1;
        torchOn = isOn;
        return 0;
    }

    public int setCameraFocusPositionInPreview(float positionX, float positionY) {
        if (!focusSupported) return -1;
        focusPosition = new float[] {positionX, positionY};
        return 0;
    }

    public int setCameraExposurePosition(float positionX, float positionY) {
        if (!exposureSupported) return -1;
        exposurePosition = new float[] {positionX, positionY};
        return 0;
    }

    public int setCameraAutoFocusFaceModeEnabled(boolean enabled) {
        if (!faceModeSupported) return -1;
        faceModeEnabled = enabled;
        return 0;
    }
}
