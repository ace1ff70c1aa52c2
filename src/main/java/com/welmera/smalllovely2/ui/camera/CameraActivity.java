/*
 * Runs a Camera2 preview on a texture view and takes JPEG photos, either from the center button or
 * when a TakePhotoReceiver broadcast names this screen's device mac. Opening runs from
 * openCameraWhenReady to openCamera, which picks a size, creates the ImageReader, checks three
 * permissions and opens the device; onOpened then creates a session, and onConfigured starts the
 * repeating preview. A capture moves through the focus and exposure states in
 * processCaptureResult, using captureState and the results that previewCallback delivers on the
 * camera thread. It ends in a still request whose JPEG reaches imageAvailableListener, is rotated
 * and saved by saveImage, and is shown as a thumbnail through uiHandler. Flash and camera switches
 * close and reopen the camera so that the new settings reach the next session.
 */
package com.welmera.smalllovely2.ui.camera;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ExifInterface;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaActionSound;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welmera.smalllovely2.R;
import com.welmera.smalllovely2.base.BaseBleActivity;
import com.welmera.smalllovely2.base.MyApp;
import com.xx.baselibrary.widget.AutoFitTextureView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.AsyncExecutor;
import unnamed.DebugLog;
import unnamed.ListPresenter;
import unnamed.ListView;
import unnamed.BasePresenter;
import unnamed.TakePhotoReceiver;

/**
 * Also receives the BLE events named in getEventNames through onBleEvent, which only tracks a
 * connected flag.
 */
public class CameraActivity extends BaseBleActivity implements ListView {
    private static final String TAG = CameraActivity.class.getSimpleName();
    @BindView(R.id.activity_camera_v)
    AutoFitTextureView mTextureView;
    @BindView(R.id.title_bar_left_btn)
    Button title_bar_left_btn;
    @BindView(R.id.title_bar_right_btn)
    Button title_bar_right_btn;
    @BindView(R.id.bottom_bar_left_btn)
    Button bottom_bar_left_btn;
    @BindView(R.id.bottom_bar_right_btn)
    ImageView bottom_bar_right_btn;
    @BindView(R.id.bottom_bar_center_btn)
    Button bottom_bar_center_btn;
    @BindView(R.id.title_bar_center_title)
    TextView title_bar_center_title;

    private boolean deviceConnected;
    /**
     * Mac from the launching intent's "mac" extra; only broadcasts that name this mac trigger a
     * capture.
     */
    private String deviceMac;
    private CameraManager cameraManager;
    private ImageReader imageReader;
    private HandlerThread cameraThread;

    /**
     * Handler on cameraThread. The device open, session creation and captures pass it so their
     * callbacks run off the UI thread. It is null before startCameraThread runs and after
     * stopCameraThread.
     */
    private Handler cameraHandler;
    private CameraDevice cameraDevice;
    private CameraCaptureSession captureSession;

