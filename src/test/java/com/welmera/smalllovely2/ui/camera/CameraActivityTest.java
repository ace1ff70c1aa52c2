/*
 * Drives the camera screen under Robolectric, with the test playing the hardware. setUp registers
 * a back and a front camera, and open hands the screen its preview surface and waits for the
 * preview request. The two shadows record single capture requests and hand out the JPEG the test
 * queues. cameraDelivers walks a photo through the screen's own callbacks in a fixed order:
 * preview result, image available, focus unlock. jpeg and tiff build the bytes, and savedSize
 * reads back the stored file. State passes through static shadow fields and reflective reads of
 * the screen's private fields, so the tests depend on those field names.
 */
package com.welmera.smalllovely2.ui.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.media.Image;
import android.media.ImageReader;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;

import com.welmera.smalllovely2.AppTestCase;
import com.welmera.smalllovely2.R;
import com.welmera.smalllovely2.base.MyApp;
import com.xx.blelibrary.BaseService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.shadows.TotalCaptureResultBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * The remote camera screen on Robolectric's camera; the test plays the camera hardware's part:
 * its preview surface, its focus results and the JPEG it delivers.
 */
@Config(shadows = {CameraActivityTest.JpegImageReader.class, CameraActivityTest.CameraSession.class})
public class CameraActivityTest extends AppTestCase {

    /** The image the camera delivers next to the screen's JPEG reader. */
    @Implements(ImageReader.class)
    public static class JpegImageReader extends ShadowImageReader {
        /**
         * Static so that the test can set it without reaching the shadow instance; it holds one
         * image at a time.
         */
        static Image next;

        @Implementation
        protected Image acquireLatestImage() {
            // The image is cleared as it is handed out, so each queued image is delivered at most
            // once and a second acquire returns null.
            Image image = next;
            next = null;
            return image;
        }
    }

    /** The camera's capture session: it takes the screen's single requests, which the test answers. */
    @Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl", isInAndroidSdk = false)
    public static class CameraSession extends ShadowCameraCaptureSessionImpl {
        /**
         * Only the latest single request and callback are kept; each capture call overwrites the
         * previous pair, so the test must read them right after the step that sends one.
         */
        static CaptureRequest lastRequest;
        static CameraCaptureSession.CaptureCallback lastCallback;

        @Implementation
        protected int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
            lastRequest = request;
            lastCallback = callback;
            // Returns a fixed sequence number; none of the tests read it.
            return 1;
        }

        /**
         * These do nothing, so the screen can stop the preview and abort captures before a still
         * shot without the shadow acting on the session.
         */
        @Implementation
        protected void stopRepeating() {
        }

