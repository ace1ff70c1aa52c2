/*
 * Sends error-level log lines through android.util.Log only while the static enabled switch is
 * true.
 */
package unnamed;

import android.util.Log;

public class DebugLog
{
  public static boolean enabled = true;
  
  //log赠加开关
  public static void logError(String tag, String msg)
  {
    if (enabled) {
      Log.e(tag, msg);
    }
  }
 
}
