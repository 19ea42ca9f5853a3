package com.raltero.testcpp.data.task;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PupilFinderTest {

    @Test
    public void findsDarkDiscOffCentreInItsRegionBelowDarkerHair() {
        // The task's class loads native-lib and OpenCV, as in the app.
        ProcessBitmapTask task = new ProcessBitmapTask(null, null, null, null, "", null, null, 0);
        Mat image = new Mat(200, 300, CvType.CV_8UC1, new Scalar(190));
        // The eye: a dark pupil at (192, 83) inside the region (120, 70)-(220, 130), below a
        // darker band of hair along the region's top edge.
        Imgproc.circle(image, new Point(192, 83), 7, new Scalar(25), -1);
        Imgproc.rectangle(image, new Point(0, 0), new Point(299, 74), new Scalar(10), -1);

        // Scaled to the model's eye width and back, the centre is found within a scaled pixel.
        assertNear(72, 13, task.processingPhoto(image.getNativeObjAddr(), 120, 70, 220, 130, 80), 1);
        assertNear(72, 13, task.processingPhoto(image.getNativeObjAddr(), 120, 70, 220, 130, 100), 1);
        // A region reaching past the image is clamped to it (250 pixels wide, scaled by 0.32); the
        // answer stays relative to the corner as given.
        assertNear(202, 88, task.processingPhoto(image.getNativeObjAddr(), -10, -5, 250, 150, 80), 3);
    }

    private static void assertNear(int x, int y, String found, int pixels) {
        String[] parts = found.split("/");
        assertEquals(found, x, Integer.parseInt(parts[0]), pixels);
        assertEquals(found, y, Integer.parseInt(parts[1]), pixels);
    }
}
