/*
 * Converts dp to pixels and reads the screen width in pixels from the display metrics.
 */
package unnamed;

import android.content.Context;

public class ScreenUtil {

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds: 10 dp at density 2.75 is 27.5, which gives 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth() {
        return AppContextUtil.getResources().getDisplayMetrics().widthPixels;
    }
}
