/*
 * Edits a trip through a dialog, using the arguments bundle as its only state. show() stores the
 * trip, or null for a new one, and a start time in the arguments. onCreateDialog builds the name
 * field and the date label. Tapping the label opens DatePickerDialogFragment with request code
 * 1000, and onActivityResult writes the picked time back into the arguments and refreshes the
 * label. OK calls saveTrip, which inserts or updates through TripDataHelper and then broadcasts
 * the saved trip.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.evvirel.twmtcast.R;

import java.text.DateFormat;
import java.util.Calendar;

import data.store.TripDataHelper;
import model.Trip;

/**
 * Creates a trip, or edits one, with its name and start date. The trip is stored through
 * TripDataHelper and then announced with the created or updated broadcast.
 */
public class TripEditor extends AbstractServiceFragment {
    /**
     * Default date style in the device locale; updateDate uses it to render the "time" argument,
     * which is in milliseconds.
     */
    private final DateFormat dateFormat = DateFormat.getDateInstance();
    /**
     * Both views are assigned in onCreateDialog, so updateDate and saveTrip work only once that
     * has run.
     */
    private EditText nameView;
    private TextView dateView;

    /**
     * Passing no trip puts the dialog in new-trip mode.
     */
    public static void show(FragmentManager manager) {
        show(manager, (Trip) null);
    }

    /**
     * A null trip creates a new one, starting today.
     */
    public static void show(FragmentManager manager, Trip trip) {
        // Calendar.MONTH counts from 0, so the +1 below gives months 1 to 12 for the Trip
        // constructor.
        Calendar today = Calendar.getInstance();
        Bundle args = new Bundle();
        args.putParcelable("trip", trip);
        // The start date, local midnight; a picked date replaces it here, so it survives recreation.
        args.putLong("time", trip != null ? trip.getDate() : new Trip(null, today.get(Calendar.YEAR),
                today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH)).getDate());
        TripEditor dialog = new TripEditor();
        dialog.setArguments(args);
        // The dialog is shown under the tag "TripEditor".
        dialog.show(manager, "TripEditor");
    }

    private void updateDate() {
        // The label is read from the arguments, not kept in a field, so after a pick or a
        // recreation it always shows the stored time.
        dateView.setText(dateFormat.format(getArguments().getLong("time")));
    }

    private void saveTrip() {
        // A null trip here means the dialog was opened by show(manager), so the save inserts
        // rather than updates.
        Trip trip = getArguments().getParcelable("trip");
        String name = nameView.getText().toString();
        long time = getArguments().getLong("time");
        TripDataHelper helper = new TripDataHelper(getContext());
        try {
            Intent intent;
            if (trip == null) {
                trip = new Trip(-1L, name, time);
                helper.insertTrip(trip);
                intent = new Intent("com.ubiris.dija.BROADCAST_TRIP_CREATED");
            } else {
                // The edited trip keeps the original id, so updateTrip acts on the same stored
                // trip.
                Trip edited = new Trip(trip.getId(), name, time);
                // The old trip's checkpoints are copied into the rebuilt object, so the trip
                // passed to updateTrip and the broadcast still carries them.
                edited.getCheckpoints().addAll(trip.getCheckpoints());
                trip = edited;
                helper.updateTrip(trip);
                intent = new Intent("com.ubiris.dija.BROADCAST_TRIP_UPDATED");
            }
            // Receivers get the saved trip object under this extra for either action.
            intent.putExtra("com.ubiris.dija.EXTRA_TRIP", trip);
            sendBroadcast(intent);
        } finally {
            // The helper is closed in finally, so it is released even when insertTrip or
            // updateTrip throws; in that case no broadcast is sent.
            helper.close();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Trip trip = getArguments().getParcelable("trip");
        // Inflated with no parent because the dialog that will hold the view does not exist yet.
        View content = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_trip_editor, null);
        nameView = content.findViewById(R.id.name);
        dateView = content.findViewById(R.id.date);
        if (trip != null) {
            // For a new trip the name field stays as inflated.
            nameView.setText(trip.getName());
        }
        // Request code 1000 comes back in onActivityResult.
        dateView.setOnClickListener(view -> DatePickerDialogFragment.show(getParentFragmentManager(),
                this, 1000, getArguments().getLong("time")));
        // Sets the first label from the "time" argument before the dialog is shown.
        updateDate();
        // OK saves through saveTrip; Cancel has no listener, so it only dismisses the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(trip == null ? R.string.new_trip : R.string.edit_trip)
                .setView(content)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> saveTrip())
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            // If the result lacks EXTRA_TIME, the current time is kept because it is passed as the
            // default.
            getArguments().putLong("time", data.getLongExtra("EXTRA_TIME", getArguments().getLong("time")));
            updateDate();
        } else {
            // Results with any other request code, or a cancelled pick, go to the superclass.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
