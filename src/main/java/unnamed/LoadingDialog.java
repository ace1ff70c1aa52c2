/*
 * A Dialog themed with R.style.dialog whose entire content is a default ProgressBar; callers show
 * and dismiss it themselves.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import com.welmera.smalllovely2.R;

/**
 * A spinner shown while a scan or a connect is under way.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.dialog);
        setContentView(new ProgressBar(context));
    }
}
