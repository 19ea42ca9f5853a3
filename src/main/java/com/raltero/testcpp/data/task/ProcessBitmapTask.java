/*
 * Finds a face and both pupils in one photo and saves images of the result. When the photo has raw
 * single-channel bytes, run rotates them by the sensor rotation and saves them as the original
 * JPEG. Without bytes, it loads a thumbnail from the file named by the photo's id and turns it
 * gray. processPhoto then runs the face cascade, places an eye search box in each half of the
 * upper face, refines each box with the eye cascade, widens it, and asks the native
 * processingPhoto method for the pupil, which it stores on the photo and draws. The
 * ProcessListener hears back through Runnables posted to the handler: nextProcess once work starts
 * or fails, then endProcess after the label is set.
 */
package com.raltero.testcpp.data.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.raltero.testcpp.App;
import com.raltero.testcpp.image.ImageFileUtils;
import com.raltero.testcpp.core.model.CapturedPhoto;
import com.raltero.testcpp.ui.gallery.ProcessListener;

import java.io.File;
import java.io.IOException;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfRect;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.objdetect.CascadeClassifier;

/**
 * Task for processing photo
 */
public class ProcessBitmapTask implements Runnable {

    private final Handler handler;
    private final Context context;
    private final String pathPrefix;
    private final CapturedPhoto photoModel;
    private final CascadeClassifier faceDetector;
    private final CascadeClassifier eyeDetector;
    private final ProcessListener galleryCallback;
    /**
     * Read from the client's processing type at construction, and the value 3 selects the wider
     * eye width in processPhoto.
     */
    private final int modelType;
    private final int rotation;

    /**
     * Lowered to 1 on the thumbnail path, and stays 2 for raw frames.
     */
    private int lineThickness = 2;

    /**
     * Both images processed here are single-channel, so only the first value, 255, is used and the
     * marks come out white.
     */
    private Scalar drawColor = new Scalar(255, 0, 0, 255);

    public ProcessBitmapTask(final Handler handler, final Context context,
                             final CapturedPhoto photoModel,
                             final CascadeClassifier faceDetector,
                             final String pathPrefix,
                             final CascadeClassifier eyeDetector,
                             final ProcessListener callback,
                             final int rotation) {
        this.handler = handler;
        this.context = context;
        this.photoModel = photoModel;
        this.faceDetector = faceDetector;
        this.pathPrefix = pathPrefix;
        this.eyeDetector = eyeDetector;
        this.galleryCallback = callback;
        // Read once at construction, so a later change to the processing type does not affect a
        // task that already exists.
        this.modelType = App.getDataStore().getClient().getProcessingType();
        this.rotation = rotation;
    }

