/*
 * A dialog with its own title and message views from R.layout.dialog_message. The caller sets
 * title, message and result; a tap on confirm dismisses the dialog first and then passes the
 * result to the listener given at construction.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.welmera.smalllovely2.R;

/**
 * A titled message with one confirm button; confirming closes the dialog and hands the stored
 * result (a tag's MAC) to the listener.
 */
public class MessageDialog extends Dialog {

    public interface OnConfirmListener {
        void onConfirm(String result);
    }

    private final TextView titleView;
    private final TextView messageView;
    /**
     * Null until setResult is called; it is read at tap time, so the last value set before the tap
     * is the one delivered.
     */
    private String result;

    public MessageDialog(Activity activity, final OnConfirmListener listener) {
        super(activity, R.style.dialog);
        setContentView(R.layout.dialog_message);
        titleView = (TextView) findViewById(R.id.dialog_title);
        messageView = (TextView) findViewById(R.id.dialog_message);
        findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onConfirm(result);
            }
        });
    }

    /**
     * Overrides Dialog.setTitle to write into the layout's own title view instead of the window
     * title.
     */
    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setResult(String result) {
        this.result = result;
    }
}
