package org.webrtc;

import android.content.Context;

import java.util.Arrays;

/**
 * Stand-in for the WebRTC fork's CameraVideoCapturer: captures from one of its enumerator's cameras
 * through a CameraSession (a Camera2Session for Camera2 cameras) opened on start, on a switch and on
 * a format change. Start, stop and switch report back at once, on the calling thread.
 */
public class CameraVideoCapturer implements VideoCapturer {
    public interface CameraEventsHandler {
        void onCameraError(String errorDescription);

        void onCameraDisconnected();

        void onCameraFreezed(String errorDescription);

        void onCameraOpening(String cameraName);

        void onFirstFrameAvailable();

        void onCameraClosed();
    }

    public interface CameraSwitchHandler {
        void onCameraSwitchDone(boolean isFrontCamera);

        void onCameraSwitchError(String errorDescription);
    }

    private final CameraEnumerator enumerator;
    private final CameraEventsHandler eventsHandler;
    private String cameraName;
    private SurfaceTextureHelper surfaceTextureHelper;
    private CapturerObserver capturerObserver;
    private int width;
    private int height;
    private int framerate;
    private CameraSession session;

    CameraVideoCapturer(CameraEnumerator enumerator, String cameraName, CameraEventsHandler eventsHandler) {
        this.enumerator = enumerator;
        this.cameraName = cameraName;
        this.eventsHandler = eventsHandler;
    }

    @Override
    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext,
                           CapturerObserver capturerObserver) {
        this.surfaceTextureHelper = surfaceTextureHelper;
        this.capturerObserver = capturerObserver;
    }

    @Override
    public void startCapture(int width, int height, int framerate) {
        this.width = width;
        this.height = height;
        this.framerate = framerate;
        open();
        capturerObserver.onCapturerStarted(true);
    }

    @Override
    public void stopCapture() {
        close();
        capturerObserver.onCapturerStopped();
    }

    /** A running capture reopens its camera in the new format. */
    public void changeCaptureFormat(int width, int height, int framerate) {
        this.width = width;
        this.height = height;
        this.framerate = framerate;
        if (session != null) {
            close();
            open();
        }
    }

    /** Moves to the named camera, reopening it when capturing; a name the enumerator lacks is an error. */
    public void switchCamera(CameraSwitchHandler switchHandler, String cameraName) {
        if (!Arrays.asList(enumerator.getDeviceNames()).contains(cameraName)) {
            switchHandler.onCameraSwitchError("No camera named " + cameraName);
            return;
        }
        this.cameraName = cameraName;
        if (session != null) {
            close();
            open();
        }
        switchHandler.onCameraSwitchDone(enumerator.isFrontFacing(cameraName));
    }

    /** The open session, null while not capturing. */
    public CameraSession getCurrentSession() {
        return session;
    }

    @Override
    public void dispose() {
        close();
    }

    private void open() {
        eventsHandler.onCameraOpening(cameraName);
        session = enumerator instanceof Camera2Enumerator
                ? new Camera2Session(((Camera2Enumerator) enumerator).characteristics(cameraName), surfaceTextureHelper,
                        width, height, framerate, capturerObserver)
                : new CameraSession(surfaceTextureHelper, width, height, framerate, capturerObserver);
    }

    private void close() {
        if (session == null) return;
        session.stop();
        session = null;
        eventsHandler.onCameraClosed();
    }
}
