/*
 * Robolectric tests for the tag detail screen, which is opened with the tag's address in a "mac"
 * extra and offers alarm-mode check boxes, a picture chooser and a name editor. Each test stores a
 * tag with storeTag, opens the screen through open, clicks views, and then checks DeviceStore, the
 * bytes last written to the shadow GATT, and whether the screen finishes. The picture test runs
 * the image selector's list and camera activities by hand and passes their results back with
 * receiveResult, so the detail screen gets them as it would from the system. The BaseService built
 * in setUp is the one that connect talks to.
 */
package com.welmera.smalllovely2.ui.deviceinfo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.welmera.smalllovely2.AppTestCase;
import com.welmera.smalllovely2.R;
import com.welmera.smalllovely2.base.MyApp;
import com.welmera.smalllovely2.dialog.SelectSetting;
import com.welmera.smalllovely2.ui.device.DeviceActivity;
import com.welmera.smalllovely2.ui.editname.EditNameActivity;
import com.xx.blelibrary.BaseService;
import com.yuyh.library.imgsel.ui.ISCameraActivity;
import com.yuyh.library.imgsel.ui.ISListActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import unnamed.DeviceStore;

public class DeviceInfoActivityTest extends AppTestCase {

    /**
     * Built fresh for every test; connect(service, MAC) uses it to give the open screen a
     * connected GATT.
     */
    private BaseService service;

    @Before
    public void setUp() {
        // Bluetooth is switched on before the service is built, so the service starts with the
        // adapter already enabled.
        bluetoothOn();
        service = Robolectric.buildService(BaseService.class).create().get();
    }

    /**
     * setup() runs create, start and resume, so the views already hold the stored tag's name and
     * alarm mode when a test begins.
     */
    private static DeviceInfoActivity open(String mac) {
        Intent intent = new Intent(MyApp.getInstance(), DeviceInfoActivity.class).putExtra("mac", mac);
        return Robolectric.buildActivity(DeviceInfoActivity.class, intent).setup().get();
    }

    /**
     * The ids checkBox1 to checkBox3 are the alarm-mode choices; the box is read through its
     * checked state only.
     */
    private static boolean checked(Activity activity, int box) {
        return ((CheckBox) activity.findViewById(box)).isChecked();
    }

    @Test
    public void changedAlarmModeIsStoredAndSentToAConnectedTag() throws Exception {
        // The third argument is the stored alarm mode. The tests show this mapping: "1" checks
        // checkBox3, "2" checks checkBox2, and checking checkBox1 saves "0".
        storeTag(MAC, "Keys", "1");
        DeviceInfoActivity activity = open(MAC);
        // The tag is connected after the screen opens, so the save below finds a GATT to write to.
        BluetoothGatt gatt = connect(service, MAC);
        assertEquals("Keys", ((TextView) activity.findViewById(R.id.manager_name)).getText().toString());
        assertTrue(checked(activity, R.id.checkBox3));
        assertFalse(checked(activity, R.id.checkBox1));

        // Far alarm.
        click(activity.findViewById(R.id.checkBox1));
        // Saving with checkBox1 stores "0". Because the tag is connected, it also writes A7 01,
        // the same pair that BaseServiceTest expects when a tag stored with "0" connects.
        click(activity.findViewById(R.id.title_save));

        assertEquals("0", DeviceStore.getAlarmMode(MAC));
        assertArrayEquals(new byte[]{(byte) 0xA7, 0x01}, shadowOf(gatt).getLatestWrittenBytes());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void changedAlarmModeOfATagNotConnectedIsDropped() throws Exception {
        storeTag(MAC, "Keys", "2");
        DeviceInfoActivity activity = open(MAC);
        assertTrue(checked(activity, R.id.checkBox2));

        // The boxes form a single choice: checking checkBox3 clears checkBox2.
        click(activity.findViewById(R.id.checkBox3));
        assertTrue(checked(activity, R.id.checkBox3));
        assertFalse(checked(activity, R.id.checkBox2));
        click(activity.findViewById(R.id.title_save));

        // With no connection, save still closes the screen but the stored mode stays "2", so the
        // new choice is dropped.
        assertEquals("2", DeviceStore.getAlarmMode(MAC));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pictureNeedsCameraAndStoragePermissions() {
        storeTag(MAC, "Keys", "1");
        DeviceInfoActivity activity = open(MAC);

        // Before the permissions are granted, tapping the head only asks for all three permissions
        // and shows no chooser dialog.
        click(activity.findViewById(R.id.edit_head));

        assertNull(ShadowDialog.getLatestDialog());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, request.requestedPermissions);
    }

    /** Whether the image view shows the picture at the path, once Glide has loaded it. */
    private static boolean shows(ImageView view, String path) throws Exception {
        Drawable drawable = view.getDrawable();
        // Glide can show the loaded image as layer 1 of a cross-fade TransitionDrawable, so that
        // layer is unwrapped. The path is then compared with the "model" field of the view's tag.
        if (drawable instanceof TransitionDrawable) {
            drawable = ((TransitionDrawable) drawable).getDrawable(1);
        }
        return drawable instanceof GlideDrawable && path.equals(getField(view.getTag(), "model"));
    }

    /**
     * When the permissions are granted, tapping the head opens SelectSetting. Picking R.id.picture
     * or R.id.camera must also dismiss the dialog.
     */
    private static void pickFromSelectSetting(Activity activity, int choice) {
        click(activity.findViewById(R.id.edit_head));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SelectSetting);
        click(dialog.findViewById(choice));
        assertFalse(dialog.isShowing());
    }

