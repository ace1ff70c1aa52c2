/*
 * Passes messages whose what is 1 to the listener on this Handler's looper thread and drops every
 * other value. The implicit super() binds the handler to the constructing thread's looper, so that
 * thread must have one.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

public class MessageHandler extends Handler {

    public interface MessageListener {
        void onMessage(Message msg);

    }

    private final MessageListener listener;

    public MessageHandler(MessageListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what){
            case 1:
                if(listener==null) return;
                listener.onMessage(msg);
                break;
        }
    }
}
