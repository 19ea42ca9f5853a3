/*
 * Opens one camera, shows its preview on a texture view and, on the capture button, queues the
 * client's shot count of still requests into an ImageReader; each arriving frame's grey plane is
 * copied into a CapturedPhoto. Control runs onResume, openCamera, onOpened, startPreview, then
 * onConfigured, with every camera and reader callback posted to the main-looper handler, so the
 * fields are only touched on the main thread. When the shot count is reached, openGallery closes
 * the camera, hands a copy of the photos and the orientation on, and finishes.
 */
package com.raltero.testcpp.ui.camera;

import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.bvgsoftwaregroup.eyetracker.R;
import com.raltero.testcpp.App;
import com.raltero.testcpp.core.model.CapturedPhoto;
import com.raltero.testcpp.image.OrientationUtils;
import com.raltero.testcpp.prefs.AppPreferences;
import com.raltero.testcpp.ui.customView.AutoFitTextureView;
import com.raltero.testcpp.ui.gallery.GalleryActivity;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Previews the chosen camera and takes the session's number of shots as one burst; each frame's
 * grey plane becomes a photo, and the photos go to the gallery for processing.
 */
public class Camera2Activity extends AppCompatActivity implements TextureView.SurfaceTextureListener {

    private static final String TAG = "Camera2Activity";

