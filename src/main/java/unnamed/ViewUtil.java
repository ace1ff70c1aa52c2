/*
 * Puts a drawable resource left of a TextView's text and passes 0 for top, right and bottom, which
 * clears any drawables there.
 */
package unnamed;

import android.widget.TextView;

public class ViewUtil {

    /**
     * Shows the drawable at its own size left of the text.
     */
    public static void setDrawable(TextView textView, int drawableId) {
        textView.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
    }
}
