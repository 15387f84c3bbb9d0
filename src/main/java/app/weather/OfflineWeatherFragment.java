/*
 * Lists the stored weather forecast records of one type from a local SQLite table, with text
 * search, a menu on each row and a multi-select delete mode. The cursor built by refreshCursor is
 * state shared with the adapter, which reads rows by position, and selectedPositions keys its
 * checked state by those same cursor positions. Destinations from a restored WeatherService are
 * indexed by id and by name so that rows can show altitude and the distance from currentLocation.
 * A broadcast receiver registered in onCreate and unregistered in onDestroy brings in new
 * metadata, locations and saved records. onAttach (type) and onCreate (database) must run before
 * onCreateView builds the list and runs the first query.
 */
package app.weather;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvirel.twmtcast.R;
import com.evvirel.twmtcast.app.WeatherActivity;

import data.store.WeatherForecastDatabaseHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.TreeMap;

import app.dialog.PromptDialogFragment;
import app.settings.AppPreferences;
import model.Destination;
import forecast.ForecastFormatter;
import weather.WeatherService;

public class OfflineWeatherFragment extends BaseFragment implements SearchView.OnQueryTextListener {

    private static final String TAG = "Offline";
    /**
     * Request code passed to the prompt dialog; onActivityResult acts on resultCode alone and does
     * not compare it.
     */
    private static final int REQUEST_DELETE = 0;

