package co.zalrador.rtc.video;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Converts face rectangles between camera driver space, where both axes run from -1000 to 1000,
 * and preview or normalized coordinates.
 */
public class CoordinatesTransform {
    /**
     *
     * @param faceRect The bounds of a detected face in the coordinate system of the generating camera. No assumptions are made about orientation or direction.
     * @param rotation The clockwise rotation in degrees that the face was detected in.
     * @param mirror Whether or not the frame has been mirrored. This is assumed to be around the Y axis for an unrotated frame.
     * @return The coordinates of the face in the current preview frame, normalized to the range [0,1] and rotated to be upright.
     */
    public static RectF normalizedFaceRect(Rect faceRect, int rotation, boolean mirror ) {
        Matrix matrix = new Matrix();
        CoordinatesTransform.prepareMatrix(matrix, mirror, rotation );
        RectF transformedFR = new RectF(faceRect);
        // mapRect stores the sorted bounding box of the four mapped corners. So a mirrored rect
        // still has left <= right, and an angle that is not a multiple of 90 enlarges it.
        matrix.mapRect(transformedFR);
        return transformedFR;
    }

    public static void prepareMatrix(Matrix matrix, boolean mirror, int displayOrientation) {
        // Mirror and rotation come first so that both act about the driver-space origin, which is
        // the frame center. Doing them after the translate would pivot about a corner.
        matrix.setScale(mirror ? -1 : 1, 1);
        matrix.postRotate(displayOrientation);
        // Camera driver coordinates range from (-1000, -1000) to (1000, 1000).
        // Normalized coordinates range from (0, 0) to (1, 1).

        // Camera driver coordinates to normalized coordinates
        matrix.postScale(0.0005f, 0.0005f);
        // Example: -1000 maps to 0, 0 maps to 0.5 and 1000 maps to 1.
        matrix.postTranslate(0.5f, 0.5f);
    }

    /**
     * @param rect      A face coordinate rect. Generally sensor space
     * @param sensorWidth The width of the sensor frame that the rect belongs to
     * @param sensorHeight The height of the sensor frame that the rect belongs to
     * @param preview The bounds of the preview view that the SDK is running on.
     * @return The rect in Preview Space. This is centered on the preview and scaled to the requested size.
     *
     **/
    public static Rect sensorToNormalizedPreview(Rect rect, int sensorWidth, int sensorHeight, Rect preview) {


        // Long side over short side, so this ratio is always >= 1 whatever the sensor orientation.
        double sensorAspect = 0;
        if(sensorWidth > sensorHeight) {
            sensorAspect = (double) sensorWidth / sensorHeight;
        } else {
            sensorAspect = (double) sensorHeight / sensorWidth;
        }

        double previewAspect = (double) preview.width() / preview.height();

        int fittedWidth = preview.width();
        int fittedHeight = preview.height();

        // Example: a 1920x1080 sensor in a 1000x1000 preview gives fittedHeight (int)(1000 /
        // 1.777) = 562 and offsetY 438, trimmed by 219 on each side.
        if (sensorAspect > previewAspect) {
            // doesn't fill, so crop out vertical pixels
            fittedHeight = (int) (fittedWidth / sensorAspect);
        } else {
            // doesn't fill so crop out horizontal pixels
            fittedWidth = (int) (fittedHeight * sensorAspect);
        }


        // These are the offsets to remove within the preview coordinates
        int offsetX = Math.abs(fittedWidth - preview.width());
        int offsetY = Math.abs(fittedHeight - preview.height());

        RectF output = new RectF(rect);

        Matrix matrix = new Matrix();
        // Transform sensor coordinates to local preview coordinates
        matrix.postTranslate(-preview.left - (offsetX / 2), -preview.top - (offsetY / 2));
        // Transform local preview coordinates to centered uniform scaled image size of the fittedWidth
        // e.g. at -fittedWidth / 2 ...  fittedWidth /2
        matrix.postTranslate(-fittedWidth / 2, -fittedHeight / 2);
        // Now transform to camera driver space
        matrix.postScale(2000.0f / fittedWidth, 2000.0f / fittedHeight);
        // Note: The local preview coordinate space origin is the center of the preview area
        matrix.mapRect(output);

        Rect result = new Rect();
        // Rounds each edge to the nearest integer.
        output.round(result);

        return result;
    }
}