    @Override
    public void run() {
        debug("run ProcessPhotoTask");
        Mat matByte = null;
        CapturedPhoto photo = photoModel;
        if (photo != null && photo.getImageData() != null) {
            debug("processPhoto start");
            // The Mat has height rows and width columns at one byte each, so the image data is
            // expected to hold width times height bytes, for example 307200 for 640 by 480.
            matByte = new Mat(photoModel.getHeight(), photoModel.getWidth(), CvType.CV_8UC1);
            matByte.put(0, 0, photoModel.getImageData());
            debug("processPhoto get matGray");
            // rotate code for the sensor rotation; 180 and unknown values are not rotated
            int codeRotate = -1;
            switch (rotation) {
                case 0:
                    codeRotate = Core.ROTATE_180;
                    break;

                case 270:
                    codeRotate = Core.ROTATE_90_COUNTERCLOCKWISE;
                    break;

                case 90:
                    codeRotate = Core.ROTATE_90_CLOCKWISE;
                    break;

                case 180:
                    break;
            }
            if (codeRotate != -1) {
                // Rotates in place, and the 90-degree codes swap rows and columns, so the saved
                // image takes on the rotated size.
                Core.rotate(matByte, matByte, codeRotate);
            }
            // Drops the raw bytes once they are in the Mat, and the id is then pointed at the
            // saved file, so a second run on this photo takes the file branch.
            photoModel.setImageData(null);
            // The path is the prefix plus the timestamp, for example prefix "/p/" and timestamp
            // 1700 give "/p/1700.jpeg".
            final String pathOriginal = String.format("%s%s.jpeg", pathPrefix, photoModel.getTimestamp());
            debug("run: pathOriginal = " + pathOriginal);
            ImageFileUtils.saveImage(matByte, pathOriginal, context);
            photoModel.setId(pathOriginal);
        } else if (photoModel != null) {
            lineThickness = 1;
            debug("run: photoModel.getId() = " + photoModel.getId());
            Bitmap bmp = null;
            try {
                // A failed load is only logged, leaving bmp null so that run reports failure
                // below.
                bmp = ImageFileUtils.getThumbnail(Uri.fromFile(new File(photoModel.getId())),
                        context);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (bmp != null) {
                matByte = new Mat(bmp.getWidth(), bmp.getHeight(), CvType.CV_8UC1);
                Utils.bitmapToMat(bmp, matByte);
                // bitmapToMat yields a four-channel Mat, which is turned into one gray channel
                // here so that both branches give processPhoto a single-channel image.
                Imgproc.cvtColor(matByte, matByte, Imgproc.COLOR_BGR2GRAY);
            }
        } else {
            debug("processPhoto : photoModel == null");
        }

        // With no image the listener still gets nextProcess and then endProcess, and the label
        // stays unchanged because the path is null.
        if (matByte != null) {
            processPhoto(matByte);
        } else {
            debug("(bitmap == null)");
            handler.post(new UiStartNotifier());
            handler.post(new ResultPathNotifier(null));
        }
    }

    /**
     * Runs the eye cascade only inside the template and shifts the first hit back into whole-image
     * coordinates. If nothing is found it returns the template itself, so callers always get a
     * rectangle.
     */
    private Rect detectEye(CascadeClassifier eyeDetector, Mat mGray,
                           Rect eye_template) {
        Rect eye = eye_template;
        Mat mROI = mGray.submat(eye_template);
        MatOfRect eyes = new MatOfRect();
        eyeDetector.detectMultiScale(mROI, eyes, 1.15, 2, 6,
                new Size(30, 30), new Size());
        Rect[] eyesArray = eyes.toArray();
        if (eyesArray.length > 0) {
            eye = eyesArray[0];
            eye.x = eye_template.x + eye.x;
            eye.y = eye_template.y + eye.y;
        }
        return eye;
    }

    /**
     * Grows a box by 5% of its width on each side and by 30% of its height above and below. For
     * example, a 40x20 box at (100,50) becomes (98,44) to (142,76), which is 44x32.
     */
    private Rect expandRect(Rect rect) {
        double kFastEyeExpandCoeff = 0.05;
        double kFastEyeExpandUp = 0.3 * rect.height;
        double kFastEyeExpandLeft = kFastEyeExpandCoeff * rect.width;
        double kFastEyeExpandRight = kFastEyeExpandLeft;
        double kFastEyeExpandDown = kFastEyeExpandUp;

        Point point1 = new Point(rect.tl().x -
                kFastEyeExpandLeft, rect.tl().y - kFastEyeExpandUp);
        Point point2 = new Point(rect.br().x +
                kFastEyeExpandRight, rect.br().y + kFastEyeExpandDown);

        return new Rect(point1, point2);
    }

    private void processPhoto(final Mat image) {
        final MatOfRect facesArray = new MatOfRect();
        // The minimum face size is 20% of the value from image.rows(). Rounding cannot give a
        // negative value here, so the check below keeps it at no less than zero.
        int absoluteFaceSize = Math.round(image.rows() * 0.2f);
        if (absoluteFaceSize <= 0) {
            absoluteFaceSize = 0;
        }
        debug("processPhoto start to find face");
        // With no face cascade, facesArray stays empty and the no-face branch runs.
        if (faceDetector != null) {
            faceDetector.detectMultiScale(image, facesArray, 1.1, 2, 2,
                    new Size(absoluteFaceSize, absoluteFaceSize), new Size());
        }
        debug("processPhoto finish to find face");
        int kFastEyeWidth;
        // This width goes to the native code and also becomes part of the output file name.
        if (modelType == 3) {
            kFastEyeWidth = 100;
        } else {
            kFastEyeWidth = 80;
        }
        debug("kFastEyeWidth = " + kFastEyeWidth);

        Rect[] facesArr = facesArray.toArray();
        // For example, prefix "/p/", timestamp 1700 and width 80 give "/p/1700_80.jpeg".
        final String pathProcessedPhoto = String.format("%s%s_%s.jpeg", pathPrefix, photoModel.getTimestamp(),
                kFastEyeWidth);
        if (facesArr.length != 0) {
            // Only the first detected face is used.
            Rect faceRect = facesArr[0];
            // find the left eye
            Rect leftTemplate = new Rect
                    (faceRect.x +
                            faceRect.width / 16 +
                            (faceRect.width - 2 * faceRect.width / 16) / 2,
                            (int) (faceRect.y +
                                    faceRect.height / 4.5),
                            (faceRect.width - 2
                                    * faceRect.width / 16) / 2,
                            (int) (faceRect.height / 3.0));

            // find the right eye
            Rect rightTemplate = new Rect
                    (faceRect.x +
                            faceRect.width / 16,
                            (int) (faceRect.y +
                                    faceRect.height / 4.5),
                            (faceRect.width - 2
                                    * faceRect.width / 16) / 2,
                            (int) (faceRect.height / 3.0));
            // The templates above take the face minus a 1/16 margin on each side, split it into
            // halves, start 1/4.5 of the face height down and are 1/3 of it tall. For example, a
            // 160x180 face at (0,0) gives the right box at x 10 and the left box at x 80, both 70
            // wide, at y 40 and 60 high. The left box therefore lies in the image's right half.
            debug("finding eyes");
            Rect eyeRightRect =
                    detectEye(eyeDetector, image, rightTemplate);
            Rect eyeLeftRect =
                    detectEye(eyeDetector, image, leftTemplate);
            debug("found eyes");
            // The listener is told that processing has started only once the eye boxes exist,
            // before the native pupil search.
            handler.post(new UiStartNotifier());

            // Only the boxes sent to native code are widened, while the rectangles drawn later are
            // the unwidened templates.
            eyeRightRect = expandRect(eyeRightRect);
            eyeLeftRect = expandRect(eyeLeftRect);

            debug("find left pupil");
            // Passes the Mat's native address and the box's top-left and bottom-right corners. The
            // reply is read as "x/y" relative to the box, so "12/7" with the box at (98,44) gives
            // the pupil (110,51).
            String returnedLeftString = processingPhoto(image.getNativeObjAddr(),
                    eyeLeftRect.x, eyeLeftRect.y, eyeLeftRect.x +
                            eyeLeftRect.width, eyeLeftRect.y + eyeLeftRect.height, kFastEyeWidth);

            debug("found left pupil, it is " + returnedLeftString);
            // A reply without a slash or with non-integer parts throws here, which ends run
            // without any listener call.
            String[] leftList = returnedLeftString.split("/");

            Point leftPo = new Point();
            leftPo.x = eyeLeftRect.x + Integer.parseInt(leftList[0]);
            leftPo.y = eyeLeftRect.y + Integer.parseInt(leftList[1]);
            photoModel.setLeftPupil(leftPo);
            debug("find left pupil");
            debug("find right pupil");
            String returnedRightString =
                    processingPhoto(image.getNativeObjAddr(), eyeRightRect.x, eyeRightRect.y,
                            eyeRightRect.x + eyeRightRect.width, eyeRightRect.y +
                                    eyeRightRect.height, kFastEyeWidth);
            debug("found right pupil, it is " + returnedRightString);
            String[] rightList = returnedRightString.split("/");
            debug("find right pupil");
            Point rightPo = new Point();
            rightPo.x = eyeRightRect.x +
                    Integer.parseInt(rightList[0]);
            rightPo.y = eyeRightRect.y +
                    Integer.parseInt(rightList[1]);
            photoModel.setRightPupil(rightPo);
            // Drawing happens after both native calls, so both of them see the image without
            // marks, and the marks go into the same Mat that is saved.
            Imgproc.rectangle(image, leftTemplate.br(), leftTemplate.tl(), drawColor,
                    lineThickness);
            Imgproc.rectangle(image, rightTemplate.br(), rightTemplate.tl(), drawColor,
                    lineThickness);

            Imgproc.circle(image, leftPo, 3, drawColor,
                    lineThickness);
            // A vertical line through each pupil spans the full height of its template.
            Imgproc.line(image, new Point(leftPo.x, leftTemplate.br().y),
                    new Point(leftPo.x, leftTemplate.tl().y),
                    drawColor, 1);
            Imgproc.circle(image, rightPo, 3, drawColor,
                    lineThickness);
            Imgproc.line(image, new Point(rightPo.x, rightTemplate.br().y),
                    new Point(rightPo.x, rightTemplate.tl().y),
                    drawColor, 1);
            analytics("run: pathProcessedPhoto = " + pathProcessedPhoto);
            // submat shares pixels with image, so only the face region is saved, with whatever
            // marks fall inside it, and this happens before the release below.
            final Mat matToSave = image.submat(faceRect);
            ImageFileUtils.saveImage(matToSave, pathProcessedPhoto, context);
        } else {
            Log.i("ProcessBitmapTask", "processPhoto:facesArray.length == 0");
            // With no face, the whole image is saved under the processed path and the pupils are
            // left as they were.
            photoModel.setFaceFound(false);
            handler.post(new UiStartNotifier());
            ImageFileUtils.saveImage(image, pathProcessedPhoto, context);
        }
        // The processed path is posted in both branches, so the label is set even when no face was
        // found.
        image.release();
        facesArray.release();
        handler.post(new ResultPathNotifier(pathProcessedPhoto));
        debug("processPhoto end");
    }

    /**
     * Provided by the native-lib library loaded in the static block below.
     */
    public native String processingPhoto(long imageAddress,
                                         int leftTopX,
                                         int leftTopY,
                                         int rightBottomX,
                                         int rightBottomY,
                                         int firstEyeWidth);

    private void debug(final String text) {
        Log.i(ProcessBitmapTask.class.getSimpleName(), text);
    }

    private void analytics(final String text) {
        Log.i(ProcessBitmapTask.class.getSimpleName(), text);
    }

    private class UiStartNotifier implements Runnable {
        @Override
        public void run() {
            if (galleryCallback != null) {
                galleryCallback.nextProcess();
            }
        }
    }

    private class ResultPathNotifier implements Runnable {

        private final String path;

        ResultPathNotifier(final String path) {
            this.path = path;
        }

        @Override
        public void run() {
            // A null path leaves the label as it was.
            if (this.path != null) {
                photoModel.setLabel(path);
            }
            if (galleryCallback != null) {
                galleryCallback.endProcess();
            }
        }
    }

    static {
        // Both libraries load when the class is first initialized, and a load failure throws
        // UnsatisfiedLinkError, which leaves the class unusable.
        System.loadLibrary("native-lib");
        System.loadLibrary("opencv_java3");
    }
}