    private WeatherForecastDatabaseHelper dbHelper;
    private SQLiteDatabase database;
    private RecyclerView recyclerView;
    private View warningView;
    private TextView warningTextView;
    /**
     * Record type read from the arguments in onAttach; it filters every query, types 1 and 2 pick
     * the empty-list message, and type 2 also removes the show-on-map row item.
     */
    private int type;
    /**
     * Rows sorted newest first, so adapter position i is cursor row i; null until the first
     * refreshCursor, which closes and replaces it on each call.
     */
    private Cursor cursor;
    /**
     * Formats a row's time as year/month/day and 24-hour hour:minute in the default time zone.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    /**
     * Filled from the service's destinations; a later destination with the same id or name
     * overwrites the earlier entry, and entries are only added or replaced, never removed.
     */
    private Map<String, Location> locationsById;
    private Map<String, Location> locationsByName;
    private Location currentLocation;
    /**
     * Null until onCreateOptionsMenu runs; refreshCursor checks for null, but the action mode
     * callbacks and onPrepareOptionsMenu expect it to be set.
     */
    private MenuItem deleteMenuItem;
    private ActionMode actionMode;
    private MenuItem actionModeDeleteItem;
    /**
     * Keys are cursor positions; a deselected position is removed rather than set to false, so
     * size() equals the number of checked rows.
     */
    private SparseBooleanArray selectedPositions = new SparseBooleanArray();
    /**
     * An empty or null query means no filter.
     */
    private String searchQuery = "";
    /**
     * Drives the selection mode started from the toolbar delete item; the adapter checks
     * actionMode to choose between checkboxes and row menus.
     */
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Starting a mode clears any earlier selection and rebinds every row so checkboxes
            // appear; the toolbar delete item is hidden until the mode ends.
            Log.d(TAG, "Creating action mode: "+mode);
            MenuInflater menuInflater = getActivity().getMenuInflater();
            menuInflater.inflate(R.menu.menu_offline_weather_action_mode, menu);
            actionModeDeleteItem = menu.findItem(R.id.delete);
            actionMode = mode;
            selectedPositions.clear();
            recyclerView.getAdapter().notifyDataSetChanged();
            deleteMenuItem.setVisible(false);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            Log.d(TAG, "Preparing action mode: "+mode);
            // The title starts at a count of 0 and delete stays disabled until a row is checked;
            // returning false reports that the menu was not changed.
            mode.setTitle(getString(R.string.action_mode_selection_title, 0));
            actionModeDeleteItem.setEnabled(false);
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            Log.d(TAG, "Action item clicked.");
            switch (item.getItemId()) {
            case R.id.delete:
                // Deletion is deferred: the prompt's OK result reaches onActivityResult, which
                // calls deleteSelected.
                int selectedItemCount = selectedPositions.size();
                PromptDialogFragment.newBuilder(getActivity())
                    .requestResultFor(REQUEST_DELETE, OfflineWeatherFragment.this)
                    .setMessage(getString(R.string.weather_delete_prompt, selectedItemCount))
                    .setPositiveButton(android.R.string.ok, Activity.RESULT_OK)
                    .setNegativeButton(android.R.string.cancel, Activity.RESULT_CANCELED)
                    .show();
                return true;

            case R.id.select_all:
                if (cursor == null) {
                    return true;
                }
                // Toggle logic: with 5 rows and 5 selected, everything is cleared; with 3 of 5
                // selected, only the 2 unchecked positions are added and only those rows are
                // rebound.
                if (selectedPositions.size() >= cursor.getCount()) {
                    // Clear all
                    selectedPositions.clear();
                    recyclerView.getAdapter().notifyDataSetChanged();
                } else { // Is not all selected.
                    // Select all.
                    for (int i = 0 ; i < cursor.getCount() ; i++) {
                        if (!selectedPositions.get(i, false)) {
                            selectedPositions.put(i, true);
                            recyclerView.getAdapter().notifyItemChanged(i);
                        }
                    }
                }
                // Title and delete state are updated after either branch, so clearing everything
                // disables delete again.
                int num = selectedPositions.size();
                actionMode.setTitle(getString(R.string.action_mode_selection_title, num));
                actionModeDeleteItem.setEnabled(num > 0);
                return true;

            default:
                return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            Log.d(TAG, "Destroying action mode.");
            // Clearing actionMode makes rebinding hide the checkboxes and show the row menus; the
            // selection itself is cleared on the next onCreateActionMode or by deleteSelected.
            actionMode = null;
            recyclerView.getAdapter().notifyDataSetChanged();
            deleteMenuItem.setVisible(true);
        }

    };

    /**
     * A null or empty id falls back to a lookup by name; a non-empty id is looked up only by id.
     * Returns null when nothing matches, and the row then hides altitude, distance and its menu.
     */
    private Location findLocation(String id, String name) {
        if (id == null || id.length() == 0) {
            // use name
            return locationsByName.get(name);
        } else {
            return locationsById.get(id);
        }
    }

    /**
     * The type travels in the arguments Bundle and is read back in onAttach, so fragments should
     * be created here rather than through the constructor.
     */
    public static OfflineWeatherFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt("type", type);

        OfflineWeatherFragment instance = new OfflineWeatherFragment();
        instance.setArguments(args);
        return instance;
    }

    /**
     * Closes the previous cursor before replacing it, then rebinds the list and sets the
     * empty-state warning and the visibility of the delete item from the new row count.
     */
    private void refreshCursor() {
        if (cursor != null) {
            cursor.close();
        }

        // A null or empty query lists every record of this type.
        boolean isSearching = searchQuery != null && searchQuery.length() > 0;
        if (!isSearching) {
            // The type is bound as a parameter; rows are sorted by time descending, with _ID
            // descending breaking ties between equal times.
            cursor = database.rawQuery(
                    String.format("SELECT * from %s WHERE %s = ? ORDER BY %s DESC, %s DESC",
                        "weather_forecast",
                        "type",
                        "time",
                        BaseColumns._ID),
                    new String[] { String.valueOf(type) });
        } else {
            // The query is wrapped as %query% and bound three times, so a row matches when any of
            // name, native_name or aka contains it as a substring.
            cursor = database.rawQuery(
                    String.format("SELECT * from %s WHERE %s = ? AND (%s LIKE ? OR %s LIKE ? OR %s LIKE ?) ORDER BY %s DESC, %s DESC",
                        "weather_forecast",
                        "type",
                        "name",
                        "native_name",
                        "aka",
                        "time",
                        BaseColumns._ID),
                    new String[] { String.valueOf(type), "%"+searchQuery+"%", "%"+searchQuery+"%", "%"+searchQuery+"%" });
        }
        recyclerView.getAdapter().notifyDataSetChanged();
        // Three outcomes: rows found; a search that matched nothing; or nothing stored for this
        // type.
        if (cursor.getCount() > 0) {
            warningView.setVisibility(View.GONE);
            if (deleteMenuItem != null) {
                deleteMenuItem.setVisible(true);
            }
        } else if (isSearching) {
            Log.i(TAG, "No saved or matched weather.");
            warningTextView.setText(R.string.weather_no_matched);
            warningView.setVisibility(View.VISIBLE);
            if (deleteMenuItem != null) {
                deleteMenuItem.setVisible(false);
            }
        } else {
            Log.i(TAG, "No saved or matched weather.");
            // Types other than 1 and 2 keep whatever text the warning view already shows.
            switch (type) {
            case 1:
                warningTextView.setText(R.string.weather_no_saved);
                break;

            case 2:
                warningTextView.setText(R.string.weather_no_history);
                break;
            }
            warningView.setVisibility(View.VISIBLE);
            if (deleteMenuItem != null) {
                deleteMenuItem.setVisible(false);
            }
        }
    }

    /**
     * Null metadata shows a warning and skips the query, so a list built for the first time stays
     * empty. Otherwise the destination maps are filled before the requery, so that the rows bound
     * afterwards can find their locations.
     */
    private void applyWeatherMetadata(WeatherService weatherService) {
        if (weatherService == null) {
            warningTextView.setText(R.string.weather_no_metadata_message);
            warningView.setVisibility(View.VISIBLE);
        } else {
            for (Destination destination : weatherService.getPoints()) {
                String name = destination.getName();
                // A Location needs a provider label; the class's simple name is used, and only the
                // coordinates are used later.
                Location location = new Location(OfflineWeatherFragment.class.getSimpleName());
                location.setLatitude(destination.getLatitude());
                location.setLongitude(destination.getLongitude());
                location.setAltitude(destination.getAltitude());
                locationsById.put(destination.getId(), location);
                locationsByName.put(name, location);
            }
            refreshCursor();
        }
    }

    /**
     * Positions refer to the current cursor, so this must run before any requery. With positions 0
     * and 2 checked among 4 rows, two rows are deleted by their _ID. It then clears the selection,
     * finishes the mode (which triggers onDestroyActionMode) and requeries.
     */
    private void deleteSelected() {
        if (cursor == null) {
            return;
        }
        int count = cursor.getCount();
        for (int i = 0 ; i < count ; i++) {
            if (selectedPositions.get(i, false)) {
                cursor.moveToPosition(i);
                // The row's own _ID identifies it, not its location id, so two records for the
                // same place are deleted separately.
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(BaseColumns._ID));
                database.delete("weather_forecast", BaseColumns._ID + " = " + id, null);
            }
        }
        selectedPositions.clear();
        if (actionMode != null) {
            actionMode.finish();
        }
        refreshCursor();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starting point for distance labels until a location broadcast replaces it.
        this.currentLocation = AppPreferences.getLastLocation(getActivity());

        locationsById = new TreeMap<>();
        locationsByName = new TreeMap<>();
        dbHelper = new WeatherForecastDatabaseHelper(getActivity());
        // A single writable database is held for the fragment's life and closed in onDestroy after
        // the cursor.
        database = dbHelper.getWritableDatabase();

        IntentFilter intentFilter  = new IntentFilter();
        intentFilter.addAction("com.ubiris.dija.BROADCAST_WEATHER_METADATA");
        intentFilter.addAction("com.ubiris.dija.BROADCAST_WEATHER_SAVED");
        intentFilter.addAction("com.ubiris.dija.BROADCAST_LOCATION_ACQUIRED");
        // weatherReceiver handles these three actions; it is registered here and unregistered in
        // onDestroy, so it also receives broadcasts while no view exists.
        registerReceiver(weatherReceiver, intentFilter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_offline_weather, menu);

        // Kept so that refreshCursor and the action mode callbacks can show or hide it.
        deleteMenuItem = menu.findItem(R.id.delete);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.fragment_offline_weather, container, false);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView = rootView.findViewById(R.id.list);
        // The framework does not save or restore the list's view state; the list is rebuilt from
        // the cursor.
        recyclerView.setSaveEnabled(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter reads the fragment's cursor field directly; until applyWeatherMetadata runs
        // a query, getItemCount returns 0.
        recyclerView.setAdapter(new OfflineWeatherAdapter(getActivity()));
        androidx.recyclerview.widget.DividerItemDecoration divider = new androidx.recyclerview.widget.DividerItemDecoration(getActivity(), ((LinearLayoutManager)layoutManager).getOrientation());
        recyclerView.addItemDecoration(divider);

        warningView = rootView.findViewById(R.id.warning);
        warningTextView = rootView.findViewById(R.id.warning_text);
        // A null service leaves the list unqueried here; a later metadata broadcast can fill it.
        WeatherService weatherService = WeatherService.restore(getContext());
        applyWeatherMetadata(weatherService);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The cursor is closed before the database it came from.
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
        database.close();
        dbHelper.close();

        unregisterReceiver(weatherReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.delete:
            // The callback's onCreateActionMode resets the selection and hides this item.
            recyclerView.startActionMode(this.actionModeCallback);
            return true;

        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search));
        // The listener is set again on each prepare.
        searchView.setOnQueryTextListener(this);

        // Delete is offered only when the current query returned rows.
        deleteMenuItem.setVisible(cursor != null && cursor.getCount() > 0);

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Only a submitted query reruns the search; onQueryTextChange ignores typing, so the list
        // does not filter as the user types.
        setSearchQuery(query);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any OK result deletes the current selection; a cancel leaves the selection and the mode
        // as they are.
        if (resultCode == Activity.RESULT_OK) {
            deleteSelected();
        }
    }

    public void setSearchQuery(String query) {
        searchQuery = query;
        refreshCursor();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Bundle arguments = getArguments();
        // Arguments come from newInstance; a fragment built without them has no Bundle to read
        // here.
        type = arguments.getInt("type");
    }

    /**
     * Binds cursor rows to list items; each bind moves the shared cursor to its position before
     * reading any columns.
     */
    private class OfflineWeatherAdapter extends RecyclerView.Adapter<WeatherViewHolder> {

        private FragmentActivity activity;
        private LayoutInflater inflater;

        public OfflineWeatherAdapter(FragmentActivity activity) {
            this.activity = activity;
            this.inflater = LayoutInflater.from(activity);
        }

        @Override
        public int getItemCount() {
            return cursor == null ? 0 : cursor.getCount();
        }

        @Override
        public WeatherViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = inflater.inflate(R.layout.list_item_offline_weather, parent, false);
            return new WeatherViewHolder(v);
        }

        @Override
        public void onBindViewHolder(WeatherViewHolder holder, int position) {
            // Captured for the click lambda, which reuses this value when the row is clicked.
            final int currentPosition = position;
            cursor.moveToPosition(currentPosition);
            holder.checkBox.setChecked(selectedPositions.get(currentPosition, false));
            // INVISIBLE rather than GONE keeps the checkbox's space, so rows do not shift when the
            // mode starts or ends.
            holder.checkBox.setVisibility(actionMode == null ? View.INVISIBLE : View.VISIBLE);

            String id = cursor.getString(cursor.getColumnIndexOrThrow("id"));
            String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            holder.nameView.setText(name);
            String nativeName = cursor.getString(cursor.getColumnIndexOrThrow("native_name"));
            if (nativeName != null && nativeName.length() > 0) {
                holder.nativeNameView.setText(nativeName);
                holder.nativeNameView.setVisibility(View.VISIBLE);
            } else {
                holder.nativeNameView.setVisibility(View.GONE);
            }
            String aka = cursor.getString(cursor.getColumnIndexOrThrow("aka"));
            if (aka != null && aka.length() > 0) {
                holder.akaView.setText(getString(R.string.weather_target_aka, aka));
                holder.akaView.setVisibility(View.VISIBLE);
            } else {
                holder.akaView.setVisibility(View.GONE);
            }

            // The row menu is the inverse of the checkbox; it is cleared on every bind because
            // holders are reused and inflateMenu would otherwise add its items a second time.
            holder.menuToolbar.setVisibility(actionMode == null ? View.VISIBLE : View.INVISIBLE);
            holder.menuToolbar.getMenu().clear();

            // A menu is inflated only when the location is found, so rows with unknown locations
            // get no row menu.
            final Location location = findLocation(id, name);
            if (location == null) {
                holder.altitudeView.setVisibility(View.GONE);
                holder.distanceView.setVisibility(View.GONE);
            } else {
                // Altitudes of zero or below are hidden; others are truncated to int, e.g. 1234.7
                // is shown as 1234.
                if (location.getAltitude() <= 0) {
                    holder.altitudeView.setVisibility(View.GONE);
                } else {
                    holder.altitudeView.setVisibility(View.VISIBLE);
                    holder.altitudeView.setText(ForecastFormatter.formatAltitude(activity, (int) location.getAltitude()));
                }

                holder.menuToolbar.inflateMenu(R.menu.menu_list_item_offline_weather);

                // Type 2 rows keep the external map and delete items but lose show on map.
                if (type == 2) {
                    holder.menuToolbar.getMenu().removeItem(R.id.show_on_map);
                }
                holder.menuToolbar.setOnMenuItemClickListener(item -> onItemMenuClick(holder, item));

                if (currentLocation == null) {
                    holder.distanceView.setVisibility(View.GONE);
                } else {
                    holder.distanceView.setVisibility(View.VISIBLE);
                    // distanceTo returns meters; a negative result is shown as the missing-value
                    // text instead.
                    double distance = currentLocation.distanceTo(location);
                    if (distance >= 0) {
                        holder.distanceView.setText(ForecastFormatter.formatDistance(activity, distance));
                    } else {
                        holder.distanceView.setText(getString(R.string.missing_value));
                    }
                }
            }

            long time = cursor.getLong(cursor.getColumnIndexOrThrow("time"));
            String timeString = dateFormat.format(WeatherService.toDate(time));
            holder.timeView.setText(timeString);

            holder.itemView.setOnClickListener(view -> onItemClick(currentPosition, view));
        }

        /**
         * Uses the holder's current adapter position rather than the one it was bound with, then
         * reads the row again. location is non-null here, because these items exist only on rows
         * whose location was found at bind time.
         */
        private boolean onItemMenuClick(WeatherViewHolder holder, MenuItem menuItem) {
            cursor.moveToPosition(holder.getAdapterPosition());
            long id = cursor.getLong(cursor.getColumnIndexOrThrow(BaseColumns._ID));
            String locationId = cursor.getString(cursor.getColumnIndexOrThrow("id"));
            String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            Location location = findLocation(locationId, name);
            switch (menuItem.getItemId()) {
            case R.id.show_on_map:
                Intent showOnMapIntent = new Intent("com.ubiris.dija.BROADCAST_SHOW_ON_MAP");
                // Only the location id is sent; a receiver elsewhere resolves and shows it.
                showOnMapIntent.putExtra("com.ubiris.dija.EXTRA_ID", locationId);
                sendBroadcast(showOnMapIntent);
                return true;

            case R.id.open_external_map:
                // Fills the geo URL resource with latitude, longitude and name, then lets the user
                // choose a map app.
                String uriText = getString(R.string.geo_url_with_label, location.getLatitude(), location.getLongitude(), name);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW);
                mapIntent.setData(Uri.parse(uriText));
                startActivity(Intent.createChooser(mapIntent, getString(R.string.open_external_map)));
                return true;

            case R.id.delete:
                // Single-row delete needs no prompt and leaves selectedPositions as it is.
                database.delete("weather_forecast", BaseColumns._ID + " = " + id, null);
                refreshCursor();
                return true;

            default:
                return false;
            }
        }

        /**
         * In selection mode a tap toggles the row's check; otherwise it opens WeatherActivity with
         * the row's location id, name and stored data column.
         */
        private void onItemClick(int position, View view) {
            if (actionMode != null) {
                // In action mode;
                if (!selectedPositions.get(position, false)) {
                    // Checked positions are stored as true, and unchecking deletes the key, so
                    // that size() stays equal to the checked count.
                    selectedPositions.put(position, true);
                } else {
                    selectedPositions.delete(position);
                }
                // Only this row is rebound; then the title and the delete item follow the new
                // count.
                recyclerView.getAdapter().notifyItemChanged(position);
                int selectedItemCount = selectedPositions.size();
                actionMode.setTitle(getString(R.string.action_mode_selection_title, selectedItemCount));
                actionModeDeleteItem.setEnabled(selectedItemCount > 0);
                return;
            }
            cursor.moveToPosition(position);
            String locationId = cursor.getString(cursor.getColumnIndexOrThrow("id"));
            String data = cursor.getString(cursor.getColumnIndexOrThrow("data"));
            Intent intent = new Intent(getActivity(), WeatherActivity.class);
            intent.putExtra(WeatherActivity.EXTRA_ID, locationId);
            intent.putExtra(WeatherActivity.EXTRA_NAME, cursor.getString(cursor.getColumnIndexOrThrow("name")));
            intent.putExtra(WeatherActivity.EXTRA_DATA, data);
            startActivity(intent);
        }

    }

    /**
     * Caches the item views so that each bind looks up nothing by id.
     */
    private class WeatherViewHolder extends RecyclerView.ViewHolder {

        CheckBox checkBox;
        TextView nameView;
        TextView nativeNameView;
        TextView akaView;
        Toolbar menuToolbar;
        TextView altitudeView;
        TextView distanceView;
        TextView timeView;

        public WeatherViewHolder(View itemView) {
            super(itemView);

            checkBox = itemView.findViewById(R.id.checkbox);
            nameView = itemView.findViewById(R.id.name);
            nativeNameView = itemView.findViewById(R.id.native_name);
            akaView = itemView.findViewById(R.id.aka);
            altitudeView = itemView.findViewById(R.id.altitude);
            distanceView = itemView.findViewById(R.id.distance);
            timeView = itemView.findViewById(R.id.time);
            menuToolbar = itemView.findViewById(R.id.menu);
        }

    }

    /**
     * Reacts to three actions registered in onCreate; each branch guards against running before
     * the view exists, since the views are created only in onCreateView.
     */
    private BroadcastReceiver weatherReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.ubiris.dija.BROADCAST_WEATHER_METADATA".equals(intent.getAction())) {
                // applyWeatherMetadata touches the warning views and the list, so it needs a built
                // view; onCreateView restores the metadata itself when the view is built.
                if (getView() != null) {
                    WeatherService weatherService = WeatherService.restore(context);
                    applyWeatherMetadata(weatherService);
                }
            } else if ("com.ubiris.dija.BROADCAST_LOCATION_ACQUIRED".equals(intent.getAction())) {
                // Replacing the location and rebinding every row recomputes all distances;
                // recyclerView is null before onCreateView.
                currentLocation = intent.getParcelableExtra("com.ubiris.dija.EXTRA_LOCATION");
                if (recyclerView != null) {
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            } else if ("com.ubiris.dija.BROADCAST_WEATHER_SAVED".equals(intent.getAction())) {
                // As above; a view built later queries the saved records itself.
                if (getView() != null) {
                    refreshCursor();
                }
            }
        }
    };

}
