/*
 * Shows a searchable, filterable list of weather destinations built from cached or freshly loaded
 * service metadata, either as a favorites-only list or as a list narrowed by filter labels chosen
 * at creation. refreshList rebuilds the shared entries list from targets using the current query,
 * filters and favorites set, and the adapter renders entries by position. A single broadcast
 * receiver reacts to connectivity changes, location fixes, metadata reloads, filter changes and
 * favorite additions or removals by updating that state and then rebuilding the list or redrawing
 * one row. Swipe-to-refresh and regained connectivity run refreshMetadata, whose success sends a
 * metadata broadcast that the receiver turns into setMetadata, applyFilter and refreshList.
 * Favorite toggles change the in-memory set, broadcast the change and persist the set.
 */
package app.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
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
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.evvirel.twmtcast.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import model.Destination;
import forecast.ForecastFormatter;

import app.dialog.FilterDialogFragment;
import app.dialog.GetWeatherDialogFragment;
import app.dialog.NoConnDialogFragment;
import app.dialog.WarningDialogFragment;

import model.TargetType;

import app.settings.AppPreferences;
import app.settings.WeatherFavorites;

import app.util.BlankCheck;
import app.util.FilterLabels;
import app.util.NetworkUtils;
import app.util.ResultCallback;

import weather.WeatherService;

/**
 * Lifecycle order matters here: onCreate fills metadata, filters and location, and onCreateView
 * creates the adapter and warning views that refreshList and showEmptyMessage write to.
 */
