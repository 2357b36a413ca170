/*
 * Wraps a WebRTC camera capturer for a native caller whose handle is stored here.
 * createVideoCapturer picks the Camera2 or Camera1 API and opens the camera for the requested
 * direction, initialize binds it to a new SurfaceTextureHelper, and startCapture and stopCapture
 * toggle it. Every captured frame passes through one internal observer that forwards it to the
 * local preview view and to the observer given by setCapturerObserver, when each is set. The
 * localVideoCapturerStopped flag keeps start and stop from repeating, and release clears the
 * capturer and helper so the cycle can begin again. The zoom, torch, focus and exposure calls
 * reach the current session only when it is a Camera2Session.
 */
package co.zalrador.rtc.video;

import android.content.Context;
import android.os.Build;

import co.zalrador.rtc.internal.Logging;
import co.zalrador.rtc.utils.BooleanMutex;

import java.util.concurrent.TimeUnit;

import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.Camera2Session;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraSession;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.CapturerObserver;
import org.webrtc.EglBase;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoFrame;

public class VideoCaptureFactoryNative {
    private static final String TAG = "VideoCaptureFactoryNative";
    /**
     * Set by setCapturerObserver; capturerObserverImpl forwards start, stop and frame events here
     * only while it is non-null, so events that arrive before it is set are not delivered to it.
     */
    private CapturerObserver nativeCapturerObserver;
    /**
     * Native handle stored by setNativeVideoCaptureFactory.
     */
    private long nativeVideoCaptureFactory;

    private RtcVideoViewNative localRtcVideoViewNative;
    /**
     * The same object as currVideoCapturer once createCameraCapturer runs, kept with its camera
     * type so switchCamera, changeCaptureFormat and the session calls can use it; while it is
     * null, the queries return false and the setters return -1.
     */
    private CameraVideoCapturer cameraVideoCapturer;
    private VideoCapturer currVideoCapturer;
    private SurfaceTextureHelper surfaceTextureHelper;
    private EglBase rootEglBase;
    /**
     * True means capture is not running. It starts false and initialize sets it true, so
     * startCapture does nothing until initialize has run.
     */
    private boolean localVideoCapturerStopped;
    /**
     * switchCamera sets it false before each switch, and either switch callback sets it true to
     * end the wait.
     */
    private BooleanMutex booleanMutex = new BooleanMutex(false);
    /**
     * Both names are filled by the device scan in createCameraCapturer. An empty name means no
     * camera of that facing was found, and both capture creation and switchCamera then decline
     * that direction. When several devices share a facing, the last one listed wins.
     */
    private String frontCameraName = "";
    private String rearCameraName = "";
    private Context context;

    public VideoCaptureFactoryNative(Context context, EglBase rootEglBase){
        Logging.v(TAG, "VideoCaptureFactoryNative");
        this.context = context;
        this.rootEglBase = rootEglBase;
        this.localVideoCapturerStopped = false;
    }

    public void setNativeVideoCaptureFactory(long nativeVideoCaptureFactory) {
        this.nativeVideoCaptureFactory = nativeVideoCaptureFactory;
    }

    public void setLocalRtcVideoViewNative(RtcVideoViewNative localRtcVideoViewNative) {
        Logging.v(TAG, "setLocalRtcVideoViewNative ");
        this.localRtcVideoViewNative = localRtcVideoViewNative;
    }

    /**
     * Must follow createVideoCapturer. Each call creates a new SurfaceTextureHelper, kept until
     * release, and routes frames through capturerObserverImpl.
     */
    public void initialize() {
        Logging.v(TAG, "  initialize");
        if (currVideoCapturer != null) {
            surfaceTextureHelper = SurfaceTextureHelper.create( "zalrador_capture_renderer", rootEglBase.getEglBaseContext());
            currVideoCapturer.initialize(surfaceTextureHelper, context, capturerObserverImpl);
            // Marking the capturer stopped here is what lets the first startCapture call go
            // through.
            localVideoCapturerStopped = true;
        } else {
            Logging.e(TAG, "initialize error, currVideoCapturer == null");
        }
    }

    public void setCapturerObserver(CapturerObserver capturerObserver) {
        Logging.v(TAG, "   setCapturerObserver");
        this.nativeCapturerObserver = capturerObserver;
    }

    /**
     * Returns 0 when a capturer already exists, even for a different direction, so changing
     * direction needs switchCamera or release first; returns -1 when no camera matches the
     * direction.
     */
    public int createVideoCapturer( int cameraDirection) {
        Logging.v(TAG, " createVideoCapturer");
        if (currVideoCapturer != null) {
            return 0;   //Video capturer already created, skip creating
        }
        VideoCapturer videoCapturer = createCameraCapturer(cameraDirection);
        if (videoCapturer == null) {
            Logging.e(TAG, "Failed to open camera", new Throwable());
            return -1;
        }
        currVideoCapturer = videoCapturer;
        return 0;
    }

