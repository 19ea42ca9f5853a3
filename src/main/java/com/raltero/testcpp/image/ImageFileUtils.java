/*
 * Decodes a downsampled, upright thumbnail from a content Uri, and writes OpenCV images to files
 * that the media scanner is then told about. getThumbnail decodes twice. A bounds-only pass sizes
 * the image, and calculateSampleSize turns the size ratio into a power of two. A second stream is
 * then decoded with that sample size, and BitmapOrientation applies the EXIF rotation last.
 */
package com.raltero.testcpp.image;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;

public class ImageFileUtils {

    private static void scanMediaFile(String path, Context context) {
        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(path);
        scanFileIntent.setData(Uri.fromFile(file));
        context.sendBroadcast(scanFileIntent);
    }

    /**
     * Keeps the highest set bit of the floored ratio, so 3.0 gives 2 and 7.9 gives 4; ratios below
     * 1 give 0, which is raised to 1.
     */
    private static int calculateSampleSize(double dimension) {
        int power = (int) Math.floor(dimension);
        int sampleSize = Integer.highestOneBit(power);
        if (sampleSize == 0) {
            sampleSize = 1;
        }
        return sampleSize;
    }

    public static Bitmap getThumbnail(Uri uri, Context context) throws IOException {
        int THUMBNAIL_SIZE = 500;
        Log.i("ProcessBitmapTask", "getThumbnail");
        InputStream input = context.getContentResolver().openInputStream(uri);

        BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
        onlyBoundsOptions.inJustDecodeBounds = true;
        onlyBoundsOptions.inDither = true;//optional
        onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;//optional
        // Only outWidth and outHeight are filled, and the stream is used up, which is why it is
        // opened again below.
        BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
        if (input != null) {
            input.close();
        }

        // A -1 dimension means the header could not be decoded, so null is returned.
        if ((onlyBoundsOptions.outWidth == -1) || (onlyBoundsOptions.outHeight == -1)) {
            return null;
        }

        int originalSize = (onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth) ? onlyBoundsOptions.outHeight
                : onlyBoundsOptions.outWidth;

        // This is integer division: a 1200-pixel longest side gives 1200 / 500 = 2, and a
        // 999-pixel side gives 1.
        double ratio = (originalSize > THUMBNAIL_SIZE) ? (originalSize / THUMBNAIL_SIZE) : 1.0;

        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inSampleSize = calculateSampleSize(ratio);
        bitmapOptions.inDither = true; //optional
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        input = context.getContentResolver().openInputStream(uri);
        Bitmap bitmapToReturn = BitmapFactory.decodeStream(input, null, bitmapOptions);
        if (input != null) {
            input.close();
        }
        // The Uri's path is read as a file path for EXIF, and if that read fails the bitmap comes
        // back unrotated.
        return BitmapOrientation.rotateBitmap(uri.getPath(), bitmapToReturn);
    }

    public static void saveImage(Mat image, String outFileName, Context context) {
        Imgcodecs.imwrite(outFileName, image);
        scanMediaFile(outFileName, context);
    }
}
