/*
 * Turns a bitmap upright according to the EXIF orientation tag of its image file.
 * readExifOrientation reads the tag through reflection and falls back to the normal orientation
 * when any reflective step fails. rotateBitmap maps the tag to a Matrix of rotations and mirrors,
 * then copies the pixels through it. When a different bitmap is returned, the input has been
 * recycled, so callers must use only the returned object.
 */
package com.raltero.testcpp.image;

import static android.media.ExifInterface.ORIENTATION_FLIP_HORIZONTAL;
import static android.media.ExifInterface.ORIENTATION_FLIP_VERTICAL;
import static android.media.ExifInterface.ORIENTATION_NORMAL;
import static android.media.ExifInterface.ORIENTATION_ROTATE_180;
import static android.media.ExifInterface.ORIENTATION_ROTATE_270;
import static android.media.ExifInterface.ORIENTATION_ROTATE_90;
import static android.media.ExifInterface.ORIENTATION_TRANSPOSE;
import static android.media.ExifInterface.ORIENTATION_TRANSVERSE;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BitmapOrientation {
    // Reads the EXIF orientation tag of the file through reflection.
    private static int readExifOrientation(String filePath) throws IOException {
        // Stays normal on any caught failure below, so the image is then left untransformed.
        int orientation = ORIENTATION_NORMAL;
        try {
            Class<?> exifClass = Class.forName("android.media.ExifInterface");

            Constructor<?> exifConstructor = exifClass.getConstructor(String.class);
            Object exifInstance = exifConstructor.newInstance(filePath);
            Method getAttributeInt = exifClass.getMethod("getAttributeInt", String.class, int.class);

            Field tagOrientationField = exifClass.getField("TAG_ORIENTATION");
            String tagOrientation = (String) tagOrientationField.get(null);

            orientation = (Integer) getAttributeInt.invoke(exifInstance, tagOrientation,
                    ORIENTATION_NORMAL);
        } catch (ClassNotFoundException | SecurityException | NoSuchMethodException
                | IllegalArgumentException | InstantiationException | IllegalAccessException
                | InvocationTargetException | NoSuchFieldException e) {
            // Failures are only logged, including ExifInterface constructor errors that arrive
            // wrapped in InvocationTargetException.
            e.printStackTrace();
        }
        return orientation;
    }

    public static Bitmap rotateBitmap(String filePath, Bitmap bitmap) {
        try {
            int orientation = readExifOrientation(filePath);
            // The same object comes back here, so no copy is made for images already upright.
            if (orientation == ORIENTATION_NORMAL) {
                return bitmap;
            }
            Matrix matrix = new Matrix();
            switch (orientation) {
                case ORIENTATION_FLIP_HORIZONTAL:
                    matrix.setScale(-1, 1);
                    break;
                case ORIENTATION_ROTATE_180:
                    matrix.setRotate(180);
                    break;
                case ORIENTATION_FLIP_VERTICAL:
                    // A 180-degree turn negates both axes, and the following x mirror undoes the
                    // horizontal part, leaving only a vertical flip.
                    matrix.setRotate(180);
                    matrix.postScale(-1, 1);
                    break;
                case ORIENTATION_TRANSPOSE:
                    // Rotating 90 degrees and then mirroring x gives the transpose case, because
                    // postScale applies the mirror after the rotation.
                    matrix.setRotate(90);
                    matrix.postScale(-1, 1);
                    break;
                case ORIENTATION_ROTATE_90:
                    matrix.setRotate(90);
                    break;
                case ORIENTATION_TRANSVERSE:
                    // A turn of -90 degrees is the same as a turn of 270 degrees.
                    matrix.setRotate(-90);
                    matrix.postScale(-1, 1);
                    break;
                case ORIENTATION_ROTATE_270:
                    matrix.setRotate(-90);
                    break;
                // Any other value, such as an undefined tag, leaves the bitmap as it is.
                default:
                    return bitmap;
            }

            try {
                // createBitmap sizes the output from the matrix, so the 90-degree cases swap width
                // and height, and the true flag enables filtering.
                Bitmap bmRotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                // The source is recycled only after the copy exists, so a failed copy still leaves
                // a valid bitmap to return.
                bitmap.recycle();
                return bmRotated;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                return bitmap;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return bitmap;
        }
    }
}
