/*
 * Shows the stored trips in a RecyclerView, backed by the fragment's own trips list, which both
 * the adapter and the row click handler index into. The store is opened in onAttach and closed in
 * onDetach. The list is refilled on every onStart, and again whenever one of three trip broadcasts
 * arrives while the fragment is started. The receiver is registered in onStart and removed in
 * onStop. Tapping a row sends that Trip, parcelled, to TripActivity.
 */
package ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvirel.twmtcast.R;
import com.evvirel.twmtcast.app.TripActivity;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import app.weather.BaseFragment;
import data.store.TripDataHelper;
import model.Trip;

/**
 * Lists every stored trip, newest first. A tap opens the trip in TripActivity, and any trip
 * broadcast reloads the list.
 */
public class AllTripsFragment extends BaseFragment {
    private final DateFormat dateFormat = DateFormat.getDateInstance();
    /**
     * The adapter reads sizes and items from this list, so every change to it must be followed by
     * a notify call.
     */
    private final List<Trip> trips = new ArrayList<>();
    /**
     * Created in onAttach and closed in onDetach, so it is open for the whole view lifecycle.
     */
    private TripDataHelper tripStore;
    private TripAdapter adapter;
    private View messageView;

    private final BroadcastReceiver tripReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reload();
        }
    };

    public static AllTripsFragment newInstance() {
        return new AllTripsFragment();
    }

    /**
     * Needs tripStore, adapter and messageView, so it may run only after onAttach and
     * onCreateView; onStart satisfies this. Clearing and re-adding the list, then reporting a full
     * change, keeps the adapter's view of the list consistent.
     */
    private void reload() {
        trips.clear();
        trips.addAll(tripStore.getAllTrips());
        adapter.notifyDataSetChanged();
        // The message view shows only when no trip is stored.
        messageView.setVisibility(trips.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        tripStore = new TripDataHelper(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_all_trips, container, false);
        messageView = root.findViewById(R.id.message_text);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        RecyclerView listView = root.findViewById(R.id.list);
        listView.setLayoutManager(layoutManager);
        listView.addItemDecoration(new DividerItemDecoration(getActivity(), layoutManager.getOrientation()));
        adapter = new TripAdapter(inflater);
        listView.setAdapter(adapter);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloaded here as well, since broadcasts sent while stopped are not received.
        reload();
        IntentFilter filter = new IntentFilter();
        // These actions must match the ones used by whoever sends trip changes; a broadcast with
        // any other action does not reach this receiver.
        filter.addAction("com.ubiris.dija.BROADCAST_TRIP_CREATED");
        filter.addAction("com.ubiris.dija.BROADCAST_TRIP_UPDATED");
        filter.addAction("com.ubiris.dija.BROADCAST_TRIP_DELETED");
        // Paired with the unregister in onStop, so each start registers the receiver exactly once.
        registerReceiver(tripReceiver, filter);
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterReceiver(tripReceiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        tripStore.close();
    }

    private class TripViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView subtitle;

        TripViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            subtitle = itemView.findViewById(R.id.subtitle);
            // The position is looked up at click time, so a recycled holder opens the trip it
            // currently shows.
            itemView.setOnClickListener(v -> {
                Intent intent = new Intent(getContext(), TripActivity.class);
                // Trip is Parcelable, so the extra carries the whole trip, including its
                // checkpoints.
                intent.putExtra(TripActivity.EXTRA_TRIP_KEY, trips.get(getAdapterPosition()));
                startActivity(intent);
            });
        }
    }

    private class TripAdapter extends RecyclerView.Adapter<TripViewHolder> {
        private final LayoutInflater inflater;

        TripAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public TripViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TripViewHolder(inflater.inflate(R.layout.list_item_trip, parent, false));
        }

        @Override
        public void onBindViewHolder(TripViewHolder holder, int position) {
            Trip trip = trips.get(position);
            holder.name.setText(trip.getName());
            // Combines the start date, in the locale's default date format, with getDays, the last
            // checkpoint day, which is 0 for a trip without checkpoints.
            holder.subtitle.setText(getString(R.string.trip_subtitle, dateFormat.format(trip.getDate()), trip.getDays()));
        }

        @Override
        public int getItemCount() {
            return trips.size();
        }
    }
}
