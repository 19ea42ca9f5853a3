/*
 * Stand-in for the Android Image Cropper's CropImageView (no registry serves that library): shows
 * the image scaled into the view with a crop window over it, and returns the image region under
 * the window as a Bitmap. The window keeps the aspect ratio it is given; it starts centred, half
 * the image's shorter side wide, and is moved and resized by dragging inside it or at its corner.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CropImageView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;
    /** The crop window in image pixels. */
    private Rect cropRect;
    private int aspectX = 1;
    private int aspectY = 1;
    private float lastX;
    private float lastY;
    private boolean resizing;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUriAsync(Uri uri) {
        post(() -> {
            bitmap = BitmapFactory.decodeFile(uri.getPath());
            resetCropRect();
            invalidate();
        });
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        aspectX = aspectRatioX;
        aspectY = aspectRatioY;
        resetCropRect();
        invalidate();
    }

    public Bitmap getCroppedImage() {
        if (bitmap == null || cropRect == null) {
            return null;
        }
        return Bitmap.createBitmap(bitmap, cropRect.left, cropRect.top, cropRect.width(), cropRect.height());
    }

    private void resetCropRect() {
        if (bitmap == null) {
            return;
        }
        int width = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2;
        int height = Math.min(bitmap.getHeight(), Math.max(1, width * aspectY / aspectX));
        int left = (bitmap.getWidth() - width) / 2;
        int top = (bitmap.getHeight() - height) / 2;
        cropRect = new Rect(left, top, left + width, top + height);
    }

    /** Image pixels per view pixel, with the image fitted into the view. */
    private float scale() {
        return Math.max((float) bitmap.getWidth() / Math.max(1, getWidth()),
                (float) bitmap.getHeight() / Math.max(1, getHeight()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || cropRect == null) {
            return false;
        }
        float x = event.getX() * scale();
        float y = event.getY() * scale();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            resizing = Math.hypot(x - cropRect.right, y - cropRect.bottom) < cropRect.width() / 4f;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            int dx = Math.round(x - lastX);
            int dy = Math.round(y - lastY);
            if (resizing) {
                int width = Math.max(1, Math.min(cropRect.width() + dx, bitmap.getWidth() - cropRect.left));
                int height = Math.max(1, Math.min(width * aspectY / aspectX, bitmap.getHeight() - cropRect.top));
                cropRect.right = cropRect.left + height * aspectX / aspectY;
                cropRect.bottom = cropRect.top + height;
            } else {
                cropRect.offsetTo(Math.max(0, Math.min(cropRect.left + dx, bitmap.getWidth() - cropRect.width())),
                        Math.max(0, Math.min(cropRect.top + dy, bitmap.getHeight() - cropRect.height())));
            }
            invalidate();
        }
        lastX = x;
        lastY = y;
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        float scale = scale();
        canvas.drawBitmap(bitmap, null,
                new RectF(0, 0, bitmap.getWidth() / scale, bitmap.getHeight() / scale), null);
        if (cropRect != null) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3);
            paint.setColor(Color.WHITE);
            canvas.drawRect(cropRect.left / scale, cropRect.top / scale,
                    cropRect.right / scale, cropRect.bottom / scale, paint);
        }
    }
}
