/*
 * Lets the user add or edit one checkpoint of a trip: its day, its hour and its weather point,
 * which is picked from a spinner of stored points ordered by distance. onAttach must run first: it
 * loads the points, reads the trip and index from the arguments, builds or fetches the checkpoint,
 * and sorts the points. onCreateDialog then binds the widgets and fills them through refreshViews.
 * The plus and minus buttons and the date and map pickers change the checkpoint in memory, and
 * picker results come back through onActivityResult under request codes 1000 and 1001. Only OK and
 * Delete write the trip through TripDataHelper and broadcast the updated trip.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.adapter.WeatherPointSpinnerAdapter;
import app.settings.AppPreferences;
import com.evvirel.twmtcast.R;
import com.evvirel.twmtcast.app.MapChooserActivity;
import model.Checkpoint;
import model.Destination;
import model.Trip;
import data.store.TripDataHelper;
import weather.WeatherService;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EditCheckPointDialogFragment extends AbstractServiceFragment {
    /**
     * Every stored weather point paired with its distance from a reference location, kept sorted
     * nearest first and copied in that order into pointNames.
     */
    private List<SiteDistance> sites = new ArrayList<>();
    /**
     * Points in spinner order, so a spinner position indexes straight into this list when saving
     * or selecting.
     */
    private List<Destination> pointNames = new ArrayList<>();
    private Trip trip;
    private Checkpoint checkPoint;
    /**
     * Position of the edited checkpoint in the trip, or negative for a new one; the value -1 also
     * decides whether the Delete button appears.
     */
    private int editIndex;
    private WeatherService repository;

    // Widgets
    private TextView dayNumberView;
    private TextView dateView;
    private TextView timeView;
    private Spinner checkPointSpinner;

    // Helpers
    private DateFormat dateFormat = DateFormat.getDateInstance();
    /**
     * Short weekday name shown next to the day number, formatted in the default locale.
     */
    private DateFormat weekdayFormat = new SimpleDateFormat("E");

    // Location
    private Location currentLocation;

    /**
     * Re-sorts sites by distance from the weather point with the given id and keeps that location
     * in currentLocation as the map chooser's starting point; the selected point itself lies at
     * distance zero, so it comes first or tied first.
     */
    private void sortByDistance(String selected) {
        Destination site = repository.getPoint(selected);
        Location loc = new Location("");
        loc.setLatitude(site.getLatitude());
        loc.setLongitude(site.getLongitude());
        for (SiteDistance gap : sites) {
            gap.updateDistance(loc);
        }
        Collections.sort(sites, new DistanceComparator());
        currentLocation = loc;
    }

    /**
     * Must run only after onCreateDialog has bound the widget fields, since each step writes to
     * one of them.
     */
    private void refreshViews() {
        updateDate();
        updateTime();
        populateSpinner();
    }

    private void updateDate() {
        // The checkpoint's absolute time comes from the trip, and the same instant feeds both the
        // weekday name and the date so the two always agree.
        long time = trip.getCheckpointTime(checkPoint);
        Date timeInstance = new Date(time);
        dayNumberView.setText(getString(R.string.day_number_with_weekday, checkPoint.getDay(),
                weekdayFormat.format(timeInstance)));
        dateView.setText(dateFormat.format(timeInstance));
    }

    /**
     * For a new checkpoint the point id is null, so no selection is made; because sites were
     * sorted around the previous checkpoint's point, the spinner's default first item is the point
     * nearest to it.
     */
    private void populateSpinner() {
        for (SiteDistance element : sites) {
            pointNames.add(element.site);
        }
        WeatherPointSpinnerAdapter adapter = new WeatherPointSpinnerAdapter(
                getContext(), pointNames);
        checkPointSpinner.setAdapter(adapter);
        if (checkPoint.getPointId() != null) {
            selectCheckPoint(checkPoint.getPointId());
        }
    }

    private void updateTime() {
        // Hours are whole, so the minutes always show as 00, and hour 8 renders as "08:00";
        // Locale.ENGLISH keeps the digits the same whatever the device language.
        timeView.setText(String.format(Locale.ENGLISH, "%02d:00", checkPoint.getHour()));
    }

    //============================================================================
    // Actions
    //============================================================================

    private void chooseOnMap() {
        // The chooser opens at currentLocation, and the point id it picks comes back in
        // onActivityResult under request code 1001.
        Intent intent = new Intent(getContext(), MapChooserActivity.class);
        intent.putExtra(MapChooserActivity.EXTRA_LOCATION, currentLocation);
        startActivityForResult(intent, 1001);
    }

    private void saveTrip() {
        // With no weather points stored the spinner has no selection, and no checkpoint is saved.
        if (checkPointSpinner.getSelectedItemPosition() < 0) {
            return;
        }
        // The helper is closed in finally so the store is released even when writing the trip
        // throws.
        TripDataHelper helper = new TripDataHelper(getContext());
        try {
            // The spinner position maps straight into pointNames because populateSpinner built the
            // adapter from that list.
            checkPoint.setPointId(pointNames.get(checkPointSpinner.
                    getSelectedItemPosition()).getId());
            // Only a new checkpoint is appended; an edited one was taken from the trip at
            // editIndex and is not added a second time.
            if (editIndex < 0) {
                trip.getCheckpoints().add(checkPoint);
            }
            trip.update();
            helper.updateTrip(trip);
            // Other components learn of the change through this broadcast, which carries the whole
            // updated trip.
            Intent intent = new Intent("com.ubiris.dija.BROADCAST_TRIP_UPDATED");
            intent.putExtra("com.ubiris.dija.EXTRA_TRIP", trip);
            sendBroadcast(intent);
        } finally {
            helper.close();
        }
    }

    //============================================================================
    // Event handlers
    //============================================================================

    private void onPlusDay(View view) {
        incrementDay();
    }

    private void onMinusDay(View view) {
        decrementDay();
    }

    private void onDateClick(View view) {
        pickDate();
    }

    private void onPickDate(View view) {
        pickDate();
    }

    private void onPlusHour(View view) {
        incrementHour();
    }

    private void onMinusHour(View view) {
        decrementHour();
    }

    private void onChooseOnMap(View view) {
        chooseOnMap();
    }

    private void onSaveClick(DialogInterface dialog, int which) {
        saveTrip();
    }

    private static void onCancelClick(DialogInterface dialog, int which) {
        ;
    }

    private void deleteCheckPoint(DialogInterface dialog, int which) {
        TripDataHelper helper = new TripDataHelper(getContext());
        try {
            // Removes the entry by position; this handler is only attached when editIndex is not
            // -1.
            trip.getCheckpoints().remove(editIndex);
            helper.updateTrip(trip);
            Intent intent = new Intent("com.ubiris.dija.BROADCAST_TRIP_UPDATED");
            intent.putExtra("com.ubiris.dija.EXTRA_TRIP", trip);
            sendBroadcast(intent);
        } finally {
            helper.close();
        }
    }

    //============================================================================
    // Support methods
    //============================================================================

    private boolean decrementDay() {
        // Day 1 is the floor: at day 1 nothing changes, and the false result tells decrementHour
        // not to wrap.
        if (checkPoint.getDay() > 1) {
            checkPoint.setDay(checkPoint.getDay() - 1);
            updateDate();
            return true;
        }
        return false;
    }

    private void decrementHour() {
        // Going below hour 0 borrows a day, so day 3 at 00:00 becomes day 2 at 23:00; on day 1 at
        // 00:00 the method returns with no change, so the time never moves before the trip's first
        // hour.
        if (checkPoint.getHour() <= 0) {
            if (decrementDay()) {
                checkPoint.setHour(23);
            }
            else {
                return;
            }
        }
        else {
            checkPoint.setHour(checkPoint.getHour() - 1);
        }
        updateTime();
    }

    private void pickDate() {
        long time = trip.getCheckpointTime(checkPoint);
        // The picker is seeded with the checkpoint's current time, and this fragment and request
        // code 1000 are passed so the picked date reaches onActivityResult.
        DatePickerDialogFragment.show(getParentFragmentManager(), this,
                1000, time);
    }

    private void incrementDay() {
        // Days have no upper bound here.
        checkPoint.setDay(checkPoint.getDay() + 1);
        updateDate();
    }

    private void incrementHour() {
        // Hour 23 wraps to 0 and carries into the next day, so day 2 at 23:00 becomes day 3 at
        // 00:00.
        if (checkPoint.getHour() >= 23) {
            checkPoint.setHour(0);
            updateTime();
            incrementDay();
        }
        else {
            checkPoint.setHour(checkPoint.getHour() + 1);
            updateTime();
        }
    }

    private void selectCheckPoint(String pointId) {
        Log.d("CheckPointEditor", "Selecting: " + pointId);
        // Holds the position of the first point in pointNames whose id matches.
        int spinnerPosition = -1;
        for (int i = 0; i < pointNames.size(); i++) {
            if (pointId.equals(pointNames.get(i).getId())) {
                spinnerPosition = i;
                Log.d("CheckPointEditor", "Selected: " + pointNames.get(i).getName());
                break;
            }
        }
        checkPointSpinner.setSelection(spinnerPosition);
    }

    //============================================================================
    // Builder
    //============================================================================

    public static void show(FragmentManager manager, Trip trip) {
        // Index -1 marks a new checkpoint.
        EditCheckPointDialogFragment.show(manager, trip, -1);
    }

    public static void show(FragmentManager manager, Trip trip, int index) {
        Bundle args = new Bundle();
        // The trip and index travel in the arguments bundle, so onAttach can read them back, also
        // after the fragment is recreated.
        args.putParcelable("trip", trip);
        args.putInt("index", index);
        DialogFragment dialog = new EditCheckPointDialogFragment();
        dialog.setArguments(args);
        dialog.show(manager, "EditCheckPointDialogFragment");
    }

    //============================================================================
    // Lifecycle
    //============================================================================

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final FragmentActivity activity = getActivity();
        // Every widget field must be bound before refreshViews below fills them.
        View dialogContent = LayoutInflater.from(activity)
                .inflate(R.layout.dialog_edit_check_point, null);
        dayNumberView = dialogContent.findViewById(R.id.day_number);
        ImageButton plusDay = dialogContent.findViewById(R.id.plus_day);
        plusDay.setOnClickListener((view) -> {
            onPlusDay(view);
        });
        ImageButton minusDay = dialogContent.findViewById(R.id.minus_day);
        minusDay.setOnClickListener((view) -> {
            onMinusDay(view);
        });
        dateView = dialogContent.findViewById(R.id.date);
        dateView.setOnClickListener((view) -> {
            onDateClick(view);
        });
        ImageButton changeDate = dialogContent.findViewById(R.id.pick_date);
        changeDate.setOnClickListener((view) -> {
            onPickDate(view);
        });
        timeView = dialogContent.findViewById(R.id.time);
        ImageButton plusHour = dialogContent.findViewById(R.id.plus_hour);
        plusHour.setOnClickListener((view) -> {
            onPlusHour(view);
        });
        ImageButton minusHour = dialogContent.findViewById(R.id.minus_hour);
        minusHour.setOnClickListener((view) -> {
            onMinusHour(view);
        });
        checkPointSpinner = dialogContent.findViewById(R.id.spinner);
        ImageButton chooseOnMap = dialogContent.findViewById(R.id.choose_on_map);
        chooseOnMap.setOnClickListener((view) -> {
            onChooseOnMap(view);
        });

        refreshViews();
        AlertDialog.Builder builder =
                new AlertDialog.Builder(activity);
        builder.setView(dialogContent);
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            onSaveClick(dialog, which);
        });
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
            onCancelClick(dialog, which);
        });
        // Delete applies only to an existing checkpoint, so the button appears only when an index
        // was given.
        if (editIndex != -1) {
            builder.setNeutralButton(R.string.delete, (dialog, which) -> {
                deleteCheckPoint(dialog, which);
            });
        }
        return builder.create();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1000:
                if (resultCode == Activity.RESULT_OK) {
                    // If the extra is absent, the checkpoint's current time is used, which maps
                    // back to the same day.
                    long dateTime = data.getLongExtra("EXTRA_TIME",
                            trip.getCheckpointTime(checkPoint));
                    long tripStart = trip.getDate();
                    // Converts the picked date into a 1-based day offset from the trip start: a
                    // date 36 hours after the start gives 36/24 = 1 by integer division, plus 1,
                    // which is day 2. Dates before the start are ignored and the day stays as it
                    // was.
                    if (dateTime >= tripStart) {
                        checkPoint.setDay((int) ((dateTime - tripStart) /
                                (1000L * 60L * 60L * 24L) + 1L));
                        updateDate();
                    }
                }
                break;
            case 1001:
                if (resultCode == Activity.RESULT_OK) {
                    // The returned point is selected among the existing spinner entries; the
                    // spinner order is not sorted again here.
                    String pointId = data.getStringExtra(MapChooserActivity.EXTRA_POINT);
                    selectCheckPoint(pointId);
                }
                break;
            default:
                // Other request codes are left to the superclass.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Sites start sorted by distance from the last known device location; if that location is
        // null, SiteDistance leaves every distance at zero.
        repository = WeatherService.restore(context);
        // This local value serves only the first sort; the field of the same name is set further
        // down.
        Location currentLocation = AppPreferences.getLastLocation(context);
        for (Destination site : repository.getPoints()) {
            sites.add(new SiteDistance(site, currentLocation));
        }
        Collections.sort(sites, new DistanceComparator());

        // Read back from the bundle that show() filled; the index is negative for a new
        // checkpoint.
        trip = getArguments().getParcelable("trip");
        editIndex = getArguments().getInt("index");
        String pointId;
        if (editIndex < 0) {
            Checkpoint lastPoint = trip.getLastCheckpoint();
            if (lastPoint == null) {
                // First checkpoint of a trip: day trip.getDays() + 1 at 08:00 with no point. The
                // points stay sorted around the device location, which also becomes the map's
                // starting point, and sortByDistance is skipped.
                checkPoint = new Checkpoint(null, trip.getDays() + 1, 8);
                this.currentLocation = AppPreferences.getLastLocation(context);
                return;
            }
            else {
                // A follow-up checkpoint starts one day after the previous one at the same hour;
                // its own point id is left null, but the points are sorted around the previous
                // checkpoint's point.
                checkPoint = new Checkpoint(null, lastPoint.getDay() + 1, lastPoint.getHour());
                pointId = lastPoint.getPointId();
            }
        } else {
            checkPoint = trip.getCheckpoint(editIndex);
            pointId = checkPoint.getPointId();
        }
        // Reached for an edit or a follow-up, and pointId must name a stored point for getPoint to
        // resolve it.
        sortByDistance(pointId);
    }

    ///////////////////////////////////////////////////
    // Helpers
    ///////////////////////////////////////////////////

    private class SiteDistance {
        /**
         * Pairs a weather point with its distance from loc in metres, as Location.distanceTo
         * measures it; with a null loc the distance stays at its initial 0.
         */
        public SiteDistance(Destination site, Location loc) {
            this.site = site;
            updateDistance(loc);
        }

        /**
         * A null loc keeps whatever distance was stored before.
         */
        public void updateDistance(Location loc) {
            if (loc != null) {
                Location siteLocation = new Location("");
                siteLocation.setLatitude(site.getLatitude());
                siteLocation.setLongitude(site.getLongitude());
                distance = loc.distanceTo(siteLocation);
            }
        }

        private Destination site;
        private double distance;
    }

    /**
     * Orders ascending by distance so the nearest point comes first; Collections.sort is stable,
     * so equal distances keep their relative order.
     */
    private class DistanceComparator implements Comparator<SiteDistance> {
        @Override
        public int compare(SiteDistance gap1, SiteDistance gap2) {
            return Double.compare(gap1.distance, gap2.distance);
        }
    }
}
