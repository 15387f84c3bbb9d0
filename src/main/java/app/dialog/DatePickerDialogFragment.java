package app.dialog;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.Calendar;

public class DatePickerDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    // region Fragment Creation
    public static void show(FragmentManager fm, Fragment targetFragment, int requestCode, long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // Prepare the arguments.
        Bundle args = new Bundle();
        // Only "time" is read back later. Year, month and day are stored alongside it, with the
        // month 0-based as Calendar gives it.
        args.putLong("time", time);
        args.putInt("year", calendar.get(Calendar.YEAR));
        args.putInt("month", calendar.get(Calendar.MONTH));
        args.putInt("day", calendar.get(Calendar.DAY_OF_MONTH));
        // Create and show the dialog.
        DatePickerDialogFragment fragment = new DatePickerDialogFragment();
        fragment.setArguments(args);
        fragment.setTargetFragment(targetFragment, requestCode);
        fragment.show(fm, "DatePickerDialogFragment");
    }

    private Calendar getCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getArguments().getLong("time"));
        return calendar;
    }
    // endregion

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With no activity, the plain dialog from super is used instead of a picker. On restore
        // the picker is built again, and it restores its own date.
        if( getActivity() == null ) {
            return super.onCreateDialog(savedInstanceState);
        }
        // Use the stored time as the default date in the picker
        Calendar calendar = getCalendar();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Starting from the stored time keeps its time of day. A stored 14:30 with a newly picked
        // date comes back as 14:30 on that date.
        Calendar calendar = getCalendar();
        calendar.set(Calendar.YEAR, year);
        // The picker's month is 0-based like Calendar's, so it is set without adjustment.
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);

        Intent data = new Intent();
        data.putExtra("EXTRA_TIME", calendar.getTimeInMillis());
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
    }
}