    /**
     * The list selector returns a string list under "result" and the camera returns a single
     * string. The first entry is the path the screen stores as the tag's URL.
     */
    private static String cropped(Intent result, boolean list) {
        return list ? result.getStringArrayListExtra("result").get(0) : result.getStringExtra("result");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pictureFromGalleryOrCameraIsCroppedStoredAndShown() throws Exception {
        // All three permissions are granted up front, so tapping the head opens the chooser
        // instead of a permission request.
        shadowOf(MyApp.getInstance()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // One 400×300 PNG in the public Pictures folder gives the gallery exactly one image, which
        // the count of 1 below confirms.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(pictures, "tag.png"))) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        storeTag(MAC, "Keys", "1");
        // The device list is built first so the test can check that its row also shows the new
        // picture.
        DeviceActivity list = Robolectric.buildActivity(DeviceActivity.class).setup().get();
        DeviceInfoActivity activity = open(MAC);
        ImageView head = (ImageView) activity.findViewById(R.id.edit_head);

        // Gallery: the list shows the image, a tap picks it.
        pickFromSelectSetting(activity, R.id.picture);
        ShadowActivity.IntentForResult listRequest = shadowOf(activity).getNextStartedActivityForResult();
        // The gallery is started with request code 23 and the camera with 24.
        assertEquals(23, listRequest.requestCode);
        ISListActivity picker = Robolectric.buildActivity(ISListActivity.class, listRequest.intent).setup().get();
        // The picker's grid is the first child of its content view.
        GridView images = (GridView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(1, images.getAdapter().getCount());
        images.performItemClick(images.getAdapter().getView(0, null, images), 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The picker's result is handed back to the detail screen, which then crops and stores it.
        shadowOf(activity).receiveResult(listRequest.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        String path = cropped(shadowOf(picker).getResultIntent(), true);
        assertEquals(path, DeviceStore.getDevice(MAC).getUrl());
        // The 400×300 source comes back 200×200, so the crop output is a fixed 200-pixel square
        // whatever the source size.
        Bitmap picked = BitmapFactory.decodeFile(path);
        assertEquals(200, picked.getWidth());
        assertEquals(200, picked.getHeight());
        // Glide loads on other threads, so the test waits until both the head and the list row
        // show the file.
        waitUntil(() -> shows(head, path));
        ImageView row = (ImageView) list.findViewById(R.id.iv_device);
        waitUntil(() -> shows(row, path));

        // Camera: the system camera's photo comes back the same way.
        pickFromSelectSetting(activity, R.id.camera);
        ShadowActivity.IntentForResult cameraRequest = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(24, cameraRequest.requestCode);
        ISCameraActivity camera = Robolectric.buildActivity(ISCameraActivity.class, cameraRequest.intent).setup().get();
        // ISCameraActivity starts the system capture intent itself; the test answers it with a
        // 160×120 bitmap under "data".
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888)));
        shadowOf(activity).receiveResult(cameraRequest.intent, Activity.RESULT_OK, shadowOf(camera).getResultIntent());

        String photo = cropped(shadowOf(camera).getResultIntent(), false);
        // The photo is saved to a file of its own, separate from the gallery pick, and it replaces
        // that pick as the stored URL.
        assertNotEquals(path, photo);
        assertEquals(photo, DeviceStore.getDevice(MAC).getUrl());
        assertEquals(200, BitmapFactory.decodeFile(photo).getWidth());
        waitUntil(() -> shows(head, photo));
    }

    @Test
    public void nameIsEditedWithinSixteenCharacters() throws Exception {
        storeTag(MAC, "Keys", "1");
        DeviceInfoActivity activity = open(MAC);

        // Tapping the name row starts EditNameActivity; the test reuses that intent to build the
        // editor.
        click(activity.findViewById(R.id.ll_edit_name));
        Intent edit = shadowOf(activity).getNextStartedActivity();
        EditNameActivity editor = Robolectric.buildActivity(EditNameActivity.class, edit).setup().get();
        MaterialEditText field = (MaterialEditText) editor.findViewById(R.id.materialEditText);
        assertEquals("Keys", field.getText().toString());

        // An empty name shows the no_edit error, and save does not close the editor.
        field.setText("");
        assertEquals(editor.getString(R.string.no_edit), field.getError().toString());
        click(editor.findViewById(R.id.title_save));
        // Seventeen characters is one more than the limit of sixteen. The edit_10 error appears,
        // and the name in the store stays "Keys".
        field.setText("12345678901234567");
        assertEquals(editor.getString(R.string.edit_10), field.getError().toString());
        click(editor.findViewById(R.id.title_save));
        assertFalse(editor.isFinishing());
        assertEquals("Keys", DeviceStore.getDeviceName(MAC));

        field.setText("Car keys");
        click(editor.findViewById(R.id.title_save));
        assertTrue(editor.isFinishing());
        assertEquals("Car keys", DeviceStore.getDeviceName(MAC));
        // The detail screen updates its title asynchronously after the editor saves.
        waitUntil(() -> "Car keys".equals(((TextView) activity.findViewById(R.id.manager_name)).getText().toString()));

        // Here "editDeviceName" carries "Car keys", the name already stored. Save closes the
        // editor at once, even though nothing was changed.
        EditNameActivity unchanged = Robolectric.buildActivity(EditNameActivity.class,
                new Intent(edit).putExtra("editDeviceName", "Car keys")).setup().get();
        click(unchanged.findViewById(R.id.title_save));
        assertTrue(unchanged.isFinishing());
    }
}
