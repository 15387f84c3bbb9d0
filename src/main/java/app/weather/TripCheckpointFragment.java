/*
 * Lists the checkpoints of one trip. Each row shows its scheduled date and time, details of its
 * destination, and a menu to open a map, fetch weather or delete it. onAttach reads the trip from
 * the arguments and builds items, which is kept index-aligned with the trip's checkpoints.
 * Deletions are saved through TripDataHelper and announced by a broadcast. While the fragment is
 * started, the receiver swaps in the updated trip and rebuilds the rows. A handler hides the
 * activity's floating button a few seconds after scrolling stops on lists of more than three
 * checkpoints.
 */
package app.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.evvirel.twmtcast.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import model.Checkpoint;
import model.Destination;
import forecast.ForecastFormatter;
import model.Trip;

import app.dialog.EditCheckPointDialogFragment;
import app.dialog.GetWeatherDialogFragment;
import app.dialog.NoConnDialogFragment;

import app.util.BlankCheck;
import app.util.FilterLabels;
import app.util.NetworkUtils;

import data.store.TripDataHelper;

import weather.WeatherService;

import model.TargetType;

public class TripCheckpointFragment extends BaseFragment {

    /**
     * The formatters use the default locale and time zone. The three patterns give the row's day
     * as MM/dd, its weekday name and its 24-hour time.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("MM/dd");
    private final DateFormat weekdayFormat = new SimpleDateFormat("E");
    private final DateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private WeatherService repository;
    private TripDataHelper tripStore;
    private Trip trip;
    private View messageCard;
    private Handler handler;
    // Hides the FAB a while after scrolling stops, when the list is long
    private final Runnable autoHideTask = () -> autoHideFab();
    private FloatingActionButton fab;

    /**
     * Holds one entry per trip checkpoint, in the same order. onBindViewHolder pairs
     * items.get(position) with trip.getCheckpoint(position), so this list must be rebuilt whenever
     * the trip changes.
     */
    private final List<CheckpointItem> items = new ArrayList<>();
    private CheckpointAdapter adapter;
    private final BroadcastReceiver tripUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra name must match the one the delete action puts on the broadcast. Updates
            // for other trips are ignored. A match replaces the held trip, then refreshes the
            // empty-message card, the rows and the adapter, in that order.
            Trip trip = intent.getParcelableExtra("com.ubiris.dija.EXTRA_TRIP");
            if (trip.getId() == TripCheckpointFragment.this.trip.getId()) {
                TripCheckpointFragment.this.trip = trip;
                updateMessageVisibility();
                rebuildItems(context);
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Resolves each checkpoint's point id to its Destination through WeatherService. The filter
     * labels are computed here once, not on every bind.
     */
    private void rebuildItems(Context context) {
        items.clear();
        for (Checkpoint checkpoint : trip.getCheckpoints()) {
            Destination destination = repository.getPoint(checkpoint.getPointId());
            items.add(new CheckpointItem(context, destination));
        }
    }

    /**
     * Shows the empty-trip card only when the trip has zero checkpoints. messageCard must already
     * be set by onCreateView.
     */
    private void updateMessageVisibility() {
        if (trip.getCheckpoints().size() > 0) {
            messageCard.setVisibility(View.GONE);
        } else {
            messageCard.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs from the handler, so it guards against a trip that is not set. The button hides only
     * when there are more than three checkpoints: with 4 it hides, with 3 it stays visible.
     */
    private void autoHideFab() {
        if (trip == null) {
            return;
        }
        if (trip.getCheckpoints().size() > 3) {
            fab.hide();
        }
    }

    /**
     * Opens the checkpoint dialog with the trip alone, while a row click also passes that row's
     * position.
     */
    private void onFabClick(View v) {
        EditCheckPointDialogFragment.show(getParentFragmentManager(), trip);
    }

    /**
     * Stores the trip under the "trip" key that onAttach reads back, so the fragment should be
     * created through this method.
     */
    public static TripCheckpointFragment newInstance(Trip trip) {
        TripCheckpointFragment fragment = new TripCheckpointFragment();
        Bundle args = new Bundle();
        args.putParcelable("trip", trip);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_trip_checkpoint, container, false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        messageCard = root.findViewById(R.id.message_card);
        updateMessageVisibility();
        RecyclerView listView = root.findViewById(R.id.list);
        listView.setHasFixedSize(true);
        listView.setLayoutManager(layoutManager);
        listView.addItemDecoration(new DividerItemDecoration(getActivity(), layoutManager.getOrientation()));
        adapter = new CheckpointAdapter(getActivity(), LayoutInflater.from(getActivity()));
        listView.setAdapter(adapter);
        // Any change in scroll state first cancels a pending hide. Reaching idle schedules a new
        // hide 3000 ms later, and any other state shows the button. For example, if scrolling
        // stops at 500 ms, the button hides at about 3500 ms when the list is long.
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                handler.removeCallbacks(autoHideTask);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    handler.postDelayed(autoHideTask, 3000);
                } else {
                    fab.show();
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        // The FAB is looked up through getActivity() rather than in root.
        fab = getActivity().findViewById(R.id.fab);
        fab.setOnClickListener(v -> onFabClick(v));
        return root;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Closes the store that onAttach opened, so the two hooks form a pair.
        tripStore.close();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Schedules a first hide, so a long list hides the button even if the user never scrolls.
        // The handler was created in onAttach.
        handler.postDelayed(autoHideTask, 3000);
        // Registered here and unregistered in onStop, so trip updates only reach the list between
        // those hooks.
        registerReceiver(
                tripUpdateReceiver,
                new IntentFilter("com.ubiris.dija.BROADCAST_TRIP_UPDATED"));
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterReceiver(tripUpdateReceiver);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This runs before onCreateView, so items is filled before the adapter first binds.
        // getArguments() must hold a trip, as newInstance sets. repository must be set before
        // rebuildItems looks up destinations.
        handler = new Handler();
        repository = WeatherService.restore(context);
        tripStore = new TripDataHelper(context);
        trip = getArguments().getParcelable("trip");
        rebuildItems(context);
    }

    /**
     * Pairs a checkpoint's Destination with its filter labels, computed once when the item is
     * built.
     */
    private static class CheckpointItem {
        public Destination checkpoint;
        public List<String> labels;

        public CheckpointItem(Context context, Destination checkpoint) {
            this.checkpoint = checkpoint;
            this.labels = FilterLabels.getFilterLabels(context, checkpoint);
        }
    }

    private class CheckpointViewHolder extends RecyclerView.ViewHolder {

        TextView date;
        TextView weekday;
        TextView time;
        TextView dayNumber;
        TextView name;
        TextView nativeName;
        TextView aka;
        TextView altitude;
        TextView tags;
        Toolbar menu;

        public CheckpointViewHolder(final FragmentActivity activity, View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.date);
            weekday = itemView.findViewById(R.id.weekday);
            time = itemView.findViewById(R.id.time);
            dayNumber = itemView.findViewById(R.id.day_number);
            name = itemView.findViewById(R.id.name);
            nativeName = itemView.findViewById(R.id.native_name);
            aka = itemView.findViewById(R.id.aka);
            altitude = itemView.findViewById(R.id.altitude);
            tags = itemView.findViewById(R.id.tags);
            menu = itemView.findViewById(R.id.menu);
            // Each holder inflates its own copy of the row menu. Both listeners read
            // getAdapterPosition() at click time, so they act on the row's current position, not
            // the one it was bound at.
            menu.inflateMenu(R.menu.menu_list_item_check_point);
            menu.setOnMenuItemClickListener(item -> onMenuItemSelected(activity, item));
            itemView.setOnClickListener(v -> onItemClick(v));
        }

        private boolean onMenuItemSelected(final FragmentActivity activity, MenuItem item) {
            CheckpointItem checkpointItem = items.get(getAdapterPosition());
            // Formats the geo URL from a string resource with latitude, longitude and name, then
            // offers it through a chooser so the user picks the map app.
            if (item.getItemId() == R.id.open_external_map) {
                String geoUrl =
                        getString(R.string.geo_url_with_label,
                                checkpointItem.checkpoint.getLatitude(),
                                checkpointItem.checkpoint.getLongitude(),
                                checkpointItem.checkpoint.getName());
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(geoUrl));
                startActivity(Intent.createChooser(intent, getString(R.string.open_external_map)));
                return true;
            } else if (item.getItemId() == R.id.query_weather) {
                // Without a connection, the no-connection dialog is shown instead of the weather
                // dialog. Either way the click counts as handled.
                if (NetworkUtils.isNetworkConnected(activity)) {
                    GetWeatherDialogFragment.show(
                            activity,
                            checkpointItem.checkpoint.getId(),
                            checkpointItem.checkpoint.getName()
                    );
                } else {
                    NoConnDialogFragment.show(activity, TripCheckpointFragment.this);
                }
                return true;
            } else if (item.getItemId() == R.id.delete) {
                // Removes the checkpoint at this row and saves the trip. The rows are not changed
                // here; they are refreshed when the broadcast below reaches tripUpdateReceiver.
                trip.getCheckpoints().remove(getAdapterPosition());
                tripStore.updateTrip(trip);
                // Action and extra names must match those registered in onStart and read in
                // tripUpdateReceiver.
                Intent intent = new Intent("com.ubiris.dija.BROADCAST_TRIP_UPDATED");
                intent.putExtra("com.ubiris.dija.EXTRA_TRIP", trip);
                sendBroadcast(intent);
                return true;
            }
            // Any other menu id is left unhandled.
            return false;
        }

        private void onItemClick(View v) {
            EditCheckPointDialogFragment.show(getParentFragmentManager(), trip, getAdapterPosition());
        }
    }

    private class CheckpointAdapter extends RecyclerView.Adapter<CheckpointViewHolder> {
        private final FragmentActivity activity;
        private final LayoutInflater inflater;

        public CheckpointAdapter(FragmentActivity activity, LayoutInflater inflater) {
            this.activity = activity;
            this.inflater = inflater;
        }

        @Override
        public CheckpointViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CheckpointViewHolder(
                    activity,
                    inflater.inflate(
                            R.layout.list_item_check_point, parent, false));
        }

        @Override
        public void onBindViewHolder(final CheckpointViewHolder holder, int position) {
            CheckpointItem item = items.get(position);
            // Schedule data comes from the trip by position while place details come from items,
            // so the code relies on both lists sharing one order.
            Checkpoint checkPoint = trip.getCheckpoint(position);
            long time = trip.getCheckpointTime(position);
            String date = dateFormat.format(time);
            holder.date.setText(date);
            holder.weekday.setText(weekdayFormat.format(time));
            holder.time.setText(timeFormat.format(time));
            holder.dayNumber.setText(getString(R.string.day_number, checkPoint.getDay()));
            holder.name.setText(item.checkpoint.getName());
            // The native-name view is checked for null, so a row layout without it still binds. A
            // null or blank name hides the view.
            if (holder.nativeName != null) {
                String str = item.checkpoint.getNativeName();
                if (str != null && !BlankCheck.isBlank(str)) {
                    holder.nativeName.setText(str);
                    holder.nativeName.setVisibility(View.VISIBLE);
                } else {
                    holder.nativeName.setVisibility(View.GONE);
                }
            }
            String str = item.checkpoint.getAlias();
            // A non-blank alias is shown through its format string; otherwise the line is hidden.
            if (str != null && !BlankCheck.isBlank(str)) {
                holder.aka.setText(getString(R.string.weather_target_aka, str));
                holder.aka.setVisibility(View.VISIBLE);
            } else {
                holder.aka.setVisibility(View.GONE);
            }
            // Altitude is shown only for mountain targets, formatted by ForecastFormatter; other
            // types hide the view.
            if (item.checkpoint.getType() == TargetType.MOUNTAIN) {
                holder.altitude.setVisibility(View.VISIBLE);
                holder.altitude.setText(ForecastFormatter.formatAltitude(activity, item.checkpoint.getAltitude()));
            } else {
                holder.altitude.setVisibility(View.GONE);
            }
            holder.tags.setText(FilterLabels.join(item.labels,
                    getString(R.string.weather_filter_mountains),
                    getString(R.string.weather_filter_scenic_spots)));
        }

        @Override
        public int getItemCount() {
            // Counts the trip's checkpoints, not items. Binding indexes both lists, so they must
            // have the same length.
            return trip.getCheckpoints().size();
        }
    }
}
