/*
 * Shows a weather forecast for a trip's checkpoints, either for a fixed trip passed in the
 * arguments or for whatever the repository reports as the current trip. onAttach creates the
 * weather service and repository and resolves the trip. onStart reloads the trip, calls
 * updateViews and registers a receiver for trip broadcasts, which onStop unregisters. updateViews
 * chooses between a message card, the list and a no-data card, using the cached forecast and
 * fetching a new one when no series are cached. The adapter draws one card per forecast series,
 * with a trip heading card first in current mode, and the view holder maps clicked positions back
 * to series with the same offset.
 */
package app.weather;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvirel.twmtcast.R;
import com.evvirel.twmtcast.app.TripActivity;
import app.dialog.GetWeatherDialogFragment;
import app.dialog.NoConnDialogFragment;
import app.dialog.PromptDialogFragment;
import app.dialog.TripEditor;
import app.settings.AppPreferences;
import app.util.ImageShare;
import app.util.NetworkUtils;
import app.util.ResultCallback;
import data.store.TripDataHelper;
import weather.Tally;
import weather.WeatherService;

import model.CachedForecast;
import forecast.DayFormatter;
import model.Destination;
import model.Trip;

import model.ForecastEntry;
import model.ForecastResponse;
import model.ForecastSeries;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TripForecastFragment extends BaseFragment {
    private static final String EXTRA_TRIP = "trip";
    private static final String EXTRA_CURRENT = "current";

    /**
     * These formats use the device's default locale and time zone, and the series binder shares
     * them across every row it builds.
     */
    private final DateFormat dayFormat = new SimpleDateFormat("MM/dd");
    private final DateFormat weekdayFormat = new SimpleDateFormat("E");
    private final DateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private RecyclerView recyclerView;
    private ForecastAdapter adapter;
    private View messageCard;
    private TextView messageText;
    private View noDataCard;
    private TextView noDataText;
    /**
     * The adapter reads this field for both item count and binding, so it must be assigned before
     * each notifyDataSetChanged.
     */
    private CachedForecast forecast;

    private WeatherService weatherService;
    private TripDataHelper tripRepository;
    private Trip trip;
    /**
     * onAttach overwrites this from the arguments; true means the trip follows the repository's
     * current trip instead of a fixed one.
     */
    private boolean showCurrent = true;

    /**
     * Broadcasts are registered only between onStart and onStop. In current mode, any of the three
     * registered actions reloads the current trip. In fixed mode, only an update or deletion whose
     * trip id matches the shown trip changes anything, and a creation falls into the final else
     * and is ignored.
     */
    private final BroadcastReceiver tripReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(showCurrent) {
                trip = tripRepository.getCurrentTrip();
            } else {
                String action = intent.getAction();
                if("com.ubiris.dija.BROADCAST_TRIP_UPDATED".equals(action)) {
                    Trip updated = intent.getParcelableExtra("com.ubiris.dija.EXTRA_TRIP");
                    // As with deletions, only an update of the trip shown here replaces it.
                    if(trip == null || updated.getId() != trip.getId()) {
                        return;
                    }
                    trip = updated;
                } else if("com.ubiris.dija.BROADCAST_TRIP_DELETED".equals(action)) {
                    if(trip == null) {
                        return;
                    }
                    Trip deleted = intent.getParcelableExtra("com.ubiris.dija.EXTRA_TRIP");
                    if(deleted.getId() != trip.getId()) {
                        return;
                    }
                    // A null trip makes updateViews show the no-recent-trip message instead of the
                    // list.
                    trip = null;
                } else {
                    return;
                }
            }
            updateViews();
        }
    };

    /**
     * onAttach reads the trip and the false flag back from these arguments.
     */
    public static TripForecastFragment newTripInstance(Trip trip) {
        TripForecastFragment fragment = new TripForecastFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(EXTRA_TRIP, trip);
        arguments.putBoolean(EXTRA_CURRENT, false);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * No trip is stored here, so onAttach gets null from the arguments and then asks the
     * repository for the current trip.
     */
    public static TripForecastFragment newCurrentInstance() {
        TripForecastFragment fragment = new TripForecastFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean(EXTRA_CURRENT, true);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_trip_forecast, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call onCreateOptionsMenu is never invoked for this fragment.
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_trip_forecast, container, false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        messageCard = view.findViewById(R.id.message_card);
        messageText = view.findViewById(R.id.message_text);
        noDataCard = view.findViewById(R.id.no_data_card);
        noDataText = view.findViewById(R.id.no_data_text);

        // This adapter has forSharing false for on-screen cards; the send-image action builds a
        // separate adapter with forSharing true.
        adapter = new ForecastAdapter(getActivity(), false);
        recyclerView = view.findViewById(R.id.list);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The repository is opened in onAttach and closed here, which is why the forecast callback
        // checks getContext before touching it.
        tripRepository.close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Context context = getContext();
        if(context != null) {
            // With no network the refresh item does nothing, but it still returns true, so the
            // selection counts as handled.
            if(item.getItemId() == R.id.refresh) {
                if(NetworkUtils.isNetworkConnected(context)) {
                    loadForecast(true);
                }
                return true;
            } else if(item.getItemId() == R.id.send_image) {
                try {
                    // The image comes from a separate sharing adapter, not the on-screen one. The
                    // bitmap is recycled in the finally block after the chooser is started, and
                    // also when building the text or intent throws. Any exception is logged and
                    // its message shown in a toast.
                    Bitmap bitmap = getHelper().renderItems(context, recyclerView, new ForecastAdapter(getActivity(), true), showCurrent?1:0, Bitmap.Config.RGB_565);
                    try {
                        // The share text combines the trip name with the time the shown forecast
                        // was stored, in the default date-time format.
                        String text = getString(R.string.send_image_text, trip.getName(), DateFormat.getDateTimeInstance().format(forecast.getTime()));
                        Intent intent = ImageShare.createShareIntent(context, bitmap, text);
                        startActivity(Intent.createChooser(intent, getString(R.string.send_image)));
                    } finally {
                        bitmap.recycle();
                    }
                } catch(Exception e) {
                    Log.e("TripForecast", "Failed to send forecast as image.", e);
                    Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem refresh = menu.findItem(R.id.refresh);
        // Refresh needs at least two checkpoints, the same threshold updateViews uses before
        // fetching; updateViews invalidates the menu so this visibility is recomputed.
        refresh.setVisible(trip != null && trip.getCheckpoints().size() > 1);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The trip is reloaded here because broadcasts sent while the fragment was stopped were
        // not received. A fixed trip is fetched again by id to pick up edits made meanwhile.
        if(showCurrent) {
            trip = tripRepository.getCurrentTrip();
        } else if(trip != null) {
            trip = tripRepository.getTrip(trip.getId());
        }
        updateViews();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ubiris.dija.BROADCAST_TRIP_CREATED");
        intentFilter.addAction("com.ubiris.dija.BROADCAST_TRIP_UPDATED");
        intentFilter.addAction("com.ubiris.dija.BROADCAST_TRIP_DELETED");
        registerReceiver(tripReceiver, intentFilter);
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterReceiver(tripReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1000 is the request code that confirmDeleteTrip attaches to the prompt, and RESULT_OK is
        // what its yes button returns.
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                deleteTrip();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // updateViews treats a null service as missing metadata and shows a message instead of the
        // list.
        weatherService = WeatherService.restore(context);
        tripRepository = new TripDataHelper(context);
        trip = getArguments().getParcelable(EXTRA_TRIP);
        showCurrent = getArguments().getBoolean(EXTRA_CURRENT);
        if(showCurrent) {
            // In current mode any trip in the arguments is ignored in favour of the repository's
            // current trip.
            trip = tripRepository.getCurrentTrip();
        }
    }

    /**
     * The checks run in a fixed order: missing service first, then missing trip, then the forecast
     * list.
     */
    private void updateViews() {
        if(weatherService == null) {
            messageText.setText(R.string.weather_no_metadata_message);
            messageCard.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            noDataCard.setVisibility(View.GONE);
        } else if(trip == null) {
            messageText.setText(R.string.no_recent_trip);
            messageCard.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            noDataCard.setVisibility(View.GONE);
        } else {
            forecast = tripRepository.getCachedForecast(trip);
            // This runs before the checks below, so an empty forecast first shows the
            // no_trip_forecast card, whose text the branches below may replace or which
            // loadForecast later updates.
            refreshForecastView();

            messageCard.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // For example, with no cached forecast, a trip with one checkpoint shows the
            // not-enough-checkpoint text. A trip with three checkpoints calls loadForecast(false)
            // when online, which raises no toast, and shows the no-connection text when offline.
            if(forecast == null || forecast.getResponse().getSeriesCount() <= 0) {
                Context context = getContext();
                if(trip.getCheckpoints().size() > 1) {
                    if(NetworkUtils.isNetworkConnected(context)) {
                        loadForecast(false);
                    } else {
                        noDataText.setText(R.string.weather_no_conn_title);
                        noDataCard.setVisibility(View.VISIBLE);
                    }
                } else {
                    noDataText.setText(R.string.not_enough_checkpoint);
                    noDataCard.setVisibility(View.VISIBLE);
                }
            }
        }

        // This re-runs onPrepareOptionsMenu so the refresh item follows the current trip.
        Activity activity = getActivity();
        if(activity != null) {
            activity.invalidateOptionsMenu();
        }
    }

    /**
     * The chosen button's result comes back through onActivityResult with request code 1000, and
     * only RESULT_OK deletes the trip.
     */
    private void confirmDeleteTrip() {
        PromptDialogFragment.newBuilder(getActivity())
                .setMessage(getString(R.string.delete_trip_prompt, trip.getName()))
                .requestResultFor(1000, this)
                .setPositiveButton(R.string.yes, Activity.RESULT_OK)
                .setNegativeButton(R.string.no, Activity.RESULT_CANCELED)
                .show();
    }

    /**
     * tellTheResult is true only for the refresh menu item and false for the automatic fetch from
     * updateViews. It controls whether a success toast or an explanatory dialog appears.
     */
    private void loadForecast(boolean tellTheResult) {
        Tally tally = trip.getTally();
        weatherService.requestForecasts(tally, new ResultCallback<ForecastResponse>() {
            @Override
            public void onSuccess(ForecastResponse response) {
                // After onDetach the repository is closed and there is no context, so a late
                // answer is dropped.
                if(getContext() == null) {
                    return;
                }
                // A usable response is stamped with the current time, written to the repository
                // and shown. refreshForecastView also broadcasts the forecast-updated action with
                // the trip and that time.
                if(response != null && response.getSeriesCount() > 0) {
                    forecast = new CachedForecast(System.currentTimeMillis(), response);
                    tripRepository.updateForecast(trip, forecast);
                    refreshForecastView();

                    if(tellTheResult) {
                        Toast.makeText(getContext(), R.string.forecast_refreshed, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // On an automatic fetch, an empty response leaves the no_trip_forecast card in
                    // place. On a manual refresh, a dialog explains an outdated or upcoming trip,
                    // and any other trip gets no message.
                    if(!tellTheResult) {
                        return;
                    }
                    if(trip.isOutdated()) {
                        showMessageDialog(R.string.trip_outdated);
                    } else if(trip.isUpcoming()) {
                        showMessageDialog(R.string.no_forecast_yet);
                    }
                }
            }

            @Override
            public void onError(Throwable throwable) {
                Log.e("TripForecast", "Failed to get forecast.", throwable);
                // The error text goes into the no-data card, so it appears above whatever list is
                // already shown.
                noDataText.setText(throwable.getMessage());
                noDataCard.setVisibility(View.VISIBLE);
            }
        });
    }

    private void showMessageDialog(int message) {
        PromptDialogFragment.newBuilder(getActivity())
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, Activity.RESULT_OK)
                .show();
    }

    /**
     * The trip is removed from the repository before the broadcast goes out, so a receiver that
     * reloads from the repository no longer finds it.
     */
    private void deleteTrip() {
        tripRepository.deleteTrip(trip);

        Intent intent = new Intent("com.ubiris.dija.BROADCAST_TRIP_DELETED");
        intent.putExtra("com.ubiris.dija.EXTRA_TRIP", trip);
        sendBroadcast(intent);
    }

    /**
     * The adapter is notified first so the list matches forecast, whether or not it holds series.
     * The forecast-updated broadcast is sent only when there is at least one series.
     */
    private void refreshForecastView() {
        adapter.notifyDataSetChanged();
        Log.d("TripForecast", "Forecast: "+forecast);
        if (forecast != null && forecast.getResponse().getSeriesCount() > 0) {
            Log.d("TripForecast", "Count: "+forecast.getResponse().getSeriesCount());
            Intent intent = new Intent("com.ubiris.dija.BROADCAST_TRIP_FORECAST_UPDATED");
            intent.putExtra("com.ubiris.dija.EXTRA_TRIP", trip);
            intent.putExtra("com.ubiris.dija.EXTRA_TIME", forecast.getTime());
            sendBroadcast(intent);

            noDataCard.setVisibility(View.GONE);
        } else {
            noDataText.setText(R.string.no_trip_forecast);
            noDataCard.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Listeners are attached once, when the holder is created. Each click reads getAdapterPosition
     * at that moment, because a recycled holder can be bound to a different position later.
     */
    private class ForecastViewHolder extends RecyclerView.ViewHolder {
        Toolbar toolbar;
        TableLayout table;
        View content;

        public ForecastViewHolder(FragmentActivity activity, View item) {
            super(item);
            toolbar = item.findViewById(R.id.toolbar);
            toolbar.setOnMenuItemClickListener(menuItem -> onMenuItemClick(activity, menuItem));
            toolbar.setOnClickListener(v -> onToolbarClick(activity, v));
            content = item.findViewById(R.id.content);
            table = item.findViewById(R.id.table);
        }

        private boolean onMenuItemClick(FragmentActivity activity, MenuItem item) {
            // In current mode position 0 is the trip heading card, and later positions are shifted
            // down by one to index the series list.
            int position = getAdapterPosition();
            if(showCurrent && position == 0) {
                if(item.getItemId() == R.id.edit) {
                    // Edit opens the trip editor directly, while delete goes through the
                    // confirmation prompt first.
                    TripEditor.show(getFragmentManager(), trip);
                    return true;
                } else if(item.getItemId() == R.id.delete) {
                    confirmDeleteTrip();
                    return true;
                }
            } else {
                // For example, in current mode position 3 selects series 2; in fixed mode the
                // position equals the series index.
                int seriesIndex = showCurrent?position-1:position;
                ForecastSeries series = forecast.getResponse().getSeriesList().get(seriesIndex);
                Destination point = weatherService.getPoint(series.getPointId());
                if(item.getItemId() == R.id.open_external_map) {
                    String uri = getString(R.string.geo_url_with_label, point.getLatitude(), point.getLongitude(), point.getName());
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(uri));
                    startActivity(Intent.createChooser(intent, getString(R.string.open_external_map)));
                    return true;
                } else if(item.getItemId() == R.id.query_weather) {
                    // Querying the weather needs a network; without one a no-connection dialog is
                    // shown, with this fragment passed in.
                    if(NetworkUtils.isNetworkConnected(activity)) {
                        GetWeatherDialogFragment.show(activity, point.getId(), point.getName());
                    } else {
                        NoConnDialogFragment.show(activity, TripForecastFragment.this);
                    }
                    return true;
                }
            }
            return false;
        }

        /**
         * A tap on the heading opens the trip screen; a tap on a series card does the same as its
         * query_weather menu item.
         */
        private void onToolbarClick(FragmentActivity activity, View v) {
            int position = getAdapterPosition();
            if(showCurrent && position == 0) {
                Intent intent = new Intent(getContext(), TripActivity.class);
                intent.putExtra(TripActivity.EXTRA_TRIP_KEY, trip);
                startActivity(intent);
            } else {
                int seriesIndex = showCurrent?position-1:position;
                ForecastSeries series = forecast.getResponse().getSeriesList().get(seriesIndex);
                Destination point = weatherService.getPoint(series.getPointId());
                if(NetworkUtils.isNetworkConnected(activity)) {
                    GetWeatherDialogFragment.show(activity, point.getId(), point.getName());
                } else {
                    NoConnDialogFragment.show(activity, TripForecastFragment.this);
                }
            }
        }
    }

    /**
     * forSharing only chooses the card layout; the item count and binding are the same for both
     * uses.
     */
    private class ForecastAdapter extends RecyclerView.Adapter<ForecastViewHolder> {
        private final FragmentActivity activity;
        private final LayoutInflater inflater;
        private final boolean forSharing;

        public ForecastAdapter(FragmentActivity activity, boolean forSharing) {
            this.activity = activity;
            this.inflater = LayoutInflater.from(activity);
            this.forSharing = forSharing;
        }

        /**
         * With 4 cached series, the current view has 5 items and a fixed-trip view 4; with no
         * forecast, the current view still shows the heading card.
         */
        @Override
        public int getItemCount() {
            // The current-trip view adds a trip heading card before the series cards
            return (forecast==null?0:forecast.getResponse().getSeriesCount())+(showCurrent?1:0);
        }

        @Override
        public ForecastViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int layout = forSharing?R.layout.card_forecast_series_for_sharing:R.layout.card_forecast_series;
            View view = inflater.inflate(layout, parent, false);
            return new ForecastViewHolder(activity, view);
        }

        @Override
        public void onBindViewHolder(ForecastViewHolder holder, int position) {
            // The heading occupies position 0, so series positions are shifted down by one before
            // binding.
            if(showCurrent) {
                if(position == 0) {
                    bindCurrentCard(holder);
                    return;
                }
                position -= 1;
            }

            bindSeriesCard(holder, position);
        }

        /**
         * Holders are recycled between heading and series cards, so the content is hidden and the
         * table cleared here. Otherwise rows from an earlier series would remain visible.
         */
        private void bindCurrentCard(ForecastViewHolder holder) {
            holder.toolbar.setTitle(trip.getName());
            holder.toolbar.setSubtitle(getString(R.string.trip_subtitle, DateFormat.getDateInstance().format(trip.getDate()), trip.getDays()));
            holder.toolbar.getMenu().clear();
            holder.toolbar.inflateMenu(R.menu.menu_list_item_trip_heading);

            holder.content.setVisibility(View.GONE);
            holder.table.removeAllViews();
        }

        private void bindSeriesCard(ForecastViewHolder holder, int position) {
            ForecastSeries series = forecast.getResponse().getSeriesList().get(position);
            Destination point = weatherService.getPoint(series.getPointId());
            holder.toolbar.setTitle(point.getName());

            // The subtitle is the native name plus the alias text when both exist, the native name
            // alone, or else the alias, which may itself be null.
            String name = point.getNativeName();
            String alias = point.getAlias();
            if(name != null) {
                if(alias != null) {
                    name = name + " " + getString(R.string.weather_target_aka, alias);
                }
                holder.toolbar.setSubtitle(name);
            } else {
                holder.toolbar.setSubtitle(alias);
            }
            holder.toolbar.getMenu().clear();
            holder.toolbar.inflateMenu(R.menu.menu_list_item_forecast_series);

            holder.content.setVisibility(View.VISIBLE);
            // Rows are rebuilt on every bind, so the old ones are removed first to avoid
            // duplicates in a recycled holder.
            holder.table.removeAllViews();
            if(series.getEntryCount() > 0) {
                Calendar calendar = Calendar.getInstance();
                // thisDay starts empty, so the first entry always gets a date header, and a new
                // header follows each change of MM/dd. If the same date reappears after a
                // different one, it gets another header.
                String thisDay = "";
                for(ForecastEntry forecastEntry : series.getEntryList()) {
                    calendar.setTime(WeatherService.toDate(forecastEntry.getTime()));
                    // A new formatter is made for each entry from the response's units and that
                    // entry's weather, and it supplies every text and icon in the row.
                    DayFormatter formatter = new DayFormatter(activity, getHelper(), forecast.getResponse().getUnits(), forecastEntry.getWeather());
                    String day = dayFormat.format(calendar.getTime());
                    if(!day.equals(thisDay)) {
                        thisDay = day;
                        View entry = inflater.inflate(R.layout.list_item_forecast_series_header, null, false);
                        TextView dateText = entry.findViewById(R.id.date);
                        dateText.setText(day);
                        TextView weekdayText = entry.findViewById(R.id.weekday);
                        weekdayText.setText(weekdayFormat.format(calendar.getTime()));
                        TextView windText = entry.findViewById(R.id.wind_speed);
                        // The column label follows the wind unit preference; for any other unit
                        // the label keeps the layout's own text.
                        switch(AppPreferences.getWindSpeedUnit(activity)) {
                            case MPS:
                                windText.setText(getString(R.string.weather_wind_speed));
                                break;
                            case BEAUFORT:
                                windText.setText(getString(R.string.weather_beaufort));
                                break;
                        }
                        holder.table.addView(entry, new TableLayout.LayoutParams());
                    }
                    View entry = inflater.inflate(R.layout.list_item_forecast_series_row, null, false);
                    TextView timeText = entry.findViewById(R.id.time);
                    String time = timeFormat.format(calendar.getTime());
                    // Half-day entries are labelled as day or night instead of a clock time
                    if(forecastEntry.getDuration() >= 60*60*12) {
                        // 60*60*12 is 43200. An entry with a duration of 43200 or more at 06:00
                        // shows the day label, at 18:00 the night label, and at any other time it
                        // keeps its HH:mm time.
                        if(time.equals("06:00")) {
                            time = getString(R.string.weather_day_time);
                        } else if(time.equals("18:00")) {
                            time = getString(R.string.weather_night_time);
                        }
                    }
                    timeText.setText(time);

                    ImageView iconImage = entry.findViewById(R.id.icon);
                    formatter.setIcon(iconImage, calendar);

                    TextView tempText = entry.findViewById(R.id.temperature);
                    tempText.setText(formatter.getTemperatureText());
                    TextView feelsText = entry.findViewById(R.id.feels);
                    feelsText.setText(formatter.getFeelsLikeText());
                    TextView windGrade = entry.findViewById(R.id.wind_grade);
                    windGrade.setText(formatter.getWindGradeText());
                    TextView precipText = entry.findViewById(R.id.precip);
                    precipText.setText(formatter.getPrecipText());
                    TextView humidText = entry.findViewById(R.id.humid);
                    humidText.setText(formatter.getHumidityText());
                    TextView comfortText = entry.findViewById(R.id.comfort);
                    comfortText.setText(formatter.getComfortText());

                    ImageView uviIcon = entry.findViewById(R.id.uvi);
                    formatter.setUviIcon(uviIcon);
                    // Each row is added after its day's header, so the table alternates header
                    // groups and rows in entry order.
                    holder.table.addView(entry, new TableLayout.LayoutParams());
                }
            }
        }
    }
}
