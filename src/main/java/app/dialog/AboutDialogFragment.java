/*
 * Builds an about dialog whose title carries a release version and whose body shows a build
 * timestamp and HTML credits with clickable links, all inside a scroll view. show creates the
 * fragment with an empty argument bundle, and onCreateDialog inflates the layout and wires a
 * subtitle tap to onVersionClick. onVersionClick counts taps in pressCount and turns on developer
 * mode through AppPreferences on the seventh. Every toast goes through showToast, which keeps only
 * the latest one on screen. The neutral button opens a join-test URL built from the package name,
 * and the negative button dismisses the dialog.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.evvirel.twmtcast.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.settings.AppPreferences;

/**
 * Displays application versioning info.
 */
public class AboutDialogFragment extends DialogFragment {

    // region Fragment Creation
    public static void show(FragmentManager fm) {
        // Prepare the arguments.
        Bundle args = new Bundle();
        // Create and show the dialog.
        AboutDialogFragment fragment = new AboutDialogFragment();
        fragment.setArguments(args);
        fragment.show(fm, "AboutDialogFragment");
    }
    // endregion

    // region Member Variables
    private Toast toast;
    /**
     * Counts subtitle taps for this fragment instance only; it is not written to the arguments or
     * saved state, so a recreated dialog starts counting from zero again.
     */
    private int pressCount = 0;
    // endregion

    private String buildTitle(Context context) {
        // Fills the two format arguments of the string resource with a fixed version name and a
        // fixed version code.
        return context.getString(R.string.report_release_version, "1.8.0", 10802011);
    }

    private void onVersionClick(FragmentActivity activity, View view) {
        // Once developer mode is on, each tap only repeats the turned-on toast, and pressCount no
        // longer changes.
        if( AppPreferences.isDeveloperMode(activity) ) {
            // Show developer mode turned on toast.
            String message = getString(R.string.developer_mode_turned_on);
            showToast(Toast.makeText(activity, message, Toast.LENGTH_SHORT));
            return;
        }
        pressCount++;
        // The first two taps give no feedback.
        if( pressCount < 3 ) {
            return;
        }
        final String message;
        // Taps three to six show a count-down of 7 - pressCount, so the third tap shows 4 and the
        // sixth shows 1; the seventh tap enables developer mode.
        if( pressCount >= 7 ) {
            // Turn on developer mode.
            AppPreferences.enableDeveloperMode(activity);
            message = getString(R.string.developer_mode_turned_on);
        } else {
            message = getString(R.string.developer_mode_count_down, (7-pressCount));
        }
        // Show toast.
        showToast(Toast.makeText(activity, message, Toast.LENGTH_SHORT));
    }

    private void openJoinTestUrl(FragmentActivity activity, DialogInterface dialog, int which) {
        // The package name fills the URL template, and the resulting URI is opened by whatever
        // activity handles ACTION_VIEW for it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.join_test_url, activity.getPackageName())));
        startActivity(intent);
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void showToast(Toast toast) {
        // Cancelling the previous toast before showing the next keeps rapid taps from queuing a
        // backlog of toasts.
        if( this.toast != null ) {
            this.toast.cancel();
        }
        this.toast = toast;
        this.toast.show();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final FragmentActivity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // Get the layout inflater
        LayoutInflater inflater = LayoutInflater.from(activity);

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View aboutView = inflater.inflate(R.layout.dialog_about, null);
        {
            TextView subtitle = aboutView.findViewById(R.id.subtitle);
            // The build time is a fixed epoch-millisecond constant, formatted in the device's
            // default date-time style, locale and time zone.
            subtitle.setText(SimpleDateFormat.getDateTimeInstance().format(new Date(1660904504999L)));
            subtitle.setOnClickListener(v -> onVersionClick(activity, v));
        }
        {
            TextView textView = aboutView.findViewById(R.id.credits);
            String credits = getString(R.string.about_content);
            // The two-argument Html.fromHtml exists only from API 24 (N), so older devices fall
            // back to the one-argument form.
            textView.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(credits, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(credits));
            // Without LinkMovementMethod, links in the credits would render but not respond to
            // taps.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        // Make it scrollable.
        ScrollView scrollView = new ScrollView(activity);
        // Wrapping the inflated layout in a ScrollView lets long credits scroll inside the dialog.
        scrollView.addView(aboutView);

        builder.setTitle(buildTitle(activity))
                .setView(scrollView)
                .setNeutralButton(R.string.join_test, (dialog, id) -> openJoinTestUrl(activity, dialog, id))
                .setNegativeButton(R.string.prompt_dialog_ok, (dialog, id) -> dismissDialog(dialog, id));
        // Create the AlertDialog object.
        return builder.create();
    }

}
