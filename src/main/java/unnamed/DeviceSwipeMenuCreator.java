/*
 * Adds three equally wide, full-height items to each row's right menu, texts and colors taken
 * pairwise from two parallel arrays, so both arrays must keep the same length and order.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;

import com.welmera.smalllovely2.R;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;

/**
 * A tag row's right swipe menu: Edit, Camera, Delete, at menu positions 0, 1 and 2.
 */
public class DeviceSwipeMenuCreator implements SwipeMenuCreator {

    private static final int[] TEXTS = {R.string.edit, R.string.camera, R.string.delete};
    private static final int[] COLORS = {R.color.base_blue, R.color.black_999, R.color.black_333};
    private static final int ITEM_WIDTH_DP = 70;

    @Override
    public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
        Context context = rightMenu.getContext();
        // dp to pixels: at density 3.0, 70 gives 210; at 2.625, 183.75 is cut to 183.
        int width = (int) (ITEM_WIDTH_DP * context.getResources().getDisplayMetrics().density);
        // Item i lands at menu position i, the position numbers a menu click reports.
        for (int i = 0; i < TEXTS.length; i++) {
            rightMenu.addMenuItem(new SwipeMenuItem(context)
                    .setText(TEXTS[i])
                    .setTextColor(Color.WHITE)
                    .setBackgroundColorResource(COLORS[i])
                    .setWidth(width)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
}