    public void startCapture(int width, int height, int fps) {
        // Starts only a stopped, existing capturer, so repeated calls do nothing until stopCapture
        // or initialize sets the flag again.
        if (currVideoCapturer != null && localVideoCapturerStopped) {
            Logging.d(TAG, "Restart video source.");
            currVideoCapturer.startCapture(width, height, fps);
            localVideoCapturerStopped = false;
        }
    }

    public void stopCapture() {
        if (currVideoCapturer != null && !localVideoCapturerStopped) {
            Logging.d(TAG, "Stop video source.");
            try {
                currVideoCapturer.stopCapture();
            } catch (InterruptedException e) {
                Logging.e(TAG, "stopCapture error", e);
            }
            // The flag is set even when stopCapture was interrupted, so a later startCapture is
            // still allowed.
            localVideoCapturerStopped = true;
        }
    }

    /**
     * Stops the capturer when it is running, then disposes it and its texture helper, and clears
     * both capturer references. That leaves createVideoCapturer free to build a new one.
     */
    public void release() {
        Logging.v(TAG, "VideoCaptureFactoryNative release");
        if (null != currVideoCapturer) {
            // Stops first only when capture is running, matching the guard in stopCapture.
            if (!localVideoCapturerStopped) {
                try {
                    currVideoCapturer.stopCapture();
                } catch (InterruptedException e) {
                    Logging.e(TAG, "release stopCapture error", e);
                }
                localVideoCapturerStopped = true;
            }
            currVideoCapturer.dispose();
            currVideoCapturer = null;
            // Clearing both references lets createVideoCapturer build a new capturer; the feature
            // calls then report unsupported or -1.
            cameraVideoCapturer = null;
        }
        if (surfaceTextureHelper != null) {
            surfaceTextureHelper.dispose();
            surfaceTextureHelper = null;
        }
    }

    private boolean useCamera2() {
        // Camera2 is chosen whenever Camera2Enumerator.isSupported reports support for this
        // context; otherwise Camera1 is used.
        return  Camera2Enumerator.isSupported(context);
    }

    private boolean captureToTexture() {
        // Passed to Camera1Enumerator: texture capture is on unless Build.MODEL contains the given
        // string.
        return !Build.MODEL.contains("SABRESD-MX6DQ");
    }

    /**
     * Maps the direction to a name recorded at creation. A direction matching neither constant, a
     * missing camera or a missing camera capturer returns 1501. Otherwise it returns 0 after the
     * wait, whether the switch succeeded, failed or timed out.
     */
    public int switchCamera(int cameraDirection) {
        String targetCameraName = "";
        if (cameraDirection == CameraCapturerConfiguration.CAMERA_DIRECTION.CAMERA_FRONT.getValue()) {
            targetCameraName = this.frontCameraName;
        }
        if (cameraDirection == CameraCapturerConfiguration.CAMERA_DIRECTION.CAMERA_REAR.getValue()) {
            targetCameraName = this.rearCameraName;
        }
        if (cameraVideoCapturer == null ||  targetCameraName.isEmpty()) {
            Logging.d(TAG, "Will not switch camera, video caputurer is not a camera");
            return 1501;
        }
        // Reset before the switch is requested, so that a callback result from an earlier switch
        // cannot end this wait.
        booleanMutex.set(false);
        cameraVideoCapturer.switchCamera(new CameraVideoCapturer.CameraSwitchHandler() {
            @Override
            public void onCameraSwitchDone(boolean isFrontCamera) {
                Logging.v(TAG, "onCameraSwitchDone, isFrontCamera: " + isFrontCamera);
                booleanMutex.set(true);
            }

            @Override
            public void onCameraSwitchError(String errorDescription) {
                Logging.e(TAG, "onCameraSwitchError: " + errorDescription);
                booleanMutex.set(true);
            }
        }, targetCameraName);
        // Block until the switch handler reports a result or the wait times out
        try {
            // Any exception from the wait is only logged, and the method still returns 0.
            booleanMutex.get(10, TimeUnit.SECONDS);
        } catch (Exception ex) {
            Logging.e(TAG, ex);
        }
        return 0;
    }

