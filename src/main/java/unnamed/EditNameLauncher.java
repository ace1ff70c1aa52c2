/*
 * Starts EditNameActivity with the tag's current name under "editDeviceName" and its MAC under
 * "mac".
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.welmera.smalllovely2.ui.editname.EditNameActivity;

public class EditNameLauncher {

    /**
     * Opens the rename screen prefilled with the tag's current name.
     */
    public static void start(Context context, String name, String mac) {
        context.startActivity(new Intent(context, EditNameActivity.class)
                .putExtra("editDeviceName", name)
                .putExtra("mac", mac));
    }
}
