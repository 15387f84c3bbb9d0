/*
 * Shows a cancellable progress dialog while the weather for one point is requested, then either
 * opens WeatherActivity with the encoded result or shows a WarningDialogFragment on error.
 * onAttach must run before onCreateDialog: it creates the forecast store and restores the weather
 * service, handing it that store, which onDetach closes. The cancelled flag is set by the Cancel
 * button or by cancelling the dialog. Once set, it stops either callback from opening anything,
 * while the progress dialog is still dismissed.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.util.ResultCallback;
import com.evvirel.twmtcast.R;
import com.evvirel.twmtcast.app.WeatherActivity;
import model.WeatherResponse;
import data.store.WeatherForecastStore;
import weather.WeatherService;

import java.util.concurrent.atomic.AtomicBoolean;

public class GetWeatherDialogFragment extends DialogFragment {
    /**
     * Shared between the cancel paths and the request callbacks; once set to true it stays true
     * for this fragment instance.
     */
    private final AtomicBoolean cancelled = new AtomicBoolean(false);
    private WeatherService weatherService;
    private WeatherForecastStore loader;

    private void markCancelled(DialogInterface dialog, int which) {
        cancelled.set(true);
    }

    public static void show(FragmentActivity activity, String id, String name) {
        // The id selects the point to request, and the name only appears in the progress text and
        // messages.
        Bundle args = new Bundle();
        args.putString("id", id);
        args.putString("name", name);
        DialogFragment dialog = new GetWeatherDialogFragment();
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), "GetWeatherDialogFragment");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Closes the store created in onAttach; each later attach creates a new one.
        loader.close();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final FragmentActivity activity = getActivity();
        View dialogContent = activity.getLayoutInflater()
                .inflate(R.layout.dialog_download_progress, null);

        final String id = getArguments().getString("id");
        final String name = getArguments().getString("name");
        TextView text = dialogContent.findViewById(R.id.text);
        text.setText(getString(R.string.weather_getting_data, name));

        AlertDialog.Builder builder =
                new AlertDialog.Builder(activity);
        builder.setView(dialogContent)
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    markCancelled(dialog, which);
                });
        final Dialog progressDialog = builder.create();

        // The request is started whenever the dialog is built, also when it is recreated from
        // saved state: the old request's callbacks reach only the old, detached dialog.
        //Kick off the asynchronous weatherService.
        weatherService.requestWeather(id, new ResultCallback<WeatherResponse>() {
            @Override
            public void onSuccess(WeatherResponse result) {
                ComponentActivity activity = getActivity();
                // Nothing opens if the fragment has lost its activity or the user cancelled, but
                // the progress dialog is dismissed either way.
                if ((activity != null) && (!cancelled.get())) {
                    Intent intent = new Intent(activity, WeatherActivity.class);
                    intent.putExtra(WeatherActivity.EXTRA_ID, id);
                    intent.putExtra(WeatherActivity.EXTRA_NAME, name);
                    // The response reaches WeatherActivity in encoded form, and that activity is
                    // started with request code 5.
                    intent.putExtra(WeatherActivity.EXTRA_DATA,
                            WeatherService.encodeWeather(result));
                    activity.startActivityForResult(intent, 5);
                }
                progressDialog.dismiss();
            }

            @Override
            public void onError(Throwable throwable) {
                Log.e("DownloadDialog", "Failed to download weather.", throwable);
                FragmentActivity activity = getActivity();
                // A null throwable is only logged, and no warning is shown.
                if ((activity != null) && (!cancelled.get()) && (throwable != null)) {
                    String message = getString(R.string.weather_load_error_message, name);
                    WarningDialogFragment.show(activity, null, message, throwable);
                }
                progressDialog.dismiss();
            }
        });

        return progressDialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the dialog without the button arrives here instead of at markCancelled, so
        // the flag is set on both paths.
        cancelled.set(true);
        super.onCancel(dialog);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        loader = new WeatherForecastStore(context);
        weatherService = WeatherService.restore(context);
        weatherService.setStore(loader);
    }
}
