/*
 * Builds and shows a configurable prompt and reports the pressed button as an integer result code.
 * PromptBuilder stores the title, message, button texts and result codes in a Bundle that becomes
 * the dialog's arguments, and show() first consults shared preferences and may skip the dialog
 * entirely. On creation the dialog rebuilds a PromptBuilder from those arguments, the target
 * fragment and the target request code. Each button, and cancelling, saves the optional never-show
 * checkbox and then sends the matching code to the target fragment or, if there is none, to an
 * activity implementing PromptResultListener.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.settings.AppPreferences;

public class PromptDialogFragment extends DialogFragment {
    /**
     * Set in onCreateDialog, so it stays null until the dialog has been created.
     */
    private PromptBuilder prompt;
    /**
     * Inflated only when a never-show key is set.
     */
    private CheckBox neverShowBox;
    private SharedPreferences prefs;

    public static PromptBuilder newBuilder(FragmentActivity context) {
        return new PromptBuilder(context);
    }

    private void onPositiveClick(DialogInterface dialog, int which) {
        saveNeverShow();
        prompt.sendPositiveResult();
    }

    private void onNegativeClick(DialogInterface dialog, int which) {
        saveNeverShow();
        prompt.sendNegativeResult();
    }

    private void saveNeverShow() {
        // The key is checked first because neverShowBox exists only when that key is set; once the
        // flag is stored as true, later show() calls skip the prompt.
        if ((prompt.getNeverShowKey() != null) && neverShowBox.isChecked()) {
            prefs.edit().putBoolean(prompt.getNeverShowKey(), true)
                    .apply();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            // Without an activity there is nothing to inflate into or deliver to, so the
            // superclass supplies a plain dialog.
            return super.onCreateDialog(savedInstanceState);
        }
        // A fresh builder over the dialog's own arguments, so the settings survive recreation of
        // the dialog.
        prompt = new PromptBuilder(activity, getArguments(), getTargetRequestCode(), getTargetFragment());
        prefs = AppPreferences.getPrefs(activity);

        AlertDialog.Builder builder =
                new AlertDialog.Builder(activity)
                        .setTitle(prompt.getTitle())
                        .setMessage(prompt.getMessage());
        // The checkbox layout and its view id both come from the arguments.
        if (prompt.getNeverShowKey() != null) {
            View view =
                    activity.getLayoutInflater().inflate(prompt.getNeverShowLayout(), null);
            neverShowBox = view.findViewById(prompt.getNeverShowCheckbox());
            builder.setView(view);
        }
        // A button whose text is null is left out, so a prompt may have two buttons, one or none.
        if (prompt.getPositiveText() != null) {
            builder.setPositiveButton(prompt.getPositiveText(),
                    (dialog, which) -> {
                        onPositiveClick(dialog, which);
                    });
        }
        if (prompt.getNegativeText() != null) {
            builder.setNegativeButton(prompt.getNegativeText(),
                    (dialog, which) -> {
                        onNegativeClick(dialog, which);
                    });
        }
        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        saveNeverShow();
        // A cancel result is sent only when one was requested and the fragment still has an
        // activity; the never-show choice is saved either way.
        if (prompt.isOnCancelRequested()) {
            if (getActivity() == null) {
                return;
            }
            prompt.sendCancelResult();
        }
    }

    /**
     * Callback for activities that want results without a target fragment; resultCode is one of
     * the codes given to the builder.
     */
    public interface PromptResultListener {
        void onResult(int requestCode, int resultCode);
    }

    public static class PromptBuilder {
        /**
         * Holds every setting of the prompt and is handed to the dialog as its arguments.
         */
        private Bundle args;
        private FragmentActivity activity;
        private int requestCode;
        private Fragment targetFragment;

        /**
         * Starts with empty arguments, request code 0 and no target, so results go to the activity
         * unless requestResultFor names a fragment.
         */
        PromptBuilder(FragmentActivity context) {
            this(context, new Bundle(), 0, null);
        }

        PromptBuilder(FragmentActivity context, Bundle args,
                      int requestCode, Fragment target) {
            this.activity = context;
            this.args = args;
            this.requestCode = requestCode;
            this.targetFragment = target;
        }

        /**
         * The result goes to the target fragment if there is one, otherwise to the activity if it
         * implements PromptResultListener, otherwise nowhere.
         */
        private void sendResult(int resultCode) {
            if (targetFragment != null) {
                // A target fragment receives the code through onActivityResult, together with an
                // empty Intent.
                targetFragment.onActivityResult(this.requestCode, resultCode, new Intent());
            }
            else if (activity instanceof PromptResultListener) {
                ((PromptResultListener) activity).onResult(this.requestCode, resultCode);
            }
        }

        /**
         * Used when never-show skips the prompt, standing in for a click.
         */
        private void confirm() {
            sendNeverShowResult();
        }

        public PromptBuilder setMessage(String message) {
            args.putString("message", message);
            return this;
        }

        public PromptBuilder setMessage(int resId) {
            // Resource variants resolve the string at once through the activity, so the builder
            // needs a non-null activity.
            return setMessage(activity.getString(resId));
        }

        public PromptBuilder setNegativeButton(String negativeText, int negativeResult) {
            args.putString("negativeText", negativeText);
            args.putInt("negativeResult", negativeResult);
            return this;
        }

        public PromptBuilder setPositiveButton(int resId, int positiveResult) {
            return setPositiveButton(activity.getString(resId), positiveResult);
        }

        public PromptBuilder setPositiveButton(String positiveText, int positiveResult) {
            args.putString("positiveText", positiveText);
            args.putInt("positiveResult", positiveResult);
            return this;
        }

        /**
         * Marks a result as wanted; show() checks this before sending the never-show result.
         */
        public PromptBuilder requestResult(int requestCode) {
            args.putBoolean("resultRequested", true);
            this.requestCode = requestCode;
            return this;
        }

        public PromptBuilder requestResultFor(int requestCode, Fragment target) {
            this.requestResult(requestCode);
            this.targetFragment = target;
            return this;
        }

        public void show() {
            SharedPreferences prefs = AppPreferences.getPrefs(activity);
            String value = getShowConditionKey();
            // The prompt is skipped when the condition key holds a value other than the expected
            // one. A missing key reads as the expected value and does not block, while an expected
            // value of false with a stored true skips the prompt.
            if ((value != null) && (prefs.getBoolean(value, getShowConditionKeyValue()) != getShowConditionKeyValue())) {
                return;
            }
            value = getNeverShowKey();
            if ((value != null) && (prefs.getBoolean(value, false))) {
                // Respond with the never-show result if "never show" was checked.
                if (isResultRequested() && hasNeverShowResult()) {
                    // runOnUiThread makes the listener run on the UI thread even when show() is
                    // called from another thread.
                    activity.runOnUiThread(this::confirm);
                }
                return;
            }
            PromptDialogFragment dialog = new PromptDialogFragment();
            dialog.setArguments(args);
            // The request code is passed even without a target, so onCreateDialog can read it back
            // through getTargetRequestCode.
            dialog.setTargetFragment(targetFragment, requestCode);
            dialog.show(activity.getSupportFragmentManager(), "PromptDialogFragment");
        }

        public PromptBuilder setNegativeButton(int resId, int negativeResult) {
            return setNegativeButton(activity.getString(resId), negativeResult);
        }

        void sendCancelResult() {
            sendResult(getOnCancelResult());
        }

        void sendNegativeResult() {
            sendResult(getNegativeResult());
        }

        void sendNeverShowResult() {
            sendResult(getNeverShowResult());
        }

        void sendPositiveResult() {
            sendResult(getPositiveResult());
        }

        String getMessage() {
            return args.getString("message", null);
        }

        int getNegativeResult() {
            // Codes that were never set read as 0, like the explicit defaults used for the
            // never-show and cancel results.
            return args.getInt("negativeResult");
        }

        String getNegativeText() {
            return args.getString("negativeText");
        }

        int getNeverShowCheckbox() {
            return args.getInt("neverShowCheckbox");
        }

        String getNeverShowKey() {
            return args.getString("neverShowKey", null);
        }

        int getNeverShowLayout() {
            return args.getInt("neverShowLayout");
        }

        int getNeverShowResult() {
            return args.getInt("neverShowResult", 0);
        }

        int getOnCancelResult() {
            return args.getInt("onCancelResult", 0);
        }

        int getPositiveResult() {
            return args.getInt("positiveResult");
        }

        String getPositiveText() {
            return args.getString("positiveText");
        }

        String getShowConditionKey() {
            return args.getString("showConditionKey", null);
        }

        boolean getShowConditionKeyValue() {
            return args.getBoolean("showConditionKeyValue", false);
        }

        String getTitle() {
            return args.getString("title", null);
        }

        boolean hasNeverShowResult() {
            return args.getBoolean("hasNeverShowResult", false);
        }

        boolean isOnCancelRequested() {
            return args.getBoolean("onCancelRequested", false);
        }

        boolean isResultRequested() {
            return args.getBoolean("resultRequested", false);
        }
    }
}
