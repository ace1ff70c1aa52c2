/*
 * Formats the current moment in the default time zone and locale, on a 24-hour clock.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    /**
     * The current time as shown for a lost tag, for example "2026-12-16 06:14:45".
     */
    public static String getCurrentTime() {
        // A new formatter is made per call, so no SimpleDateFormat instance is shared between
        // callers or threads.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }
}
