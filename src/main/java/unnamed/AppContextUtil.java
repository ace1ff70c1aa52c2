/*
 * Gets views, strings, drawables and colors through the one application Context held in
 * App.INSTANCE, so code outside an Activity can reach resources. Every helper goes through
 * getAppContext, so each one needs that instance to be set before it is called.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import com.xx.blelibrary.Base.App;

public class AppContextUtil {

    public static Context getAppContext()
    {
        return App.INSTANCE;
    }

    public static View inflateView(int layoutId) {
        // With a null parent, the inflated root gets no layout params from a container, and the
        // caller has to attach it.
        return LayoutInflater.from(getAppContext()).inflate(layoutId, null);
    }

    public static Resources getResources() {
        return getAppContext().getResources();
    }

    public static String getStringRes(int resId) {
        return getResources().getString(resId);
    }

    public static Drawable getDrawableRes(int resId) {
        return getResources().getDrawable(resId);
    }

    public static int getColorRes(int resId) {
        return getResources().getColor(resId);
    }

}