public class OnlineWeatherFragment
        extends BaseFragment
        implements SearchView.OnQueryTextListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Argument keys written by createInstance and read back in onCreate.
     */
    private static final String ARG_FAVORITES = "favorites";
    private static final String ARG_FILTER = "filter";

    private View warningView;
    private TextView warningText;
    private SwipeRefreshLayout swipeRefresh;

    private SearchView searchView;
    private MenuItem searchItem;

    // Data.
    private boolean favoritesOnly;
    /**
     * Null means no metadata has been restored or loaded yet; this hides the search item, shows
     * the no-metadata message and lets a connectivity change trigger a reload.
     */
    private WeatherService metadata;
    /**
     * Last known position; while it is null, distances stay at the entry default of -1 and the
     * list keeps metadata order.
     */
    private Location location;
    /**
     * Every point from the metadata, whereas entries holds only the subset that passed the query
     * and filters, in display order, so its indices are the adapter positions.
     */
    private final List<Destination> targets = new ArrayList<>();
    private final List<WeatherEntry> entries = new ArrayList<>();
    /**
     * Selected filter labels; an empty list means no label filtering.
     */
    private final List<String> filters = new ArrayList<>();
    /**
     * Favorite target IDs, kept sorted and free of duplicates by the TreeSet.
     */
    private final Set<String> favorites = new TreeSet<>();
    /**
     * An empty query matches any non-null text, so it only drops targets whose name, alias and
     * native name are all null; a null query skips the search check entirely.
     */
    private String query = "";

    // View.
    private WeatherAdapter adapter;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The connectivity action is the only one registered on the context in onAttach; the
            // other actions come through the registration in onCreate.
            if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
                // Reloads only while no metadata exists, so once loaded, later connectivity
                // changes are ignored.
                if (metadata == null && NetworkUtils.isNetworkConnected(context)) {
                    refreshMetadata();
                }
            } else if ("com.ubiris.dija.BROADCAST_LOCATION_ACQUIRED".equals(intent.getAction())) {
                // Updates distances on the entries already shown and re-sorts them in place
                // instead of rebuilding the list from targets.
                location = intent.getParcelableExtra("com.ubiris.dija.EXTRA_LOCATION");
                for (WeatherEntry entry : entries) {
                    entry.distanceMeters = location.distanceTo(entry.location);
                }
                Collections.sort(entries, new DistanceComparator());
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ubiris.dija.BROADCAST_WEATHER_METADATA".equals(intent.getAction())) {
                // Rereads the metadata through WeatherService.restore rather than from the intent;
                // a missing filter extra makes applyFilter keep the current filters.
                setMetadata(WeatherService.restore(context));
                applyFilter(intent.getStringArrayListExtra("com.ubiris.dija.EXTRA_FILTER"));
                refreshList(false);
            } else if ("com.ubiris.dija.BROADCAST_WEATHER_FILTER_APPLIED".equals(intent.getAction())) {
                // Favorites-only instances ignore filter changes, so their list is governed only
                // by the favorites set and the query.
                if (!favoritesOnly) {
                    applyFilter(intent.getStringArrayListExtra("com.ubiris.dija.EXTRA_FILTER"));
                    refreshList(true);
                }
            } else if ("com.ubiris.dija.BROADCAST_WEATHER_FAVORITE_ADDED".equals(intent.getAction())) {
                String id = intent.getStringExtra("com.ubiris.dija.EXTRA_ID");
                Log.d("Online", "Favorite added: " + id);
                favorites.add(id);
                // In favorites-only mode adding or removing a favorite changes which rows exist,
                // so the list is rebuilt; otherwise only that row's heart icon changes.
                if (favoritesOnly) {
                    refreshList(false);
                } else {
                    rebindEntryById(id);
                }
            } else if ("com.ubiris.dija.BROADCAST_WEATHER_FAVORITE_REMOVED".equals(intent.getAction())) {
                String id = intent.getStringExtra("com.ubiris.dija.EXTRA_ID");
                Log.d("Online", "Favorite removed: " + id);
                favorites.remove(id);
                if (favoritesOnly) {
                    refreshList(false);
                } else {
                    rebindEntryById(id);
                }
            }
        }

        // Redraws the first displayed entry whose ID matches; if the target is not currently
        // shown, nothing happens.
        private void rebindEntryById(String id) {
            for (int i = 0; i < entries.size(); ++i) {
                WeatherEntry entry = entries.get(i);
                if (entry.target.getId().equals(id)) {
                    adapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    };

    /**
     * Favorites-only instance with no filter labels.
     */
    public static OnlineWeatherFragment newInstance() {
        return createInstance(true, Collections.<String>emptyList());
    }

    /**
     * Instance that shows all targets narrowed by the given filter labels and enables the filter
     * button.
     */
    public static OnlineWeatherFragment newFilteredInstance(Collection<String> filter) {
        return createInstance(false, filter);
    }

    private static OnlineWeatherFragment createInstance(
            boolean favoritesOnly,
            Collection<String> filter) {
        Bundle args = new Bundle();
        args.putBoolean(ARG_FAVORITES, favoritesOnly);
        // The collection is copied into an ArrayList because the Bundle stores string lists only
        // as ArrayList.
        args.putStringArrayList(ARG_FILTER, new ArrayList<String>(filter));

        OnlineWeatherFragment fragment = new OnlineWeatherFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Rebuilds entries from targets, prunes stale favorites, sorts, redraws and updates the empty
     * message; showFilterResult adds a snackbar describing the filter, used when a filter
     * broadcast arrives.
     */
    private void refreshList(boolean showFilterResult) {
        Context context = getContext();
        try {
            // Construct weather entries from all metadata targets.
            entries.clear();
            // Collects the ID of every target, including those hidden by the query or filters, so
            // the pruning below removes only favorites that no longer exist in the metadata.
            Set<String> validTargetIds = new TreeSet<>();
            for (Destination target : targets) {
                WeatherEntry entry = new WeatherEntry(context, target);
                validTargetIds.add(entry.target.getId());
                // Case-insensitive match against any of the three names; for example query "lake"
                // matches the name "Blue Lake" because "BLUE LAKE" contains "LAKE".
                if (query != null && !matchesQuery(query, entry.target.getName()) &&
                        !matchesQuery(query, entry.target.getAlias()) &&
                        !matchesQuery(query, entry.target.getNativeName())) {
                    continue;
                }
                // In favorites-only mode non-favorites are skipped; when filters are set, the
                // entry must also pass matchesFilter.
                if ((favoritesOnly && !favorites.contains(entry.target.getId())) ||
                        (!filters.isEmpty() && !entry.matchesFilter(filters))) {
                    continue;
                }

                entries.add(entry);
                // Update distance.
                if (location != null) {
                    // Distance is filled only for entries that are kept and only when a location
                    // is known.
                    entry.distanceMeters = location.distanceTo(entry.location);
                }
            }
            // Remove invalid favorites.
            for (Iterator<String> iterator = favorites.iterator(); iterator.hasNext(); ) {
                String id = iterator.next();
                if (validTargetIds.contains(id)) {
                    continue;
                }
                Log.d("Online", "Removing invalid favorite: " + id);
                iterator.remove();
            }
            // Sort by distance.
            if (location != null) {
                // Ascending distance, nearest first; without a location the metadata order is
                // kept.
                Collections.sort(entries, new DistanceComparator());
            }
            // Refresh adapter.
            adapter.notifyDataSetChanged();

            // Update warning message.
            if (entries.isEmpty()) {
                // The empty message depends on the mode: no favorites yet versus no target
                // matching the query or filters.
                if (favoritesOnly) {
                    showEmptyMessage(R.string.weather_no_favorite);
                } else {
                    showEmptyMessage(R.string.weather_no_matched);
                }
            } else {
                warningView.setVisibility(View.GONE);
            }

            // Feedback is shown only in filtered mode and only when the caller asks for it, so
            // ordinary refreshes stay silent.
            if (!favoritesOnly && showFilterResult) {
                // Show feedback.
                String feedback;
                if (filters.size() > 0) {
                    String filterString = FilterLabels.join(filters);
                    feedback = getString(R.string.weather_filter_applied, filterString);
                } else {
                    feedback = getString(R.string.weather_filter_cleared);
                }
                showSnackbar(feedback, Snackbar.LENGTH_LONG);
            }
        } catch (Exception e) {
            Log.e("Online", "Failed to populate weather targets.", e);
            showMetadataError(e);
        }
    }

    // ~ Metadata retrieval.

    private void refreshMetadata() {
        // Without an attached activity or a network, the spinner is stopped and the current
        // metadata is left in place.
        FragmentActivity activity = getActivity();
        if (activity == null || !NetworkUtils.isNetworkConnected(activity)) {
            swipeRefresh.setRefreshing(false);
            return;
        }

        swipeRefresh.setRefreshing(true);
        // The load is asynchronous; the callbacks may run after the fragment has been detached.
        WeatherService.load(activity, new ResultCallback<WeatherService>() {
            @Override
            public void onSuccess(WeatherService result) {
                // UI work and the broadcast happen only while attached; the broadcast makes
                // receivers, this one included, restore the metadata, reapply the filter extra and
                // rebuild the list.
                if (getActivity() != null) {
                    swipeRefresh.setRefreshing(false);
                    Intent intent = new Intent("com.ubiris.dija.BROADCAST_WEATHER_METADATA");
                    sendBroadcast(intent);
                }
                // Stored even when detached, in which case setMetadata skips the menu
                // invalidation.
                setMetadata(result);
            }

            @Override
            public void onError(Throwable throwable) {
                Log.e("Online", "Failed to update weather metadata.", throwable);
                if (getActivity() != null) {
                    swipeRefresh.setRefreshing(false);
                    showMetadataError(throwable);
                }
            }
        });
    }

    /**
     * Error dialog carrying the throwable; skipped when the fragment has no activity.
     */
    private void showMetadataError(Throwable throwable) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        WarningDialogFragment.show(
                activity,
                getString(R.string.weather_metadata_error_title),
                getString(R.string.weather_metadata_error_message),
                throwable);
    }

    // ~ Search.

    private boolean matchesQuery(String query, String text) {
        // A target field that is null never matches a query.
        if (text == null) {
            return false;
        }
        String normText = text.toUpperCase();
        return normText.contains(query.toUpperCase());
    }

    // ~ Filter.

    private void openFilterDialog(final FragmentActivity activity, View view) {
        // The dialog starts with the currently selected labels checked.
        FilterDialogFragment.show(activity, filters.toArray(new String[0]));
    }

    // ~ Empty message.

    private void showEmptyMessage(int message) {
        // The message is set only while attached; warningView and warningText must already be
        // inflated by onCreateView.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        warningText.setText(message);
        warningView.setVisibility(View.VISIBLE);
    }

    // ~ Helpers.

    private void applyFilter(List<String> filter) {
        // A null filter leaves both the current filters and the search query untouched.
        if (filter == null) {
            return;
        }

        filters.clear();
        filters.addAll(filter);

        // Applying a filter also clears the search query and collapses the search view, so the
        // list shows the whole filtered set; searchItem is null until the options menu has been
        // created.
        query = "";
        if (searchItem != null) {
            searchItem.collapseActionView();
            searchView.setIconified(true);
        }
    }

    /**
     * A null result stores null but keeps the previous targets list.
     */
    private void setMetadata(WeatherService metadata) {
        this.metadata = metadata;
        if (metadata != null) {
            targets.clear();
            targets.addAll(metadata.getPoints());

            FragmentActivity activity = getActivity();
            // Makes onPrepareOptionsMenu run again so the search item follows the metadata state.
            // A fragment detached while loading has no menu left to update.
            if (activity != null) {
                activity.invalidateOptionsMenu();
            }
        }
    }

    // ~ UI callbacks.

    @Override
    public void onAttach(Context context) {
        // Registered on the context for connectivity only; the matching unregistration is in
        // onDetach.
        super.onAttach(context);
        context.registerReceiver(receiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();

        Bundle args = getArguments();
        // createInstance always sets both keys, so the filter list read below is present for
        // instances made through the factories.
        favoritesOnly = args.getBoolean(ARG_FAVORITES, false);
        filters.clear();
        filters.addAll(args.getStringArrayList(ARG_FILTER));

        // The saved location lets distances and sorting work before a new location broadcast
        // arrives.
        location = AppPreferences.getLastLocation(activity);
        // Cached metadata may be null, which later shows the no-metadata message and hides the
        // search item.
        setMetadata(WeatherService.restore(activity));

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ubiris.dija.BROADCAST_WEATHER_METADATA");
        filter.addAction("com.ubiris.dija.BROADCAST_WEATHER_FILTER_APPLIED");
        filter.addAction("com.ubiris.dija.BROADCAST_LOCATION_ACQUIRED");
        filter.addAction("com.ubiris.dija.BROADCAST_WEATHER_FAVORITE_ADDED");
        filter.addAction("com.ubiris.dija.BROADCAST_WEATHER_FAVORITE_REMOVED");
        // Custom actions go through the base class registration and are paired with
        // unregisterReceiver in onDestroy.
        registerReceiver(receiver, filter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // searchItem and searchView are assigned here; onPrepareOptionsMenu and applyFilter depend
        // on them.
        inflater.inflate(R.menu.menu_online_weather, menu);
        searchItem = menu.findItem(R.id.search);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(this);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        final FragmentActivity activity = getActivity();
        View view = inflater.inflate(R.layout.fragment_online_weather, container, false);
        warningView = view.findViewById(R.id.warning);
        warningText = view.findViewById(R.id.warning_text);

        swipeRefresh = view.findViewById(R.id.swipe);
        swipeRefresh.setOnRefreshListener(this);

        // Setup data.
        LinearLayoutManager layout = new LinearLayoutManager(activity);
        adapter = new WeatherAdapter(activity);
        RecyclerView list = view.findViewById(R.id.list);
        // The list does not save its own state; it is rebuilt from the fragment's data each time.
        list.setSaveEnabled(false);
        list.setHasFixedSize(true);
        list.setLayoutManager(layout);
        list.setAdapter(adapter);

        DividerItemDecoration divider = new DividerItemDecoration(activity, layout.getOrientation());
        list.addItemDecoration(divider);

        // Swipe-to-remove in either direction exists only in favorites-only mode, where every row
        // is a favorite.
        if (favoritesOnly) {
            ItemTouchHelper.SimpleCallback callback =
                    new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
                @Override
                public boolean onMove(
                        RecyclerView recyclerView,
                        RecyclerView.ViewHolder viewHolder,
                        RecyclerView.ViewHolder target) {
                    // Not needed.
                    return false;
                }

                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                    // The holder can have no adapter position while the list is being updated, so
                    // such swipes are ignored.
                    int position = viewHolder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    adapter.removeEntry(position);
                }
            };
            ItemTouchHelper helper = new ItemTouchHelper(callback);
            helper.attachToRecyclerView(list);
        }

        // Favorites are loaded before refreshList below so that favorites-only filtering and heart
        // icons see them; the set ignores IDs already present.
        favorites.addAll(WeatherFavorites.getFavorites(activity));
        if (!favoritesOnly) {
            // The filter button belongs to the activity layout, not to this fragment's view.
            FloatingActionButton fab = activity.findViewById(R.id.fab);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFilterDialog(activity, v);
                }
            });
        }

        // Without metadata the list stays empty and the explanatory message is shown instead.
        if (metadata == null) {
            showEmptyMessage(R.string.weather_no_metadata_message);
        } else {
            refreshList(false);
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        getContext().unregisterReceiver(receiver);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Search is available only once metadata exists; setMetadata invalidates the menu so this
        // runs again.
        searchItem.setVisible(metadata != null);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRefresh() {
        refreshMetadata();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        this.setQuery(query);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        return true;
    }

    /**
     * Public entry point for setting the query; a null query turns off the name matching in
     * refreshList.
     */
    public void setQuery(String query) {
        this.query = query;
        refreshList(false);
    }

    // ~ Internal data types.

    private class WeatherAdapter extends RecyclerView.Adapter<WeatherViewHolder> {
        private final LayoutInflater inflater;
        private final FragmentActivity activity;

        public WeatherAdapter(FragmentActivity activity) {
            this.activity = activity;
            this.inflater = LayoutInflater.from(activity);
        }

        @Override
        public WeatherViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            View view = inflater.inflate(R.layout.list_item_online_weather, parent, false);
            return new WeatherViewHolder(view);
        }

        @Override
        public void onBindViewHolder(WeatherViewHolder holder, int position) {
            // Positions index directly into the fragment's entries list.
            final WeatherEntry entry = entries.get(position);

            // Filled heart for favorites, outlined heart otherwise.
            holder.icon.setImageResource(favorites.contains(entry.target.getId()) ?
                    R.drawable.ic_favorite_black_36dp : R.drawable.ic_favorite_border_black_36dp);
            holder.name.setText(entry.target.getName());
            // Some item layouts may not contain the native-name view, hence the null check.
            if (holder.nativeName != null) {
                String nativeName = entry.target.getNativeName();
                if (nativeName != null && !BlankCheck.isBlank(nativeName)) {
                    holder.nativeName.setText(nativeName);
                    holder.nativeName.setVisibility(View.VISIBLE);
                } else {
                    holder.nativeName.setVisibility(View.GONE);
                }
            }
            String aka = entry.target.getAlias();
            if (aka != null && !BlankCheck.isBlank(aka)) {
                holder.aka.setText(getString(R.string.weather_target_aka, aka));
                holder.aka.setVisibility(View.VISIBLE);
            } else {
                holder.aka.setVisibility(View.GONE);
            }

            // Distance and altitude are shown only for mountains; a distance of -1, meaning no
            // location yet, shows the missing-value text.
            if (entry.target.getType() == TargetType.MOUNTAIN) {
                holder.distance.setVisibility(View.VISIBLE);
                if (entry.distanceMeters >= 0.0) {
                    holder.distance.setText(ForecastFormatter.formatDistance(activity, entry.distanceMeters));
                } else {
                    holder.distance.setText(getString(R.string.missing_value));
                }
                holder.altitude.setVisibility(View.VISIBLE);
                holder.altitude.setText(ForecastFormatter.formatAltitude(activity, entry.target.getAltitude()));
            } else {
                holder.distance.setVisibility(View.GONE);
                holder.altitude.setVisibility(View.GONE);
            }

            String tags = FilterLabels.join(entry.filterTags,
                    getString(R.string.weather_filter_mountains),
                    getString(R.string.weather_filter_scenic_spots));
            holder.tags.setText(tags);

            // Recycled holders keep their old toolbar menu, so it is cleared before inflating to
            // avoid duplicate items.
            holder.menuToolbar.getMenu().clear();
            holder.menuToolbar.inflateMenu(R.menu.menu_list_item_online_weather);
        }

        @Override
        public int getItemCount() {
            return entries.size();
        }

        /**
         * Removes the swiped favorite, broadcasts the removal, saves the set and offers an undo;
         * on the removal action the receiver of each favorites-only instance rebuilds its list.
         */
        private void removeEntry(int position) {
            final WeatherEntry entry = entries.get(position);

            entries.remove(entry);
            favorites.remove(entry.target.getId());
            Intent intent = new Intent("com.ubiris.dija.BROADCAST_WEATHER_FAVORITE_REMOVED");
            intent.putExtra("com.ubiris.dija.EXTRA_ID", entry.target.getId());
            sendBroadcast(intent);
            WeatherFavorites.saveFavorites(getActivity(), favorites);
            if (entries.isEmpty()) {
                showEmptyMessage(R.string.weather_no_favorite);
            }

            // The range change refreshes rows below the removed one so their bound positions stay
            // current.
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, entries.size());

            Snackbar snackBar = Snackbar.make(getContentView(),
                    getString(R.string.weather_favorite_removed, entry.target.getName()),
                    Snackbar.LENGTH_LONG);
            // The undo action captures the entry and its former position.
            snackBar.setAction(R.string.weather_undo, view -> restoreEntry(entry, position, view));
            snackBar.show();
        }

        /**
         * Reinserts the entry at its saved position, restores it as a favorite, hides the empty
         * message, and then broadcasts and persists the change.
         */
        private void restoreEntry(WeatherEntry entry, int position, View view) {
            favorites.add(entry.target.getId());
            entries.add(position, entry);
            warningView.setVisibility(View.GONE);

            notifyItemInserted(position);
            notifyItemRangeChanged(position, entries.size());

            // Notify UI.
            Intent intent = new Intent("com.ubiris.dija.BROADCAST_WEATHER_FAVORITE_ADDED");
            intent.putExtra("com.ubiris.dija.EXTRA_ID", entry.target.getId());
            sendBroadcast(intent);

            // Persist favorites.
            WeatherFavorites.saveFavorites(getActivity(), favorites);
        }
    }

    /**
     * Listeners are attached once per holder and look up the adapter position when clicked, so
     * recycled holders act on the row they currently show.
     */
    private class WeatherViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView name;
        TextView nativeName;
        TextView aka;
        TextView altitude;
        TextView distance;
        TextView tags;
        Toolbar menuToolbar;

        public WeatherViewHolder(View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.favorite);
            icon.setOnClickListener(this::onFavoriteClick);
            menuToolbar = itemView.findViewById(R.id.menu);
            menuToolbar.setOnMenuItemClickListener(this::onMenuItemClick);
            name = itemView.findViewById(R.id.name);
            nativeName = itemView.findViewById(R.id.native_name);
            aka = itemView.findViewById(R.id.aka);
            altitude = itemView.findViewById(R.id.altitude);
            distance = itemView.findViewById(R.id.distance);
            tags = itemView.findViewById(R.id.tags);

            itemView.setOnClickListener(this::onItemClick);
        }

        /**
         * Toggles the favorite; the icon is redrawn when the receiver handles the broadcast,
         * either by rebinding this row or by rebuilding the list.
         */
        private void onFavoriteClick(View view) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            final WeatherEntry entry = entries.get(position);

            Intent intent;
            if (favorites.contains(entry.target.getId())) {
                favorites.remove(entry.target.getId());
                intent = new Intent("com.ubiris.dija.BROADCAST_WEATHER_FAVORITE_REMOVED");
            } else {
                favorites.add(entry.target.getId());
                intent = new Intent("com.ubiris.dija.BROADCAST_WEATHER_FAVORITE_ADDED");
            }
            intent.putExtra("com.ubiris.dija.EXTRA_ID", entry.target.getId());
            sendBroadcast(intent);

            // Persist.
            WeatherFavorites.saveFavorites(getActivity(), favorites);
        }

        /**
         * Show-on-map is handled by a broadcast receiver elsewhere; the external option builds a
         * geo URI from a string resource formatted with latitude, longitude and name, and offers
         * it through a chooser.
         */
        private boolean onMenuItemClick(MenuItem item) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return false;
            }
            final WeatherEntry entry = entries.get(position);

            if (item.getItemId() == R.id.show_on_map) {
                Intent intent = new Intent("com.ubiris.dija.BROADCAST_SHOW_ON_MAP");
                intent.putExtra("com.ubiris.dija.EXTRA_ID", entry.target.getId());
                sendBroadcast(intent);
                return true;
            } else if (item.getItemId() == R.id.open_external_map) {
                String geoString = getString(R.string.geo_url_with_label,
                        entry.target.getLatitude(),
                        entry.target.getLongitude(),
                        entry.target.getName());
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(geoString));
                startActivity(Intent.createChooser(intent, getString(R.string.open_external_map)));
                return true;
            } else {
                return false;
            }
        }

        /**
         * Without a network, the no-connection dialog is shown instead of the weather dialog,
         * before the position is even checked.
         */
        private void onItemClick(View view) {
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            if (!NetworkUtils.isNetworkConnected(activity)) {
                NoConnDialogFragment.show(activity, OnlineWeatherFragment.this);
                return;
            }

            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            WeatherEntry entry = entries.get(position);
            GetWeatherDialogFragment.show(activity, entry.target.getId(), entry.target.getName());
        }
    }

    /**
     * A distance of -1 means not yet computed; location is built from the target's coordinates and
     * altitude so Location.distanceTo can be used against the user's position.
     */
    private static class WeatherEntry {
        Destination target;
        Location location;
        double distanceMeters = -1.0;
        List<String> filterTags;

        public WeatherEntry(Context context, Destination target) {
            this.target = target;
            // Filter tags are computed once per entry, and each refreshList creates new entries.
            this.filterTags = FilterLabels.getFilterLabels(context, target);
            this.location = new Location("");
            location.setLatitude(target.getLatitude());
            location.setLongitude(target.getLongitude());
            location.setAltitude(target.getAltitude());
        }

        public boolean matchesFilter(List<String> tags) {
            return FilterLabels.containsAll(tags, filterTags);
        }
    }

    /**
     * Ascending by distance; any entry still at -1 sorts ahead of those with a computed distance.
     */
    private static class DistanceComparator implements Comparator<WeatherEntry> {
        @Override
        public int compare(WeatherEntry a, WeatherEntry b) {
            return Double.compare(a.distanceMeters, b.distanceMeters);
        }
    }
}