    /**
     * Acts only on a camera capturer; with none, the call does nothing and reports nothing.
     */
    void changeCaptureFormat(int width, int height, int framerate) {
        if (cameraVideoCapturer != null) {
            Logging.d(TAG, "changeCaptureFormat camera");
            cameraVideoCapturer.changeCaptureFormat(width, height, framerate);
        }
    }

    /**
     * The one observer given to the capturer in initialize. Each frame goes first to the local
     * preview view and then to the native observer, as the same VideoFrame object.
     */
    private CapturerObserver capturerObserverImpl = new CapturerObserver() {
        @Override
        public void onCapturerStarted(boolean success) {
            if (null != nativeCapturerObserver) {
                nativeCapturerObserver.onCapturerStarted(success);
            }
        }

        @Override
        public void onCapturerStopped() {
            if (null != nativeCapturerObserver) {
                nativeCapturerObserver.onCapturerStopped();
            }
        }

        @Override
        public void onFrameCaptured(VideoFrame frame) {
            if (localRtcVideoViewNative != null) {
                localRtcVideoViewNative.onFrame(frame);
            }
            if (null != nativeCapturerObserver) {
                nativeCapturerObserver.onFrameCaptured(frame);
            }
        }
    };

    /**
     * Stores the result in cameraVideoCapturer as a side effect and also returns it; both are null
     * when no camera matches the direction.
     */
    private VideoCapturer createCameraCapturer( int cameraDirection) {
        CameraEnumerator enumerator;
        if (useCamera2()) {
            Logging.d(TAG, "Creating capturer using camera2 API.");
            enumerator = new Camera2Enumerator(context);
            cameraVideoCapturer = createCameraCapturer(cameraDirection, enumerator);
        } else {
            Logging.d(TAG, "Creating capturer using camera1 API.");
            enumerator = new Camera1Enumerator(captureToTexture());
            cameraVideoCapturer = createCameraCapturer(cameraDirection, enumerator);
        }
        return cameraVideoCapturer;
    }

    private CameraVideoCapturer createCameraCapturer( int cameraDirection, CameraEnumerator enumerator) {
        CameraVideoCapturer videoCapturer = null;
        // Scans every device and records front and back names. For example, with device "0"
        // back-facing and "1" front-facing, a front request targets "1".
        final String[] deviceNames = enumerator.getDeviceNames();

        for (String deviceName : deviceNames) {
            if (enumerator.isFrontFacing(deviceName)) {
                frontCameraName = deviceName;
            }
            if (enumerator.isBackFacing(deviceName)) {
                rearCameraName = deviceName;
            }
        }

        String targetCameraName = "";
        if (cameraDirection == CameraCapturerConfiguration.CAMERA_DIRECTION.CAMERA_FRONT.getValue()) {
            targetCameraName = this.frontCameraName;
        }
        if (cameraDirection == CameraCapturerConfiguration.CAMERA_DIRECTION.CAMERA_REAR.getValue()) {
            targetCameraName = this.rearCameraName;
        }
        // With no matching camera, no capturer is created and null is returned, which
        // createVideoCapturer turns into -1.
        if (!targetCameraName.isEmpty()) {
            Logging.d(TAG, "Creating front facing camera capturer.");
            // Each events handler method only logs, so camera errors, disconnects and freezes do
            // not change any state here.
            videoCapturer = enumerator.createCapturer(targetCameraName, new CameraVideoCapturer.CameraEventsHandler() {
                @Override
                public void onCameraError(String errorDescription) {
                    Logging.v(TAG, "onCameraError: " + errorDescription);
                }

                @Override
                public void onCameraDisconnected() {
                    Logging.v(TAG, "onCameraDisconnected ");
                }

                @Override
                public void onCameraFreezed(String errorDescription) {
                    Logging.v(TAG, "onCameraFreezed: " + errorDescription);
                }

                @Override
                public void onCameraOpening(String cameraName) {
                    Logging.v(TAG, "onCameraOpening: " + cameraName);
                }

                @Override
                public void onFirstFrameAvailable() {
                    Logging.v(TAG, "onFirstFrameAvailable ");
                }

                @Override
                public void onCameraClosed() {
                    Logging.v(TAG, "onCameraClosed ");
                }
            });
        }
        return videoCapturer;
    }

    /**
     * Each capability query returns false when there is no camera capturer or when the current
     * session is not a Camera2Session, which is always the case on the Camera1 path.
     */
    public boolean isCameraZoomSupported() {
        boolean supported = false;

        if (cameraVideoCapturer != null) {
            CameraSession cameraSession = cameraVideoCapturer.getCurrentSession();
            if (cameraSession instanceof Camera2Session) {
                supported = ((Camera2Session)cameraSession).isCameraZoomSupported();
            }
        }

        return supported;
    }

