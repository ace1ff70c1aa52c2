/*
 * Shows short toasts through one reused Toast, so a new message replaces the text of the current
 * toast instead of stacking another. The resource-id overload looks up the string and delegates to
 * the string version.
 */
package unnamed;

import android.widget.Toast;

public class ToastUtil {
    protected static Toast toast;
    private static long lastShownTime;
    private static long currentTime;
    private static String lastMessage;

    /**
     * 提示语
     */
    public static void show(String message) {
        if (toast==null) {
            toast = Toast.makeText(AppContextUtil.getAppContext(), message, Toast.LENGTH_SHORT);
            toast.show();
            lastShownTime = System.currentTimeMillis();
        }else {
            currentTime = System.currentTimeMillis();
            // The first call never sets lastMessage. So show("A") twice in a row takes the replace
            // branch the second time; only then is "A" remembered, and a third show("A") simply
            // reshows the toast.
            if (message.equals(lastMessage)) {
                if (currentTime - lastShownTime > 0) {
                    toast.show();
                }
            } else {
                lastMessage = message;
                toast.setText(message);
                toast.show();
            }
        }
        lastShownTime = currentTime;
    }
    /**
     * 提示语-id
     */
    public static void show(int resId){
        show(AppContextUtil.getStringRes(resId));
    }
}