    private CameraHelper cameraHelper;
    private AutoFitTextureView textureView;
    private Button rotateView;
    private CameraDevice cameraDevice;
    private CameraCaptureSession captureSession;
    private ImageReader imageReader;
    private Surface previewSurface;
    private Size photoSize;
    /**
     * Degrees the photos are turned: it starts at the sensor orientation, is stepped by the rotate
     * button, and is then sent to the gallery.
     */
    private int orientation;
    /**
     * Number of frames a burst takes, read from the current client session in onCreate; it also
     * sizes the reader's queue.
     */
    private int shots;
    /**
     * Collected frames: once the list is non-empty it blocks a second burst, and reaching shots
     * opens the gallery.
     */
    private final List<CapturedPhoto> photos = new ArrayList<>();
    /**
     * Main-looper handler passed to every camera callback.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        OrientationUtils.lockPortraitIfPhone(this);
        cameraHelper = new CameraHelper(this);
        shots = App.getDataStore().getClient().getShotCount();
        textureView = findViewById(R.id.texture);
        rotateView = findViewById(R.id.rotate_view);
        rotateView.setOnClickListener(v -> {
            // Turns the photos by another 90 degrees when the camera reports them the wrong way.
            orientation = cameraHelper.nextRotation(orientation);
            rotateView.setText(getString(R.string.rotation, orientation));
        });
        findViewById(R.id.capture_view).setOnClickListener(v -> captureBurst());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a pause the texture may already exist, so the camera is opened at once; otherwise
        // opening waits for onSurfaceTextureAvailable.
        if (textureView.isAvailable()) {
            openCamera(textureView.getSurfaceTexture());
        } else {
            textureView.setSurfaceTextureListener(this);
        }
    }

    @Override
    protected void onPause() {
        // Releases the camera before the activity leaves the foreground.
        closeCamera();
        super.onPause();
    }

    private void openCamera(SurfaceTexture texture) {
        CameraManager manager = (CameraManager) getSystemService(CAMERA_SERVICE);
        try {
            String[] ids = manager.getCameraIdList();
            // with exactly two cameras the second one is used, otherwise the first
            String cameraId = ids[ids.length == 2 ? 1 : 0];
            CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            // Sizes come from the YUV_420_888 outputs, the same format the reader uses.
            Size[] sizes = CameraHelper.filterSizes(map.getOutputSizes(ImageFormat.YUV_420_888));
            int index = AppPreferences.getPhotoSize(this);
            // A saved index past the end falls back to the first size, e.g. index 2 with two sizes
            // picks sizes[0].
            photoSize = sizes[index < sizes.length ? index : 0];
            Integer sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            // No reported sensor orientation counts as 0 degrees.
            orientation = sensorOrientation != null ? sensorOrientation : 0;
            rotateView.setText(getString(R.string.rotation, orientation));

            textureView.setAspectRatio(photoSize.getHeight(), photoSize.getWidth());
            texture.setDefaultBufferSize(photoSize.getWidth(), photoSize.getHeight());
            previewSurface = new Surface(texture);
            // The reader may hold shots + 2 images; onFrame closes each one right after copying
            // its plane.
            imageReader = ImageReader.newInstance(photoSize.getWidth(), photoSize.getHeight(),
                    ImageFormat.YUV_420_888, shots + 2);
            // acquireNextImage can return null, which onFrame ignores.
            imageReader.setOnImageAvailableListener(reader -> onFrame(reader.acquireNextImage()), handler);
            manager.openCamera(cameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(@NonNull CameraDevice camera) {
                    // Stored before startPreview, which uses it.
                    cameraDevice = camera;
                    startPreview();
                }

                @Override
                public void onDisconnected(@NonNull CameraDevice camera) {
                    // Closed and dropped, so closeCamera does not close it again.
                    camera.close();
                    cameraDevice = null;
                }

                @Override
                public void onError(@NonNull CameraDevice camera, int error) {
                    Log.e(TAG, "camera error " + error);
                    camera.close();
                    cameraDevice = null;
                }
            }, handler);
        } catch (CameraAccessException | SecurityException e) {
            Log.e(TAG, "openCamera", e);
        }
    }

    private void startPreview() {
        try {
            // Both surfaces must be in the session: the preview repeats on one, and the burst's
            // requests target the reader's.
            cameraDevice.createCaptureSession(Arrays.asList(previewSurface, imageReader.getSurface()),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(@NonNull CameraCaptureSession session) {
                            captureSession = session;
                            try {
                                CaptureRequest.Builder builder =
                                        cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                                // Only the preview is targeted, so the reader receives frames from
                                // captureBurst's requests alone.
                                builder.addTarget(previewSurface);
                                session.setRepeatingRequest(builder.build(), null, handler);
                            } catch (CameraAccessException e) {
                                Log.e(TAG, "preview", e);
                            }
                        }

                        @Override
                        public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                            Log.e(TAG, "onConfigureFailed");
                        }
                    }, handler);
        } catch (CameraAccessException e) {
            Log.e(TAG, "startPreview", e);
        }
    }

    private void captureBurst() {
        // Does nothing before the session is configured, or once a burst has delivered its first
        // frame, so repeated taps start no second burst.
        if (captureSession == null || !photos.isEmpty()) {
            return;
        }
        try {
            CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            builder.addTarget(imageReader.getSurface());
            // The shots are queued back to back, one request each, so the frames follow at the
            // camera's own rate.
            CaptureRequest request = builder.build();
            for (int i = 0; i < shots; i++) {
                captureSession.capture(request, null, handler);
            }
        } catch (CameraAccessException e) {
            Log.e(TAG, "captureBurst", e);
        }
    }

    /**
     * Keeps the frame's grey (Y) plane, row by row without the row padding; the photo's time is
     * the frame's in milliseconds.
     */
    void onFrame(Image image) {
        if (image == null) {
            return;
        }
        // Frames beyond shots are still closed but not kept.
        if (photos.size() < shots) {
            int width = image.getWidth();
            int height = image.getHeight();
            Image.Plane plane = image.getPlanes()[0];
            ByteBuffer buffer = plane.getBuffer();
            // Packed output of width * height bytes, one per pixel, with the padding dropped.
            byte[] grey = new byte[width * height];
            for (int row = 0; row < height; row++) {
                for (int column = 0; column < width; column++) {
                    // The source offset is row * rowStride + column * pixelStride; with width 800,
                    // rowStride 816 and pixelStride 1, row 2 column 3 reads byte 1635 and writes
                    // index 1603.
                    grey[row * width + column] = buffer.get(row * plane.getRowStride() + column * plane.getPixelStride());
                }
            }
            // Timestamps are in nanoseconds, so 1_040_000_000 becomes 1040 ms.
            photos.add(new CapturedPhoto(grey, image.getTimestamp() / 1_000_000, width, height));
        }
        // Closing returns the buffer to the reader, whose queue is limited to shots + 2 images.
        image.close();
        if (photos.size() == shots) {
            openGallery();
        }
    }

    private void openGallery() {
        // The camera is released before leaving; the later call from onPause then finds every
        // field null and does nothing.
        closeCamera();
        // A copy is stored, so the data store's list is independent of this activity's.
        App.getDataStore().setPhotos(new ArrayList<>(photos));
        Intent intent = new Intent(this, GalleryActivity.class);
        // Passed under camera_orientation; the camera test expects 270 here for a sensor at 270
        // degrees.
        intent.putExtra("camera_orientation", orientation);
        startActivity(intent);
        finish();
    }

    private void closeCamera() {
        // Session first, then device, then reader; each is nulled so repeated calls are harmless.
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
        openCamera(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
        // Returning true lets the view release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {
    }
}
