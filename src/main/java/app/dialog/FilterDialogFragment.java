/*
 * Lets the user pick weather filter tags through check buttons, each keyed by its tag string in
 * filterButtons, then stores and broadcasts the chosen tags. onCreateDialog inflates the layout,
 * bindViews registers the buttons and attaches listeners, and setCheckedTags checks the buttons
 * whose tags came in the "tags" argument. The listeners make the peak group depend on the
 * mountains and scenic spots buttons, and the special group on the two hundred-peak buttons,
 * clearing checks in a group when it is disabled, except while restoring. OK saves the checked
 * tags and reset saves the defaults from WeatherFavorites. Both send the list through the base
 * class's local broadcast helper, which is set in onAttach.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.evvirel.twmtcast.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import app.settings.WeatherFavorites;

public class FilterDialogFragment extends AbstractServiceFragment {

    // region Fragment Creation
    public static void show(FragmentActivity activity, String[] filter) {
        // Prepare the arguments.
        Bundle args = new Bundle();
        // The array must not be null, because onCreateDialog passes it to Arrays.asList, which
        // throws on a null array.
        args.putStringArray("tags", filter);
        // Create and show the dialog.
        FilterDialogFragment fragment = new FilterDialogFragment();
        fragment.setArguments(args);
        fragment.show(activity.getSupportFragmentManager(), "FilterDialogFragment");
    }
    // endregion

    // region Member Variables
    private View rootView;
    /**
     * TreeMap orders entries by tag string, so checked tags come back sorted and restore walks the
     * buttons in tag order, not layout order; a second button under the same tag would replace the
     * first.
     */
    private Map<String, CompoundButton> filterButtons = new TreeMap<>();
    /**
     * Six buttons, enabled or disabled as a group by the mountains and scenic spots listeners.
     */
    private List<CompoundButton> peakButtons = new ArrayList<>();
    /**
     * Seven buttons, enabled only while the hundred-peak button is checked, or as the junior
     * hundred-peak listener decides.
     */
    private List<CompoundButton> specialButtons = new ArrayList<>();
    /**
     * Set while setCheckedTags runs, so the listeners then leave the other buttons' checks alone.
     */
    private boolean restoring;
    // endregion

    public FilterDialogFragment() {
    }

    private void onConfirm(DialogInterface dialog, int id) {
        ArrayList<String> filterTags = getCheckedTags();
        // The AlertDialog dismisses itself after any button click, so no explicit dismiss is
        // needed here or in onReset.
        applyFilter(filterTags);
    }

    private void onReset(DialogInterface dialog, int id) {
        // Reset ignores the current checks and saves and broadcasts the default filter list
        // instead.
        Collection<String> tags = WeatherFavorites.getDefaultFilters(getContext());
        applyFilter(tags);
    }

    /**
     * Cancel changes neither the preferences nor the broadcast state.
     */
    private static void onCancel(DialogInterface dialog, int id) {
    }

    private void onMountainsChecked(CompoundButton buttonView, boolean isChecked) {
        // Together with onScenicSpotsChecked, whichever of the two buttons changed last decides;
        // for example, unchecking scenic spots enables the peaks even when mountains is unchecked.
        setPeakEnabled(isChecked);
    }

    private void onScenicSpotsChecked(CompoundButton buttonView, boolean isChecked) {
        setPeakEnabled(!isChecked);
    }

    private void onHundredPeakChecked(CompoundButton buttonView, boolean isChecked) {
        // Together with onJuniorHundredPeakChecked, the last change wins; unchecking junior
        // hundred peak enables the special buttons even when hundred peak is unchecked.
        setSpecialEnabled(isChecked);
    }

    private void onJuniorHundredPeakChecked(CompoundButton buttonView, boolean isChecked) {
        setSpecialEnabled(!isChecked);
    }

    private void setSpecialEnabled(boolean enabled) {
        for( CompoundButton button : specialButtons ) {
            // Clearing checks is skipped while restoring, so stored special tags stay checked even
            // while their buttons are greyed out.
            if( !enabled && !restoring ) {
                button.setChecked(false);
            }
            button.setEnabled(enabled);
        }
    }

    /**
     * Disabling also unchecks the hundred-peak button, whose own listener then disables the
     * special group.
     */
    private void setPeakEnabled(boolean enabled) {
        for( CompoundButton button : peakButtons ) {
            if( !enabled && !restoring ) {
                button.setChecked(false);
            }
            button.setEnabled(enabled);
        }
        for( CompoundButton button : specialButtons ) {
            if( !enabled && !restoring ) {
                button.setChecked(false);
            }
            // The special buttons follow the hundred-peak button's checked state, not the enabled
            // argument, so enabling the peaks leaves the specials disabled until hundred peak is
            // checked.
            button.setEnabled(((CompoundButton) rootView.findViewById(R.id.hundred_peak)).isChecked());
        }
    }

    private CompoundButton register(Map<String, CompoundButton> filterButtons, String tag, CompoundButton button) {
        filterButtons.put(tag, button);
        // Returning the button lets one call both register it and add it to a group list.
        return button;
    }

    private void applyFilter(Collection<String> filterTags) {
        // Update preferences.
        ArrayList<String> tags = new ArrayList<>(filterTags);
        WeatherFavorites.saveFilters(getActivity(), tags);
        // Notify.
        Intent intent = new Intent("com.ubiris.dija.BROADCAST_WEATHER_FILTER_APPLIED");
        intent.putExtra("com.ubiris.dija.EXTRA_FILTER", tags);
        sendBroadcast(intent);
    }

    protected ArrayList<String> getCheckedTags() {
        // Collect the tags of checked buttons.
        ArrayList<String> filterTags = new ArrayList<>();
        // Returns tags in TreeMap key order, or an empty list when nothing is checked.
        for( Map.Entry<String, CompoundButton> entry : filterButtons.entrySet() ) {
            if( !entry.getValue().isChecked() ) {
                continue;
            }
            filterTags.add(entry.getKey());
        }
        return filterTags;
    }

    protected void bindViews(View rootView) {
        // Kept so setPeakEnabled can look up the hundred-peak button later.
        this.rootView = rootView;
        // Bind controls and register them.
        register(filterButtons, getString(R.string.weather_filter_mountains), rootView.findViewById(R.id.mountains));
        register(filterButtons, getString(R.string.weather_filter_scenic_spots), rootView.findViewById(R.id.scenic_spots));
        peakButtons.add(register(filterButtons, getString(R.string.weather_filter_hundred_peak), rootView.findViewById(R.id.hundred_peak)));
        peakButtons.add(register(filterButtons, getString(R.string.weather_filter_junior_hundred_peak), rootView.findViewById(R.id.junior_hundred_peak)));
        peakButtons.add(register(filterButtons, getString(R.string.weather_filter_class1_tripoint), rootView.findViewById(R.id.class1_tripoint)));
        peakButtons.add(register(filterButtons, getString(R.string.weather_filter_class2_tripoint), rootView.findViewById(R.id.class2_tripoint)));
        peakButtons.add(register(filterButtons, getString(R.string.weather_filter_class3_tripoint), rootView.findViewById(R.id.class3_tripoint)));
        peakButtons.add(register(filterButtons, getString(R.string.weather_filter_forest_tripoint), rootView.findViewById(R.id.forest_tripoint)));
        // Special peaks.
        specialButtons.add(register(filterButtons, getString(R.string.weather_filter_five_peaks), rootView.findViewById(R.id.five_peaks)));
        specialButtons.add(register(filterButtons, getString(R.string.weather_filter_three_pikes), rootView.findViewById(R.id.three_pikes)));
        specialButtons.add(register(filterButtons, getString(R.string.weather_filter_single_outlier), rootView.findViewById(R.id.single_outlier)));
        specialButtons.add(register(filterButtons, getString(R.string.weather_filter_four_elegants), rootView.findViewById(R.id.four_elegants)));
        specialButtons.add(register(filterButtons, getString(R.string.weather_filter_ten_steeps), rootView.findViewById(R.id.ten_steeps)));
        specialButtons.add(register(filterButtons, getString(R.string.weather_filter_eight_elegants), rootView.findViewById(R.id.eight_elegants)));
        specialButtons.add(register(filterButtons, getString(R.string.weather_filter_ten_majesties), rootView.findViewById(R.id.ten_majesties)));
        // Add listeners.
        ((CompoundButton) rootView.findViewById(R.id.mountains)).setOnCheckedChangeListener((buttonView, isChecked) -> onMountainsChecked(buttonView, isChecked));
        ((CompoundButton) rootView.findViewById(R.id.scenic_spots)).setOnCheckedChangeListener((buttonView, isChecked) -> onScenicSpotsChecked(buttonView, isChecked));
        // The lookup uses the same string resource as the registration, so both calls must resolve
        // to the same key or get returns null.
        filterButtons.get(getString(R.string.weather_filter_hundred_peak)).setOnCheckedChangeListener(
                (buttonView, isChecked) -> onHundredPeakChecked(buttonView, isChecked));
        filterButtons.get(getString(R.string.weather_filter_junior_hundred_peak)).setOnCheckedChangeListener(
                (buttonView, isChecked) -> onJuniorHundredPeakChecked(buttonView, isChecked));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = getActivity();
        // With no activity, the plain dialog from super is returned. On restore the dialog is
        // built again, and its buttons restore their own checks.
        if( activity == null ) {
            return super.onCreateDialog(savedInstanceState);
        }

        // Inflate and set the layout for the dialog.
        View rootView = activity.getLayoutInflater().inflate(R.layout.dialog_weather_filter, null);
        bindViews(rootView);

        // Initialize UI by configurations.
        String[] filter = getArguments().getStringArray("tags");
        // The TreeSet drops duplicate tags, and tags that match no button are simply never
        // checked.
        Set<String> filterTags = new TreeSet<>();
        filterTags.addAll(Arrays.asList(filter));
        // Listeners are already attached, so each setChecked here can enable or disable other
        // buttons, but clears none of them.
        setCheckedTags(filterTags);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // OK saves the checked tags, the neutral button restores the defaults, and Cancel does
        // nothing.
        builder.setView(rootView).setPositiveButton(android.R.string.ok, (dialog, id) -> onConfirm(dialog, id)).setNeutralButton(R.string.weather_reset_filter, (dialog, id) -> onReset(dialog, id)).setNegativeButton(android.R.string.cancel, (dialog, id) -> onCancel(dialog, id));
        // Create the AlertDialog object.
        return builder.create();
    }

    protected void setCheckedTags(Collection<String> filterTags) {
        // Update UI by configurations.
        restoring = true;
        for( Map.Entry<String, CompoundButton> entry : filterButtons.entrySet() ) {
            entry.getValue().setChecked(filterTags.contains(entry.getKey()));
        }
        restoring = false;
    }

}
