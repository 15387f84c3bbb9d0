/*
 * Shows a warning with a title, a message and an OK button. When a throwable is given, showWarning
 * also builds an email intent with device details, release information and the stack trace, and
 * stores it in the arguments. The dialog then offers a report button that sends that intent
 * through an app chooser. The finishActivity flag, also kept in the arguments, makes either button
 * finish the hosting activity afterward.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.util.BlankCheck;
import com.evvirel.twmtcast.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WarningDialogFragment extends DialogFragment {

    /**
     * Runs for OK; the dialog closes on its own, so the only work left is finishing the activity
     * when asked.
     */
    private static void finishIfNeeded(boolean shouldFinish, Activity activity,
                                       DialogInterface dialog, int which) {
        if (shouldFinish) {
            activity.finish();
        }
    }

    private static void showWarning(Context context, FragmentManager manager, String title,
                                    String message, Throwable throwable, boolean finishActivity) {
        Bundle args = new Bundle();
        DialogFragment dialog = new WarningDialogFragment();
        args.putString("title", title);
        args.putString("message", message);
        args.putBoolean("finishActivity", finishActivity);
        // The report is built only for a throwable, and whether the stored intent is present later
        // decides whether the report button appears.
        if (throwable != null) {
            String fullMessage = context.getString(R.string.report_device,
                    Build.MANUFACTURER + " " + Build.MODEL);
            fullMessage = fullMessage + "\n" + context.getString(R.string.report_serial,
                    Build.SERIAL);
            fullMessage = fullMessage + "\n" + context.getString(R.string.report_release_version,
                    "1.8.0",
                    SimpleDateFormat.getDateTimeInstance().format(new Date(1660904504999L)));
            fullMessage = fullMessage + "\n" + context.getString(R.string.report_stack);
            fullMessage = fullMessage + "\n" + BlankCheck.getStackTrace(throwable);
            // ACTION_SENDTO with a mailto URI limits the choice to apps that handle email; the
            // subject is the warning title and the body the assembled report.
            Intent reportIntent = new Intent(Intent.ACTION_SENDTO,
                    Uri.parse("mailto:reports@mail.example"));
            reportIntent.putExtra(Intent.EXTRA_SUBJECT, title);
            reportIntent.putExtra(Intent.EXTRA_TEXT, fullMessage);
            // Intent is Parcelable, so the prepared report lives in the arguments and survives
            // recreation of the dialog.
            args.putParcelable("intent", reportIntent);
        }
        dialog.setArguments(args);
        dialog.show(manager, "WarningDialogFragment");
    }

    private void shareReport(Intent intent, boolean finishActivity, Activity activity,
                             DialogInterface dialog, int which) {
        // The chooser lets the user pick the sending app, and the activity is finished only after
        // the chooser has been launched.
        Intent chooserIntent =
                Intent.createChooser(intent, getString(R.string.report_choosing));
        startActivity(chooserIntent);
        if (finishActivity) {
            activity.finish();
        }
    }

    /**
     * The short forms pass no throwable and leave the activity running.
     */
    public static void show(FragmentActivity activity, String title, String message) {
        WarningDialogFragment.show(activity, title, message, null, false);
    }

    public static void show(FragmentActivity activity, String title, String message,
                            Throwable throwable) {
        WarningDialogFragment.show(activity, title, message, throwable, false);
    }

    public static void show(FragmentActivity activity, String title, String message,
                            Throwable throwable, boolean finishActivity) {
        showWarning(activity, activity.getSupportFragmentManager(), title, message, throwable, finishActivity);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final FragmentActivity activity = getActivity();
        // Read once and captured by both button handlers.
        boolean finishActivity = getArguments().getBoolean("finishActivity");
        AlertDialog.Builder builder =
                new AlertDialog.Builder(activity);
        builder.setTitle(getArguments().getString("title"))
                .setMessage(getArguments().getString("message"))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    finishIfNeeded(finishActivity, activity, dialog, which);
                });
        Intent reportIntent = getArguments().getParcelable("intent");
        if (reportIntent != null) {
            builder.setNeutralButton(R.string.report_error, (dialog, which) -> {
                shareReport(reportIntent, finishActivity, activity, dialog, which);
            });
        }
        return builder.create();
    }
}