        @Implementation
        protected void abortCaptures() {
        }
    }

    /** A JPEG as camera2 hands it over: the whole file in one plane. */
    static class JpegImage extends Image {
        /**
         * The bytes of a whole JPEG file; the sizes the tests check come from decoding these
         * bytes, not from getWidth and getHeight, which report zero.
         */
        private final byte[] jpeg;

        JpegImage(byte[] jpeg) {
            this.jpeg = jpeg;
        }

        @Override
        public int getFormat() {
            return ImageFormat.JPEG;
        }

        @Override
        public int getWidth() {
            return 0;
        }

        @Override
        public int getHeight() {
            return 0;
        }

        @Override
        public long getTimestamp() {
            return 0;
        }

        @Override
        public int getTransform() {
            return 0;
        }

        @Override
        public int getScalingMode() {
            return 0;
        }

        @Override
        public Plane[] getPlanes() {
            // Each call builds a fresh plane whose buffer wraps the array at position 0, so
            // repeated reads start from the first byte again.
            return new Plane[]{new Plane() {
                @Override
                public int getRowStride() {
                    return 0;
                }

                @Override
                public int getPixelStride() {
                    return 0;
                }

                @Override
                public ByteBuffer getBuffer() {
                    return ByteBuffer.wrap(jpeg);
                }
            }};
        }

        @Override
        public void close() {
        }
    }

    // Both cameras report this orientation, which is why a photo without Exif turns from 40x20 to
    // 20x40.
    private static final int SENSOR_ORIENTATION = 90;

    @Before
    public void setUp() {
        // Camera "0" faces back with one JPEG size of 1920x1080, and camera "1" faces front with
        // 1280x720. The switching test tells them apart by the reader width.
        CameraManager cameras = (CameraManager) MyApp.getInstance().getSystemService(Context.CAMERA_SERVICE);
        for (String id : new String[]{"0", "1"}) {
            CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
            ShadowCameraCharacteristics shadow = shadowOf(characteristics);
            shadow.set(CameraCharacteristics.LENS_FACING, "0".equals(id)
                    ? CameraCharacteristics.LENS_FACING_BACK : CameraCharacteristics.LENS_FACING_FRONT);
            shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, SENSOR_ORIENTATION);
            shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                    .addOutputSize(0x21 /* the HAL format of JPEG streams */, "0".equals(id) ? new Size(1920, 1080) : new Size(1280, 720)).build());
            shadowOf(cameras).addCamera(id, characteristics);
        }
    }

    private static void grantPermissions() {
        // Granting all three up front lets open skip the permission requests and go straight to
        // opening the camera.
        shadowOf(MyApp.getInstance()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Opens the screen and gives it its preview surface, as the window does once it is drawn. */
    private static ActivityController<CameraActivity> open(String mac) throws Exception {
        // setup runs create, start and resume. The mac extra is null for tests that need no tag.
        ActivityController<CameraActivity> screen = Robolectric.buildActivity(CameraActivity.class,
                new Intent().putExtra("mac", mac)).setup();
        CameraActivity activity = screen.get();
        TextureView preview = (TextureView) activity.findViewById(R.id.activity_camera_v);
        // The surface is supplied by hand and reported as 1080x1920, because nothing is drawn
        // under Robolectric.
        SurfaceTexture surface = new SurfaceTexture(0);
        preview.setSurfaceTexture(surface);
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 1080, 1920);
        // A non-null previewRequest shows that the device is open and the preview session has been
        // configured.
        waitUntil(() -> getField(activity, "previewRequest") != null);
        return screen;
    }

    private static CaptureRequest preview(CameraActivity activity) throws Exception {
        return (CaptureRequest) getField(activity, "previewRequest");
    }

    @Test
    public void withoutPermissionsTheCameraIsAskedForAndOpensOnceAllAreGranted() throws Exception {
        // No permissions are granted here and no mac extra is passed.
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        TextureView preview = (TextureView) activity.findViewById(R.id.activity_camera_v);
        SurfaceTexture surface = new SurfaceTexture(0);
        preview.setSurfaceTexture(surface);
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 1080, 1920);

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        // Until the last grant arrives the camera stays closed, even though the surface is already
        // available.
        assertEquals(Boolean.FALSE, getField(activity, "cameraOpened"));

        // A grant asks for the next permission, and the last one opens the camera.
        int[] granted = {PackageManager.PERMISSION_GRANTED};
        shadowOf(MyApp.getInstance()).grantPermissions(Manifest.permission.CAMERA);
        // The request codes 1 and 2 are passed in the order the screen asked; the shadow grant
        // comes first so the screen's own permission check also succeeds.
        activity.onRequestPermissionsResult(1, request.requestedPermissions, granted);
        request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        grantPermissions();
        activity.onRequestPermissionsResult(2, request.requestedPermissions, granted);
        waitUntil(() -> (Boolean) getField(activity, "cameraOpened"));
    }

    @Test
    public void flashCyclesAutoOnOffAndSwitchingFlipsCamerasHidingFlashOnTheFront() throws Exception {
        grantPermissions();
        CameraActivity activity = open(null).get();
        View flash = activity.findViewById(R.id.title_bar_left_btn);
        // A fresh screen starts in auto-flash.
        assertEquals(CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH, (int) preview(activity).get(CaptureRequest.CONTROL_AE_MODE));

        int[] icons = {R.drawable.flash_on, R.drawable.flash_off, R.drawable.flash_auto};
        Integer[] modes = {CaptureRequest.FLASH_MODE_TORCH, CaptureRequest.FLASH_MODE_OFF, null};
        // Each click closes the current device and reopens it, so the loop waits for a new preview
        // request before the next click. The icons go on, off, auto; auto has no fixed FLASH_MODE
        // to check, hence the null.
        for (int i = 0; i < 3; i++) {
            CaptureRequest before = preview(activity);
            Object device = getField(activity, "cameraDevice");
            click(flash);
            // The device is read before the click, because the click replaces the cameraDevice
            // field.
            assertEquals(true, getField(Shadow.extract(device), "closed"));
            assertEquals(icons[i], shadowOf(flash.getBackground()).getCreatedFromResId());
            waitUntil(() -> preview(activity) != before);
            if (modes[i] != null) {
                assertEquals(modes[i], preview(activity).get(CaptureRequest.FLASH_MODE));
            }
        }

        click(activity.findViewById(R.id.title_bar_right_btn));
        assertEquals("1", getField(activity, "cameraId"));
        // INVISIBLE rather than GONE, so the flash button keeps its place in the title bar.
        assertEquals(View.INVISIBLE, flash.getVisibility());
        // The new reader takes the front camera's only JPEG size from setUp.
        assertEquals(1280, ((ImageReader) getField(activity, "imageReader")).getWidth());
        click(activity.findViewById(R.id.title_bar_right_btn));
        assertEquals("0", getField(activity, "cameraId"));
        assertEquals(View.VISIBLE, flash.getVisibility());
    }

    @Test
    public void theCameraIsLetGoInTheBackgroundAndTakenBackOnReturn() throws Exception {
        grantPermissions();
        ActivityController<CameraActivity> screen = open(null);
        Object device = getField(screen.get(), "cameraDevice");
        // Stopping must release the device; restart and resume must open a new one without the
        // surface being handed over again.
        screen.pause().stop();
        assertEquals(true, getField(Shadow.extract(device), "closed"));
        screen.restart().resume();
        waitUntil(() -> (Boolean) getField(screen.get(), "cameraOpened"));
    }

    private static TotalCaptureResult exposure(int aeState) {
        // Focus is always reported locked, so only the exposure state decides the next step.
        return TotalCaptureResultBuilder.newBuilder()
                .set(CaptureResult.CONTROL_AF_STATE, CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED)
                .set(CaptureResult.CONTROL_AE_STATE, aeState).build();
    }

    @Test
    public void inDimLightThePhotoWaitsForExposureAndKeepsTheFlashOff() throws Exception {
        grantPermissions();
        CameraActivity activity = open(null).get();
        // Two clicks move the flash from auto through on to off, following the icon cycle in the
        // flash test.
        for (int i = 0; i < 2; i++) {
            CaptureRequest before = preview(activity);
            click(activity.findViewById(R.id.title_bar_left_btn));
            waitUntil(() -> preview(activity) != before);
        }
        click(activity.findViewById(R.id.bottom_bar_center_btn));
        CameraCaptureSession session = (CameraCaptureSession) getField(activity, "captureSession");
        CameraCaptureSession.CaptureCallback previews = (CameraCaptureSession.CaptureCallback) getField(activity, "previewCallback");

        // While exposure is still searching, the preview result makes the screen send a metering
        // request, which CameraSession records.
        previews.onCaptureCompleted(session, preview(activity), exposure(CaptureResult.CONTROL_AE_STATE_SEARCHING));
        // The camera answers the exposure metering request it was sent.
        CameraSession.lastCallback.onCaptureCompleted(session, CameraSession.lastRequest, exposure(CaptureResult.CONTROL_AE_STATE_PRECAPTURE));
        // After the metering answer the screen sits in state 5 until a preview result reports
        // convergence.
        assertEquals(5, getField(activity, "captureState"));
        previews.onCaptureCompleted(session, preview(activity), exposure(CaptureResult.CONTROL_AE_STATE_CONVERGED));

        // Convergence moves the screen to state 3 and sends the still request; with the flash off,
        // that request carries FLASH_MODE_OFF and is not in auto-flash exposure.
        assertEquals(3, getField(activity, "captureState"));
        assertEquals(Integer.valueOf(CaptureRequest.FLASH_MODE_OFF), CameraSession.lastRequest.get(CaptureRequest.FLASH_MODE));
        assertNotEquals(Integer.valueOf(CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH), CameraSession.lastRequest.get(CaptureRequest.CONTROL_AE_MODE));
    }

    /** A JPEG of 40x20 pixels, with an Exif block holding the orientation tag when one is given. */
    private static byte[] jpeg(byte[] exif) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 90 gives a plain JPEG of 40x20 that starts with the two-byte SOI marker.
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        byte[] plain = out.toByteArray();
        if (exif == null) {
            return plain;
        }
        ByteArrayOutputStream withExif = new ByteArrayOutputStream();
        // The APP1 segment must sit right after SOI, so the first two bytes are copied, the
        // segment is inserted, and the rest follows unchanged.
        withExif.write(plain, 0, 2);
        // The length field counts its own 2 bytes, the 6 bytes of the Exif header and the block. A
        // 26-byte block from tiff gives 34.
        int length = exif.length + 8;
        withExif.write(new byte[]{(byte) 0xFF, (byte) 0xE1, (byte) (length >> 8), (byte) length, 'E', 'x', 'i', 'f', 0, 0}, 0, 10);
        withExif.write(exif, 0, exif.length);
        withExif.write(plain, 2, plain.length - 2);
        return withExif.toByteArray();
    }

    /** A TIFF block with one IFD entry: orientation (0x0112), SHORT, count 1, the given value. */
    private static byte[] tiff(boolean littleEndian, int orientation) {
        if (littleEndian) {
            // Both arrays are 26 bytes long and differ only in byte order.
            return new byte[]{'I', 'I', 0x2A, 0, 8, 0, 0, 0, 1, 0, 0x12, 0x01, 3, 0, 1, 0, 0, 0, (byte) orientation, 0, 0, 0, 0, 0, 0, 0};
        }
        return new byte[]{'M', 'M', 0, 0x2A, 0, 0, 0, 8, 0, 1, 0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, (byte) orientation, 0, 0, 0, 0, 0, 0};
    }

    /** Plays the camera through one photo: focus locks, exposure is ready, the JPEG arrives. */
    private static void cameraDelivers(CameraActivity activity, byte[] jpeg) throws Exception {
        // State 2 is where a shutter click or a tag press leaves the screen. Reporting locked
        // focus with converged exposure takes it straight to state 3, with no metering round.
        assertEquals(2, getField(activity, "captureState"));
        CameraCaptureSession session = (CameraCaptureSession) getField(activity, "captureSession");
        ((CameraCaptureSession.CaptureCallback) getField(activity, "previewCallback")).onCaptureCompleted(session, preview(activity),
                TotalCaptureResultBuilder.newBuilder()
                        .set(CaptureResult.CONTROL_AF_STATE, CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED)
                        .set(CaptureResult.CONTROL_AE_STATE, CaptureResult.CONTROL_AE_STATE_CONVERGED).build());
        assertEquals(3, getField(activity, "captureState"));
        // The image must be queued before onImageAvailable, because the listener reads it from
        // acquireLatestImage.
        JpegImageReader.next = new JpegImage(jpeg);
        ((ImageReader.OnImageAvailableListener) getField(activity, "imageAvailableListener"))
                .onImageAvailable((ImageReader) getField(activity, "imageReader"));
        ((CameraCaptureSession.CaptureCallback) getField(activity, "unlockFocusCallback")).onCaptureCompleted(session, preview(activity),
                TotalCaptureResultBuilder.newBuilder().build());
        assertEquals(1, getField(activity, "captureState"));
        // Idling runs the work the screen posted to the main thread, so the file and the thumbnail
        // are in place before the test checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The size of the photo last saved under iFind/. */
    private static String savedSize() {
        // The last name in sorted order is taken as the newest photo, so this relies on saved file
        // names sorting in the order they were written.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "iFind").listFiles();
        Arrays.sort(saved);
        Bitmap photo = BitmapFactory.decodeFile(saved[saved.length - 1].getPath());
        return photo.getWidth() + "x" + photo.getHeight();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photosFromTheShutterOrTheTagAreTurnedUprightSavedAndShown() throws Exception {
        grantPermissions();
        bluetoothOn();
        BaseService service = Robolectric.buildService(BaseService.class).create().get();
        storeTag(MAC, "Keys", "1");
        CameraActivity activity = open(MAC).get();
        android.bluetooth.BluetoothGatt gatt = connect(service, MAC);
        ImageView thumbnail = (ImageView) activity.findViewById(R.id.bottom_bar_right_btn);

        // The gallery opens only once there is a photo.
        click(thumbnail);
        // Without a photo the thumbnail click starts nothing; after the first save it starts an
        // ACTION_PICK intent.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // No Exif: the sensor's 90 degrees turn the 40x20 picture to 20x40.
        click(activity.findViewById(R.id.bottom_bar_center_btn));
        cameraDelivers(activity, jpeg(null));
        assertEquals("20x40", savedSize());
        Bitmap shown = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
        // The thumbnail shows the rotated bitmap, 20 wide like the saved file.
        assertEquals(20, shown.getWidth());

        // The tag's button takes the same photo; Exif 90 degrees (6), little-endian, leaves 0.
        tagNotifies(gatt, 0xA9, 0x01);
        cameraDelivers(activity, jpeg(tiff(true, 6)));
        assertEquals("40x20", savedSize());

        // Big-endian Exif 180 degrees (3): 90 - 180 turns by 270.
        click(activity.findViewById(R.id.bottom_bar_center_btn));
        cameraDelivers(activity, jpeg(tiff(false, 3)));
        assertEquals("20x40", savedSize());

        // A malformed Exif block counts as none.
        byte[] bad = tiff(true, 6);
        // Changing the byte-order mark makes the block unreadable, so only the sensor's 90 degrees
        // apply and the result is again 20x40.
        bad[0] = 'X';
        click(activity.findViewById(R.id.bottom_bar_center_btn));
        cameraDelivers(activity, jpeg(bad));
        assertEquals("20x40", savedSize());

        click(thumbnail);
        assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void callAlarmsWaitWhileTheCameraIsOpen() throws Exception {
        grantPermissions();
        bluetoothOn();
        BaseService service = Robolectric.buildService(BaseService.class).create().get();
        storeTag(MAC, "Keys", "1");
        ActivityController<CameraActivity> camera = Robolectric.buildActivity(CameraActivity.class,
                new Intent().putExtra("mac", MAC)).setup();
        android.bluetooth.BluetoothGatt gatt = connect(service, MAC);
        // Merely opening the camera screen for a connected tag sets the block.
        assertTrue(MyApp.isCallBlocked);

        tagNotifies(gatt, 0xA1, 0x01);
        // The tag's call notification while the block is set shows no dialog.
        assertNull(ShadowDialog.getLatestDialog());

        camera.pause().stop().destroy();
        // Destroying the screen clears the block.
        assertFalse(MyApp.isCallBlocked);
    }
}