    public boolean isCameraTorchSupported() {
        boolean supported = false;
        if (cameraVideoCapturer != null) {
            CameraSession cameraSession = cameraVideoCapturer.getCurrentSession();
            if (cameraSession instanceof Camera2Session) {
                supported = ((Camera2Session)cameraSession).isCameraTorchSupported();
            }
        }
        return supported;
    }

    public boolean isCameraFocusSupported() {
        boolean supported = false;
        if (cameraVideoCapturer != null) {
            CameraSession cameraSession = cameraVideoCapturer.getCurrentSession();
            if (cameraSession instanceof Camera2Session) {
                supported = ((Camera2Session)cameraSession).isCameraFocusSupported();
            }
        }
        return supported;
    }

    public boolean isCameraExposurePositionSupported() {
        boolean supported = false;
        if (cameraVideoCapturer != null) {
            CameraSession cameraSession = cameraVideoCapturer.getCurrentSession();
            if (cameraSession instanceof Camera2Session) {
                supported = ((Camera2Session)cameraSession).isCameraExposurePositionSupported();
            }
        }
        return supported;
    }

    public boolean isCameraAutoFocusFaceModeSupported() {
        boolean supported = false;
        if (cameraVideoCapturer != null) {
            CameraSession cameraSession = cameraVideoCapturer.getCurrentSession();
            if (cameraSession instanceof Camera2Session) {
                supported = ((Camera2Session)cameraSession).isCameraAutoFocusFaceModeSupported();
            }
        }
        return supported;
    }

    /**
     * Each setter returns -1 when there is no camera capturer or no Camera2Session; otherwise it
     * returns the session's own result.
     */
    public int setCameraZoomFactor(float zoomFactor) {
        int ret = -1;
        if (cameraVideoCapturer != null) {
            CameraSession cameraSession = cameraVideoCapturer.getCurrentSession();
            if (cameraSession instanceof Camera2Session) {
                ret = ((Camera2Session)cameraSession).setCameraZoomFactor(zoomFactor);
            }
        }
        return ret;
    }
    /**
     * Returns 0 when no Camera2Session is available, so 0 means the value is unknown, not that
     * zoom is unsupported.
     */
    public float getCameraMaxZoomFactor() {
        float ret = 0;
        if (cameraVideoCapturer != null) {
            CameraSession cameraSession = cameraVideoCapturer.getCurrentSession();
            if (cameraSession instanceof Camera2Session) {
                ret = ((Camera2Session)cameraSession).getCameraMaxZoomFactor();
            }
        }
        return ret;
    }

    /**
     * Both coordinates go to the session unchanged; their range is whatever Camera2Session
     * accepts.
     */
    public int setCameraFocusPositionInPreview(float positionX, float positionY) {
        int ret = -1;
        if (cameraVideoCapturer != null) {
            CameraSession cameraSession = cameraVideoCapturer.getCurrentSession();
            if (cameraSession instanceof Camera2Session) {
                ret = ((Camera2Session)cameraSession).setCameraFocusPositionInPreview(positionX, positionY);
            }
        }
        return ret;
    }

    /**
     * Follows the same -1 rule as the other setters; the coordinates go to the session unchanged.
     */
    public int setCameraExposurePosition(float positionX, float positionY) {
        int ret = -1;
        if (cameraVideoCapturer != null) {
            CameraSession cameraSession = cameraVideoCapturer.getCurrentSession();
            if (cameraSession instanceof Camera2Session) {
                ret = ((Camera2Session)cameraSession).setCameraExposurePosition(positionX, positionY);
            }
        }
        return ret;
    }

    /**
     * Torch control needs a Camera2Session; on the Camera1 path this always returns -1.
     */
    public int setCameraTorchOn(boolean isOn) {
        int ret = -1;
        if (cameraVideoCapturer != null) {
            CameraSession cameraSession = cameraVideoCapturer.getCurrentSession();
            if (cameraSession instanceof Camera2Session) {
                ret = ((Camera2Session)cameraSession).setCameraTorchOn(isOn);
            }
        }
        return ret;
    }

    /**
     * The enable flag goes to the session unchanged; the -1 rule of the other setters applies.
     */
    public int  setCameraAutoFocusFaceModeEnabled(boolean enable) {
        int ret = -1;
        if (cameraVideoCapturer != null) {
            CameraSession cameraSession = cameraVideoCapturer.getCurrentSession();
            if (cameraSession instanceof Camera2Session) {
                ret = ((Camera2Session)cameraSession).setCameraAutoFocusFaceModeEnabled(enable);
            }
        }
        return ret;
    }
}
