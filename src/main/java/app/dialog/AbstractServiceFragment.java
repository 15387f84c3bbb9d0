package app.dialog;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Base dialog fragment that can send broadcasts through a helper bound on attach.
 */
public abstract class AbstractServiceFragment extends DialogFragment {

    // region Member Variables
    private LocalBroadcastManager broadcastHelper;
    // endregion

    public boolean sendBroadcast(Intent intent) {
        // Only usable after onAttach, where the helper is bound. Returns the helper's
        // sendBroadcast result.
        return broadcastHelper.sendBroadcast(intent);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.broadcastHelper = LocalBroadcastManager.getInstance(context);
    }
}
