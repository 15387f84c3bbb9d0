/*
 * Shows a fixed no-connection message whose only button, OK, simply closes the dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.evvirel.twmtcast.R;

public class NoConnDialogFragment extends DialogFragment {

    /**
     * Empty on purpose: the dialog closes on its own after OK.
     */
    private static void ignoreClick(DialogInterface dialog, int which) {
        ;
    }

    public static void show(FragmentActivity activity, Fragment target) {
        Bundle args = new Bundle();
        NoConnDialogFragment dialog = new NoConnDialogFragment();
        // The caller is recorded as target fragment with request code 0, though this dialog sends
        // nothing to it.
        dialog.setTargetFragment(target, 0);
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(),  "NoConnDialogFragment");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final FragmentActivity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(getString(R.string.weather_no_conn_message))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    ignoreClick(dialog, which);
                });
        return builder.create();
    }
}
