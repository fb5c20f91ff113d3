package receivers;

import android.content.Intent;

import com.synolix.iptvthebest.PlayStreamEPGActivity;

/** Shows a broadcast's "message" extra in the message dialog, passing its "type" extra. */
public class MessageRunnable implements Runnable {
    private final PlayStreamEPGActivity activity;
    private final Intent intent;

    public MessageRunnable(PlayStreamEPGActivity activity, Intent intent, int id) {
        this.activity = activity;
        // id is not kept.
        this.intent = intent;
    }

    @Override
    public void run() {
        // messageText is set before the dialog opens, as the dialog call itself takes only the
        // type.
        activity.messageText = intent.getStringExtra("message");
        PlayStreamEPGActivity.showMessageDialog(activity, intent.getStringExtra("type"));
    }
}