    /**
     * The built repeating preview request. unlockFocus reuses it to restart the stream without the
     * one-shot triggers later set on previewRequestBuilder.
     */
    private CaptureRequest previewRequest;
    private Size previewSize;
    /**
     * Holds one of the STATE_ constants, which selects what processCaptureResult does with each
     * result from previewCallback.
     */
    private int captureState;
    /**
     * Shared by the preview, lock, precapture and unlock requests. A trigger set on it stays in
     * every later build until it is overwritten.
     */
    private CaptureRequest.Builder previewRequestBuilder;
    /**
     * Set in onOpened and cleared first in closeCamera. Captures are only started while it is
     * true, and closeCamera does nothing while it is false.
     */
    private boolean cameraOpened;
    /**
     * Display rotation read in openCamera; it decides which way round the aspect ratio is set.
     */
    int displayRotation;
    /**
     * The last saved photo, after rotation. The thumbnail shows it, and openGallery does nothing
     * until it exists.
     */
    Bitmap capturedBitmap;
    MediaActionSound shutterSound;
    private TakePhotoReceiver takePhotoReceiver;
    /**
     * Installed only when the texture has no surface yet. It ties the camera thread's lifetime to
     * the surface: the thread is started before opening and stopped after closing.
     */
    private TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            Log.d(TAG, "onSurfaceTextureAvailable:");
            startCameraThread();
            openCamera();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            Log.d(TAG, "onSurfaceTextureSizeChanged:");
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            Log.d(TAG, "onSurfaceTextureDestroyed:");
            closeCamera();
            stopCameraThread();
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };


    /**
     * Grows by one for each flash tap and is only read modulo 3: 0 is auto, 1 is torch, 2 is off.
     */
    public int flashMode = 0;
    /**
     * switchCamera toggles this between "0" and "1", and setupCameraOutputs only configures the
     * camera whose id equals it.
     */
    private String cameraId = "0";
    /**
     * Stays -1 until updateSensorOrientation first reads SENSOR_ORIENTATION for cameraId.
     */
    private Integer sensorOrientation = -1;


    /**
     * Completion callback for the still capture; it returns the session to the preview.
     */
    private CameraCaptureSession.CaptureCallback unlockFocusCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session,
                                       @NonNull CaptureRequest request,
                                       @NonNull TotalCaptureResult result) {
            Log.d(TAG, "onCaptureCompleted");
            unlockFocus();
        }
    };

    /**
     * Runs once for each JPEG the still request produces. acquireLatestImage takes only the newest
     * of the reader's two buffers, and the image is closed whichever branch runs, so the reader
     * keeps free buffers.
     */
    private ImageReader.OnImageAvailableListener imageAvailableListener = new ImageReader
            .OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            Log.d(TAG, "onImageAvailable: capture still image.");
            Image image = reader.acquireLatestImage();
            if (image != null && image.getFormat() == ImageFormat.JPEG) {
                Log.d(TAG, "onImageAvailable: image format is JPEG.");
                saveImage(image);
                refreshThumbnail();
            } else {
                Log.d(TAG, "onImageAvailable: image format isn't JPEG.");
            }
            if (image != null) {
                image.close();
            }
        }
    };
    /**
     * Created on the UI thread, so message 1, sent by refreshThumbnail from the camera thread,
     * updates the thumbnail view on the UI thread.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    bottom_bar_right_btn.setImageBitmap(capturedBitmap);
                    break;
                case 2:
                    AsyncExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * onOpened continues the opening sequence into createPreviewSession. On a disconnect or an
     * error the device is closed and the field is nulled, but cameraOpened is left unchanged, so
     * closeCamera still runs its cleanup later.
     */
    private CameraDevice.StateCallback cameraStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            Log.d(TAG, "onOpened: camera is openned.");
            cameraDevice = camera;
            cameraOpened = true;
            createPreviewSession();
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            Log.d(TAG, "onDisconnected: camera losed connection.");
            cameraDevice = camera;
            cameraDevice.close();
            cameraDevice = null;
        }


        @Override
        public void onError(CameraDevice camera, int error) {
            Log.d(TAG, "onError: camera-open error");
            cameraDevice = camera;
            cameraDevice.close();
            cameraDevice = null;
        }
    };
    /**
     * onConfigured stores the session and starts the repeating preview; if configuration fails,
     * captureSession ends up null.
     */
    private CameraCaptureSession.StateCallback sessionStateCallback =
            new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    Log.d(TAG, "onConfigured:create preview session successfully");
                    captureSession = session;
                    startPreview();
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    Log.d(TAG, "onConfigureFailed: preview session failed to init.");
                    captureSession = session;
                    captureSession = null;
                }
            };
    /**
     * Used for the repeating preview and for the one-shot lock, precapture and unlock requests.
     * Only onCaptureCompleted acts: it passes each result to processCaptureResult on the camera
     * thread.
     */
    private CameraCaptureSession.CaptureCallback previewCallback =
            new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureBufferLost(CameraCaptureSession session,
                                                CaptureRequest request, Surface target,
                                                long frameNumber) {
                    super.onCaptureBufferLost(session, request, target, frameNumber);
                }

                @Override
                public void onCaptureProgressed(CameraCaptureSession session,
                                                CaptureRequest request,
                                                CaptureResult partialResult) {
                    super.onCaptureProgressed(session, request, partialResult);
                }

                @Override
                public void onCaptureFailed(CameraCaptureSession session,
                                            CaptureRequest request,
                                            CaptureFailure failure) {
                    super.onCaptureFailed(session, request, failure);
                    failure.getReason();
                }

                @Override
                public void onCaptureSequenceAborted(CameraCaptureSession session,
                                                     int sequenceId) {
                    super.onCaptureSequenceAborted(session, sequenceId);
                }

                @Override
                public void onCaptureSequenceCompleted(CameraCaptureSession session,
                                                       int sequenceId,
                                                       long frameNumber) {
                    super.onCaptureSequenceCompleted(session, sequenceId, frameNumber);
                }

                @Override
                public void onCaptureStarted(CameraCaptureSession session,
                                             CaptureRequest request,
                                             long timestamp,
                                             long frameNumber) {
                    super.onCaptureStarted(session, request, timestamp, frameNumber);
                }

                @Override
                public void onCaptureCompleted(CameraCaptureSession session,
                                               CaptureRequest request,
                                               TotalCaptureResult result) {
                    super.onCaptureCompleted(session, request, result);
                    captureSession = session;
                    processCaptureResult(result);
                }
            };

    @Override
    public BasePresenter getPresenter() {
        return newPresenter();
    }

    /**
     * The receiver and the shutter sound are set up before the camera opens. MyApp.isCallBlocked
     * stays true while this screen exists and is cleared in onDestroy.
     */
    @Override
    public void initView() {
        initTakePhotoReceiver();
        initMediaSound();
        openCameraWhenReady();
        MyApp.isCallBlocked = true;
    }

    private void initMediaSound() {
        shutterSound = new MediaActionSound();
    }

    /**
     * shutterSound is created in initView, so this relies on initView having run.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (takePhotoReceiver != null) {
            takePhotoReceiver.unregister();
        }
        shutterSound.release();
        MyApp.isCallBlocked = false;
    }

    /**
     * Registers this screen as the app's current activity each time it comes to the front.
     */
    @Override
    public void onResume() {
        super.onResume();
        MyApp.getInstance().currentActivity = this;
    }

    // The camera is let go while the screen is in the background, and opened again on return.
    @Override
    public void onStop() {
        super.onStop();
        closeCamera();
    }

    /**
     * Pairs with onStop: openCameraWhenReady either opens the camera at once or waits for the
     * texture callback.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        openCameraWhenReady();
    }

    // A granted permission goes back through openCamera, which asks for the next missing one or
    // opens the camera.
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, which matches openCamera asking for one permission per
        // request.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCameraWhenReady();
        }
    }

    /**
     * Registered only once. The listener ignores broadcasts for other macs and any that arrive
     * while the camera is closed.
     */
    private void initTakePhotoReceiver() {
        if (takePhotoReceiver == null) {
            takePhotoReceiver = new TakePhotoReceiver();
            takePhotoReceiver.register(this, new TakePhotoReceiver.TakePhotoListener() {
                @Override
                public void onTakePhoto(String mac) {
                    if (mac.equals(deviceMac) && cameraOpened) {
                        startCapture();
                    }
                }
            });
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_camera;
    }

    public ListPresenter newPresenter() {
        return new ListPresenter();
    }


    @Override
    public void initData() {
        // This is null when the intent has no "mac" extra; then no broadcast mac can equal it.
        deviceMac = getIntent().getStringExtra("mac");
        DebugLog.logError(TAG, "mMac == " + deviceMac);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @BindView fields and wires the @OnClick handler below through
        // CameraActivity$$ViewBinder.
        ButterKnife.bind(this);
    }


    @OnClick({R.id.title_bar_left_btn, R.id.title_bar_right_btn, R.id.bottom_bar_left_btn, R.id
            .bottom_bar_right_btn, R.id.bottom_bar_center_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_bar_left_btn:
                // The new mode takes effect only in startPreview, which runs after the camera
                // opens and a session is configured. That is why the camera is closed and opened
                // again here.
                flashMode++;
                updateFlashIcon();
                closeCamera();
                openCameraWhenReady();
                break;
            case R.id.title_bar_right_btn:
                // switchCamera has already flipped cameraId, so this check sees the new camera:
                // the flash button is hidden for "1".
                switchCamera();
                if (cameraId.equals("1")) {
                    title_bar_left_btn.setVisibility(View.INVISIBLE);
                } else {
                    title_bar_left_btn.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.bottom_bar_left_btn:
                finish();
                break;
            case R.id.bottom_bar_right_btn:
                // openGallery returns at once until a photo has been saved on this screen.
                openGallery();
                break;
            case R.id.bottom_bar_center_btn:
                // A tap before onOpened, or after closeCamera, is only logged.
                if (cameraOpened) {
                    DebugLog.logError(TAG,"mIsCamOpen == true");
                    startCapture();
                }else {
                    DebugLog.logError(TAG,"mIsCamOpen == false");
                }
                break;
        }
    }

    /**
     * A capture always begins with the focus lock; processCaptureResult drives the rest of the
     * sequence from the results.
     */
    private void startCapture() {
        lockFocus();
    }

    /**
     * Sets STATE_WAITING_LOCK before sending the one-shot AF start trigger, so every result that
     * follows is judged against the lock state. Any exception, for example from a null session, is
     * printed and the capture is dropped.
     */
    private void lockFocus() {
        try {
            DebugLog.logError(TAG, "=== lockFocus ===");
            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER,
                    CameraMetadata.CONTROL_AF_TRIGGER_START);
            captureState = STATE_WAITING_LOCK;
            captureSession.capture(previewRequestBuilder.build(), previewCallback, cameraHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a separate still request that targets only the ImageReader, uses the same AF mode as
     * the preview, stops the repeating stream and drops requests in flight, then captures once.
     * The completion callback has a null handler, so it runs on the looper of the thread that
     * calls this, which is the camera thread when processCaptureResult calls it.
     */
    private void captureStillPicture() {
        try {
            uiHandler.sendEmptyMessage(2);
            CaptureRequest.Builder stillCaptureBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            stillCaptureBuilder.addTarget(imageReader.getSurface());
            stillCaptureBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                    CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            // The same flash setting as the preview's.
            setFlashMode(stillCaptureBuilder);
            captureSession.stopRepeating();
            captureSession.abortCaptures();
            captureSession.capture(stillCaptureBuilder.build(), unlockFocusCallback, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a one-shot AF cancel to release the focus lock, then sets STATE_PREVIEW so that
     * further results are ignored. It then restarts the repeating preview with previewRequest,
     * which was built before any trigger was set.
     */
    private void unlockFocus() {
        try {
            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER,
                    CameraMetadata.CONTROL_AF_TRIGGER_CANCEL);
            captureSession.capture(previewRequestBuilder.build(), previewCallback,
                    cameraHandler);
            captureState = STATE_PREVIEW;
            captureSession.setRepeatingRequest(previewRequest, previewCallback,
                    cameraHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called on the camera thread after saveImage; the message passes the thumbnail update to
     * uiHandler.
     */
    public void refreshThumbnail() {
        if (capturedBitmap != null) {
            uiHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Below API 19 only the pick action and the image MIME type are set; from API 19 the external
     * images URI is also set as the data.
     */
    public void openGallery() {
        if (capturedBitmap == null) {
            return;
        }
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT < 19) {
            intent.setAction(Intent.ACTION_PICK);
            intent.setType("image/*");
        } else {
            intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore
                    .Images.Media.EXTERNAL_CONTENT_URI);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        }
        startActivity(intent);
    }

    /**
     * Copies the JPEG bytes from the image's first plane and writes them to a timestamped file in
     * an iFind folder on external storage. It then decodes that file, rotates it by the difference
     * between the sensor orientation and the JPEG's EXIF orientation, and writes the rotated copy
     * under a fresh name. Finally it adds the copy to MediaStore and asks the media scanner to
     * index it. If the first write fails, nothing else is done.
     */
    private void saveImage(Image image) {
        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        byte[] bytes = new byte[buffer.capacity()];
        buffer.get(bytes);
        FileOutputStream output = null;
        File pictureDir = new File(Environment.getExternalStorageDirectory(), "iFind");
        if (!pictureDir.exists()) {
            // mkdir creates only the last folder, so the external storage root must already exist.
            pictureDir.mkdir();
        }
        String fileName = generateFileName() + ".jpg";
        File originalFile = new File(pictureDir, fileName);
        try {
            output = new FileOutputStream(originalFile);
            output.write(bytes, 0, bytes.length);
            output.flush();
            output.close();
        } catch (Exception e) {
            // Without the original file there is nothing to turn and save.
            e.printStackTrace();
            return;
        }
        String picturePath = originalFile.getAbsolutePath();
        try {
            Matrix matrix = new Matrix();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(picturePath, options);
            ExifInterface exif = new ExifInterface(picturePath);
            int orientation = exif
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_NORMAL);
            int degreeTemp = getJpegOrientation(bytes);
            if (sensorOrientation < 0) {
                updateSensorOrientation();
                DebugLog.logError(TAG,"mSensorOrientation =000= "+sensorOrientation);
            }else {
                updateSensorOrientation();
                DebugLog.logError(TAG,"mSensorOrientation =111= "+sensorOrientation);
            }
            // Adding 360 keeps the result non-negative before the modulo. Example: a sensor at 90
            // with EXIF orientation 6 (90) gives 0; the same sensor with orientation 1 (0) gives
            // 90.
            int degree = (sensorOrientation - degreeTemp + 360) % 360;
            DebugLog.logError(TAG,"degreeTemp == "+degreeTemp+" degree == "+degree);
            matrix.postRotate(degree);
            // filter true smooths the rotated pixels. capturedBitmap is the value that
            // refreshThumbnail and openGallery check.
            capturedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (originalFile.exists()) {
                originalFile.delete();
            }
            fileName = generateFileName() + ".jpg";
            File rotateFile = new File(pictureDir, fileName);
            FileOutputStream fos = new FileOutputStream(rotateFile);
            capturedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            picturePath = rotateFile.getAbsolutePath();
            MediaStore.Images.Media.insertImage(getContentResolver(), picturePath, fileName, null);
            MediaStore.Images.Media.insertImage(getContentResolver(), BitmapFactory.decodeFile(originalFile.getAbsolutePath()), originalFile.getName(), null);
            // The scan broadcast asks the media scanner to index the rotated file by its path.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(rotateFile);
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks the JPEG marker segments to the EXIF block in APP1, reads its byte order and first
     * directory, and turns the orientation tag into degrees: values 1, 3, 6 and 8 give 0, 180, 90
     * and 270. Null input, a bad length or offset, an unknown byte order, no EXIF block or any
     * other orientation value all give 0.
     */
    private int getJpegOrientation(byte[] jpeg) {
        int offset = 0;
        int length = 0;
        if (jpeg == null) {
            DebugLog.logError(TAG,"jpeg == null ");
            return 0;
        }
        int MARKER = 0xFF;
        int MARKER_APP1 = 0xE1;
        int MARKER_SOI = 0xD8;

        offset = 0;
        // Each pass needs a marker byte at offset and more than three bytes left. The loop also
        // stops on EOI or SOS, or once the EXIF block is found.
        while (offset + 3 < jpeg.length && (jpeg[offset++] & 0xFF) == MARKER) {
            int marker = jpeg[offset] & 0xFF;

            // Check if the marker is a padding.
            if (marker == MARKER) {
                continue;
            }
            offset++;

            // Check if the marker is SOI or TEM.
            if (marker == MARKER_SOI || marker == 0x01) {
                continue;
            }
            // Check if the marker is EOI or SOS.
            if (marker == 0xD9 || marker == 0xDA) {
                break;
            }
            // Get the length and check if it is reasonable.
            length = readBytes(jpeg, offset, 2, false);
            // The segment length includes its own two bytes, so offset + length is the end of the
            // segment. Example: a length of 16 at offset 4 puts the next marker at 20.
            if (length < 2 || offset + length > jpeg.length) {
                DebugLog.logError(TAG,"Invalid length");
                return 0;
            }

            // Break if the marker is EXIF in APP1.
            if (marker == MARKER_APP1 && length >= 8
                    && readBytes(jpeg, offset + 2, 4, false) == 0x45786966
                    && readBytes(jpeg, offset + 6, 2, false) == 0) {
                // Skipping the 8 bytes of length field and EXIF header leaves offset on the TIFF
                // header and length on the bytes left in the segment.
                offset += 8;
                length -= 8;
                break;
            }

            // Skip other markers.
            offset += length;
            length = 0;
        }

        // length is still 0 here when no EXIF block was found, so the method falls through to
        // return 0.
        if (length > 8) {

            // Identify the byte order.
            int tag = readBytes(jpeg, offset, 4, false);
            boolean littleEndian;
            if (tag == 0x49492A00) {
                littleEndian = true;
            } else if (tag == 0x4D4D002A) {
                littleEndian = false;
            } else {
                DebugLog.logError(TAG,"Invalid byte order");
                return 0;
            }
            // Get the offset and check if it is reasonable.
            int count = readBytes(jpeg, offset + 4, 4, littleEndian) + 2;
            if (count < 10 || count > length) {
                DebugLog.logError(TAG,"Invalid offset");
                return 0;
            }
            offset += count;
            length -= count;
            // Get the tag count.
            count = readBytes(jpeg, offset - 2, 2, littleEndian);
            // Each directory entry is 12 bytes long: the tag is in its first two bytes and, for
            // orientation, the short value starts eight bytes in.
            while (count-- > 0 && length >= 12) {
                // Get the tag and check if it is orientation.
                tag = readBytes(jpeg, offset, 2, littleEndian);
                if (tag == 0x0112) {
                    int orientation = readBytes(jpeg, offset + 8, 2, littleEndian);
                    switch (orientation) {
                        case 1:
                            return 0;
                        case 3:
                            return 180;
                        case 6:
                            return 90;
                        case 8:
                            return 270;
                    }
                    DebugLog.logError(TAG,"Unsupported orientation");
                    return 0;
                }
                offset += 12;
                length -= 12;
            }
        }

        return 0;
    }

    /**
     * Reads length bytes, at most 4, as one number. For little endian it starts at the last byte
     * and walks backwards, so the most significant byte still goes in first. Example: bytes 01 02
     * read as 0x0102 big endian and as 0x0201 little endian.
     */
    private static int readBytes(byte[] buffer, int offset, int length, boolean littleEndian) {
        int sign = 1;
        int value = 0;
        if (littleEndian) {
            offset += length - 1;
            sign = -1;
        }

        while (length-- > 0) {
            value = (value << 8) | (buffer[offset] & 0xFF);
            offset += sign;
        }
        return value;
    }

    /**
     * On failure the previous value is kept, so it stays -1 if it was never read.
     */
    private void updateSensorOrientation() {
        try {
            sensorOrientation = cameraManager.getCameraCharacteristics(cameraId)
                    .get(CameraCharacteristics.SENSOR_ORIENTATION);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Names are unique unless two saves fall in the same millisecond.
     */
    private String generateFileName() {
        long currentTimeMillis = System.currentTimeMillis();
        return "iFind_" + currentTimeMillis;
    }

    /**
     * Closes the session, then the device, then the reader, and nulls each one so the next open
     * rebuilds them. Because cameraOpened is cleared first, a second call does nothing.
     */
    private void closeCamera() {
        try {
            if (cameraOpened) {
                cameraOpened = false;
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
                Log.d(TAG, "closeCamera:");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * quitSafely lets the camera callbacks already queued run before join waits for the thread to
     * end. The fields are only cleared if join is not interrupted.
     */
    private void stopCameraThread() {
        if (cameraThread != null) {
            cameraThread.quitSafely();
            try {
                cameraThread.join();
                cameraThread = null;
                cameraHandler = null;
                Log.d(TAG, "stopCameraThread:");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * If the texture already has a surface, the camera opens now. Otherwise
     * onSurfaceTextureAvailable opens it later, after starting the camera thread.
     */
    private void openCameraWhenReady() {
        if (mTextureView.isAvailable()) {
            openCamera();
        } else {
            mTextureView.setSurfaceTextureListener(surfaceTextureListener);
        }
    }

    /**
     * Creates the thread and its handler when there is none; a thread that is still alive is
     * reused.
     */
    private void startCameraThread() {
        if (cameraThread == null) {
            Log.d(TAG, "initCameraThread: init camera thread ");
            cameraThread = new HandlerThread("CameraThread");
            cameraThread.start();
            cameraHandler = new Handler(cameraThread.getLooper());
        } else if (cameraThread.isAlive()) {
            Log.d(TAG, "initCameraThread: camera thread is alive.");
        } else {
            Log.d(TAG, "initCameraThread: camera thread isn't null , and start it now.");
            cameraThread.start();
        }
    }

    /**
     * Sets up the outputs, then checks the camera, write storage and read storage permissions in
     * that order, using request codes 1, 2 and 3, and returns after each request.
     * onRequestPermissionsResult calls back into this method, so each grant moves on to the next
     * check. With all three granted it sizes and transforms the view and opens the device, and
     * cameraStateCallback continues from there.
     */
    private void openCamera() {
        setupCameraOutputs();
        Log.d(TAG, "openCamera: check camera permission");
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    1);
            return;
        }
        Log.d(TAG, "openCamera: check write_external permission");
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    2);
            return;
        }
        Log.d(TAG, "openCamera: check read_external permission");
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    3);
            return;
        }
        Log.d(TAG, "openCamera:all permissions has checked.");
        try {
            displayRotation = getWindowManager().getDefaultDisplay().getOrientation();
            // For 90 and 270 rotations the view ratio uses the preview size as given; for 0 and
            // 180 its width and height are swapped.
            if (displayRotation != Surface.ROTATION_0 && displayRotation != Surface.ROTATION_180) {
                mTextureView.setAspectRatio(previewSize.getWidth(), previewSize.getHeight());
            } else {
                mTextureView.setAspectRatio(previewSize.getHeight(), previewSize.getWidth());
            }

            Log.d(TAG, "displayRotation == " + displayRotation);
            configureTransform(mTextureView.getWidth(), mTextureView.getHeight());
            cameraManager.openCamera(cameraId, cameraStateCallback, cameraHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For 90 and 270 rotations it maps the view onto the buffer rectangle with width and height
     * swapped, scales the result to cover the view, and rotates by 90 * (rotation - 2):
     * ROTATION_90 (1) gives -90 and ROTATION_270 (3) gives 90. ROTATION_180 only turns the image
     * by 180 degrees, and ROTATION_0 keeps the identity matrix.
     */
    private void configureTransform(int viewWidth, int viewHeight) {
        if (null == mTextureView || null == previewSize) {
            return;
        }
        int rotation = this.getWindowManager().getDefaultDisplay().getRotation();
        Matrix matrix = new Matrix();
        RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
        RectF bufferRect = new RectF(0, 0, previewSize.getHeight(), previewSize.getWidth());
        float centerX = viewRect.centerX();
        float centerY = viewRect.centerY();
        if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation) {
            DebugLog.logError(TAG,"rotation == ROTATION_90 || ROTATION_270");
            bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
            matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
            // Example: a 1080x1920 view with a 1920x1080 preview gives max(1920/1080, 1080/1920),
            // about 1.78.
            float scale = Math.max((float) viewHeight / previewSize.getHeight(),
                    (float) viewWidth / previewSize.getWidth());
            matrix.postScale(scale, scale, centerX, centerY);
            matrix.postRotate(90 * (rotation - 2) % 360, centerX, centerY);
        } else if (Surface.ROTATION_180 == rotation) {
            DebugLog.logError(TAG,"rotation == ROTATION_180");
            matrix.postRotate(180, centerX, centerY);
        } else {
            DebugLog.logError(TAG,"rotation == "+rotation);
        }
        mTextureView.setTransform(matrix);
    }

    /**
     * Uses the selected camera, if it reports a lens facing, then returns.
     */
    private void setupCameraOutputs() {
        cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            String[] cameras = cameraManager.getCameraIdList();
            for (String cameraId : cameras) {
                CameraCharacteristics cameraCharacteristics = cameraManager
                        .getCameraCharacteristics(cameraId);
                Integer lensFacing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
                // Cameras with no reported lens facing, or with another id, are skipped; the loop
                // ends early only on the matching id.
                if (lensFacing == null || !cameraId.equals(this.cameraId)) {
                    continue;
                }
                StreamConfigurationMap streamMap = cameraCharacteristics.get(
                        CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                // Starts from the largest JPEG size by area, then switches to the first listed
                // size that matches one of three fixed width and height pairs. The same size is
                // used for both the preview buffer and the still capture.
                previewSize = Collections.max(Arrays.asList(streamMap.getOutputSizes(ImageFormat.JPEG)), new SizeComparator());
                List<Size> sizes = Arrays.asList(streamMap.getOutputSizes(ImageFormat.JPEG));
                for (int i = 0; i < sizes.size(); i++) {
                    if ((sizes.get(i).getHeight() == 1836 && sizes.get(i).getWidth() == 3246)
                            || (sizes.get(i).getHeight() == 1080 && sizes.get(i).getWidth() == 1920)
                            || (sizes.get(i).getHeight() == 720 && sizes.get(i).getWidth() == 1080)
                            ) {
                        previewSize = sizes.get(i);
                        break;
                    }
                }

                createImageReader(previewSize);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Holds at most two JPEG images at once. If cameraHandler is null, the listener runs on the
     * calling thread's looper.
     */
    private void createImageReader(Size size) {
        imageReader = ImageReader.newInstance(size.getWidth(),
                size.getHeight(), ImageFormat.JPEG, 2);
        imageReader.setOnImageAvailableListener(imageAvailableListener,
                cameraHandler);
    }

    /**
     * The session is given both the preview surface and the reader's surface up front, because a
     * capture can only target surfaces the session was configured with. The preview request itself
     * targets only the texture.
     */
    private void createPreviewSession() {
        try {
            SurfaceTexture surfaceTexture = mTextureView.getSurfaceTexture();
            assert surfaceTexture != null;
            // The preview buffer has the camera's chosen size, which configureTransform maps onto
            // the view.
            surfaceTexture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            Surface surface = new Surface(surfaceTexture);
            previewRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            previewRequestBuilder.addTarget(surface);
            cameraDevice.createCaptureSession(Arrays.asList(surface, imageReader.getSurface()),
                    sessionStateCallback, cameraHandler);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "createCameraPreviewSession: error occured when creating capture session.");
        }
    }

    /**
     * Capture states for processCaptureResult. The numbers are not in flow order.
     */
    private static final int STATE_PREVIEW = 1;
    private static final int STATE_WAITING_LOCK = 2;
    private static final int STATE_WAITING_NON_PRECAPTURE = 5;
    private static final int STATE_WAITING_PRECAPTURE = 4;
    /**
     * Set just before captureStillPicture, so that later results fall through every case in
     * processCaptureResult.
     */
    private static final int STATE_PICTURE_TAKEN = 3;

    /**
     * Continuous-picture AF and the current flash mode are set on the builder before
     * previewRequest is built. The repeating stream and the later one-shot requests from this
     * builder therefore share them.
     */
    private void startPreview() {
        try {
            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                    CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            setFlashMode(previewRequestBuilder);
            captureState = STATE_PREVIEW;
            previewRequest = previewRequestBuilder.build();
            captureSession.setRepeatingRequest(previewRequest,
                    previewCallback, cameraHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Torch and off set FLASH_MODE only, leaving the AE mode from the request's template.
     */
    private void setFlashMode(CaptureRequest.Builder builder) {
        // Example: after four flash taps flashMode is 4, and 4 % 3 is 1, so the torch mode is set.
        if (flashMode % 3 == 0) {
            builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest
                    .CONTROL_AE_MODE_ON_AUTO_FLASH);
        } else if (flashMode % 3 == 1) {                     //FlashOn
            builder.set(CaptureRequest.FLASH_MODE,
                    CaptureRequest.FLASH_MODE_TORCH);
        } else if (flashMode % 3 == 2) {                     //FlashOff
            builder.set(CaptureRequest.FLASH_MODE,
                    CaptureRequest.FLASH_MODE_OFF);
        }
    }

    /**
     * Moves the capture sequence on by one result at a time. WAITING_LOCK waits for AF to lock or
     * report no state, then shoots if AE has converged and otherwise starts precapture.
     * WAITING_PRECAPTURE waits for AE to enter precapture or need flash. WAITING_NON_PRECAPTURE
     * shoots once AE has left precapture.
     */
    private void processCaptureResult(TotalCaptureResult result) {
        switch (captureState) {
            case STATE_PREVIEW: {
                // We have nothing to do when the camera preview is working normally.
                break;
            }
            case STATE_WAITING_LOCK: {
                Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
                DebugLog.logError(TAG,"CONTROL_AF_STATE == "+ afState);
                // With no AF state reported, the still is taken at once.
                if (afState == null) {
                    DebugLog.logError(TAG,"mState == STATE_WAITING_LOCK 111");
                    captureStillPicture();
                } else if (CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED == afState ||
                        CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED == afState ||
                        CaptureResult.CONTROL_AF_STATE_INACTIVE == afState) {
                    Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                    DebugLog.logError(TAG,"CONTROL_AE_STATE == "+aeState);
                    if (aeState == null ||
                            aeState == CaptureResult.CONTROL_AE_STATE_CONVERGED) {
                        captureState = STATE_PICTURE_TAKEN;
                        DebugLog.logError(TAG,"mState == STATE_WAITING_LOCK 222");
                        captureStillPicture();
                    } else {
                        DebugLog.logError(TAG,"mState == STATE_WAITING_LOCK 333");
                        runPrecapture();
                    }
                }else {
                    DebugLog.logError(TAG,"mState == STATE_WAITING_LOCK 555");
                }
                break;
            }
            case STATE_WAITING_PRECAPTURE: {
                DebugLog.logError(TAG,"mState == STATE_WAITING_PRECAPTURE");
                Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                if (aeState == null ||
                        aeState == CaptureResult.CONTROL_AE_STATE_PRECAPTURE ||
                        aeState == CaptureRequest.CONTROL_AE_STATE_FLASH_REQUIRED) {
                    captureState = STATE_WAITING_NON_PRECAPTURE;
                }
                break;
            }
            case STATE_WAITING_NON_PRECAPTURE: {
                DebugLog.logError(TAG,"mState == STATE_WAITING_NON_PRECAPTURE");
                Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                if (aeState == null || aeState != CaptureResult.CONTROL_AE_STATE_PRECAPTURE) {
                    captureState = STATE_PICTURE_TAKEN;
                    captureStillPicture();
                }
                break;
            }
        }
    }


    /**
     * Sets WAITING_PRECAPTURE before sending the one-shot AE precapture trigger, so the results
     * that follow are read against that state.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void runPrecapture() {
        try {
            previewRequestBuilder.set(
                    CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
                    CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START);
            captureState = STATE_WAITING_PRECAPTURE;
            captureSession.capture(
                    previewRequestBuilder.build(),
                    previewCallback,
                    cameraHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles between ids "0" and "1". Any other id is left alone, and the camera is then not
     * reopened. The reopen picks up the new id in setupCameraOutputs.
     */
    private void switchCamera() {
        if (cameraId.equals("1")) {
            cameraId = "0";
            closeCamera();
            openCameraWhenReady();
        } else if (cameraId.equals("0")) {
            cameraId = "1";
            closeCamera();
            openCameraWhenReady();
        }
    }

    /**
     * Picks the icon for flashMode % 3, in the same order as setFlashMode.
     */
    public void updateFlashIcon() {
        if (flashMode % 3 == 0) {                //Auto
            title_bar_left_btn.setBackgroundResource(R.drawable.flash_auto);
        } else if (flashMode % 3 == 1) {         //FlashLight
            title_bar_left_btn.setBackgroundResource(R.drawable.flash_on);
        } else if (flashMode % 3 == 2) {
            title_bar_left_btn.setBackgroundResource(R.drawable.flash_off);
        }
    }

    /**
     * Only a disconnect or a connect error clears the flag, and only device_connected sets it.
     * "com.connected" is subscribed in getEventNames but changes nothing here.
     */
    @Override
    public void onBleEvent(String what, Object msg) {
        if ("com.disconnected".equals(what)
                || "com.connecterror".equals(what)) {
            deviceConnected = false;
        } else if ("com.device_connected".equals(what)) {
            deviceConnected = true;
        }
    }

    @Override
    public String[] getEventNames() {
        return new String[]{"com.connected",
                "com.connecterror",
                "com.disconnected",
                "com.device_connected"};
    }

    /**
     * Orders sizes by pixel area; Collections.max uses it to pick the largest JPEG size.
     */
    static class SizeComparator implements Comparator<Size> {
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public int compare(Size size, Size t1) {
            return compareSizesByArea(size, t1);
        }

        /**
         * Example: 4000x3000 (12,000,000) against 1920x1080 (2,073,600) gives 1.
         */
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public int compareSizesByArea(Size lhs, Size rhs) {
            // We cast here to ensure the multiplications won't overflow
            return Long.signum((long) lhs.getWidth() * lhs.getHeight()
                    - (long) rhs.getWidth() * rhs.getHeight());
        }

    }

    /**
     * Lookup from display rotation constants to degrees, filled once in the static block below.
     */
    private static final SparseIntArray ORIENTATIONS = new SparseIntArray();

    static
    {
        ORIENTATIONS.append(Surface.ROTATION_0, 90);
        ORIENTATIONS.append(Surface.ROTATION_90, 0);
        ORIENTATIONS.append(Surface.ROTATION_180, 270);
        ORIENTATIONS.append(Surface.ROTATION_270, 180);
    }
}
