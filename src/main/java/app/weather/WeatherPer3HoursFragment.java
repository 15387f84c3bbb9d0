/*
 * Renders a per-3-hours forecast as a table. onCreateView decodes the "data" argument, wraps it in
 * ForecastModel, and passes it to populateTable, which creates Forecast from the per-3-hours
 * series and units. For each period a DayFormatter supplies the texts and the icon. A Calendar
 * cursor starts at the forecast start, moves one interval per period, and a change in its MM/dd
 * text starts a new date header. Landscape adds inflated rows directly to the table, while
 * portrait fills nine TableRows cell by cell and adds them once the loop ends.
 */
package app.weather;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.evvirel.twmtcast.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.settings.AppPreferences;
import app.util.WidgetHelper;

import forecast.DayFormatter;
import forecast.Forecast;
import forecast.ForecastModel;

import weather.WeatherService;

import model.ForecastDay;
import model.WeatherResponse;

/**
 * Shows one forecast, decoded from the "data" argument, as a table whose shape depends on
 * orientation: landscape gets one row per period, portrait one column per period.
 */
public class WeatherPer3HoursFragment extends BaseFragment {

    /**
     * These formatters use the device's default time zone and locale, so date headers change at
     * the device's local midnight.
     */
    private DateFormat dayFormat = new SimpleDateFormat("MM/dd");
    /**
     * "E" gives the short weekday name in the default locale, shown next to each date.
     */
    private DateFormat weekdayFormat = new SimpleDateFormat("E");
    /**
     * 24-hour time for each period's start, for example 21:00.
     */
    private DateFormat timeFormat = new SimpleDateFormat("HH:mm");
    /**
     * Kept from onCreateView so inflated cells get layout params from the real parent; nothing is attached
     * to it here.
     */
    private ViewGroup container;

    /**
     * Inflates without attaching; the fresh TableRow.LayoutParams passed to addView replace
     * whatever the XML gave.
     */
    private void addValueCell(LayoutInflater inflater, ViewGroup container, TableRow row, String value) {
        TextView view = (TextView) inflater.inflate(R.layout.card_weather_table_text, container, false);
        view.setText(value);
        row.addView(view, new TableRow.LayoutParams());
    }

    /**
     * Works like addValueCell but uses the header layout; in portrait, populateTable calls it once
     * per row at each new date, which puts a header column before that date's periods.
     */
    private void addHeaderCell(LayoutInflater inflater, ViewGroup container, TableRow row, String value) {
        TextView view = (TextView) inflater.inflate(R.layout.card_weather_table_header, container, false);
        view.setText(value);
        row.addView(view, new TableRow.LayoutParams());
    }

    /**
     * Rebuilds the table from scratch each call. When Forecast.from yields null, the table is
     * hidden rather than left empty.
     */
    private void populateTable(View rootView, ForecastModel model) {
        // The inflater comes from the activity, not from onCreateView, because populateTable
        // receives only the root view.
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        TableLayout tableBody = rootView.findViewById(R.id.table);
        tableBody.removeAllViews();
        Forecast forecast = Forecast.from(model.getPer3Hours(), model.getUnits());
        if (forecast != null) {
            Context context = getActivity();
            // The same icon loader is passed to every DayFormatter for its setIcon call.
            WidgetHelper iconLoader = getHelper();
            // Orientation is read from the configuration on every build, so each build uses the
            // orientation in effect at that moment.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Landscape: one list row per forecast period, with a header row per day
                Calendar currentTime = Calendar.getInstance();
                // Each ForecastDay is taken as one period starting at this cursor. For example,
                // start 21:00 and a 10800 s interval label the rows 21:00, then 00:00, which
                // starts a new date.
                currentTime.setTime(WeatherService.toDate(forecast.getStartTime()));
                // Holds the previous period's MM/dd text, so a change between periods starts a new
                // header.
                String date = null;
                for (ForecastDay day : forecast.getDays()) {
                    // Each formatter receives the forecast's units, so the values of an "imperial"
                    // series are converted before formatting.
                    DayFormatter dayFormatter = new DayFormatter(context, iconLoader, forecast.getUnits(), day);
                    // The date text comes from the cursor, not from the period, so headers follow
                    // the start time plus elapsed intervals.
                    String currentDate = dayFormat.format(currentTime.getTime());
                    // date starts as null, so the first period always gets a header row.
                    if (!currentDate.equals(date)) {
                        // Inflated with the container only for layout params; it is added to the
                        // table with new TableLayout params.
                        View headerRow = inflater.inflate(R.layout.list_item_weather_per3hour_header, container, false);
                        ((TextView) headerRow.findViewById(R.id.date)).setText(currentDate);
                        ((TextView) headerRow.findViewById(R.id.weekday)).setText(weekdayFormat.format(currentTime.getTime()));
                        // The header's wind speed column title follows the wind speed unit
                        // preference.
                        TextView windSpeed = headerRow.findViewById(R.id.wind_speed);
                        // Only MPS and BEAUFORT set a label; any other unit leaves the header text
                        // as inflated.
                        switch (AppPreferences.getWindSpeedUnit(context)) {
                            case MPS:
                                windSpeed.setText(getString(R.string.weather_wind_speed));
                                break;
                            case BEAUFORT:
                                windSpeed.setText(getString(R.string.weather_beaufort));
                                break;
                        }
                        tableBody.addView(headerRow, new TableLayout.LayoutParams());
                    }
                    // One row per period, labelled with the cursor's time before the cursor moves.
                    View row = inflater.inflate(R.layout.list_item_weather_per3hour_row, container, false);
                    ((TextView) row.findViewById(R.id.time)).setText(timeFormat.format(currentTime.getTime()));
                    // The icon receives the cursor, which holds this period's start time.
                    dayFormatter.setIcon(row.findViewById(R.id.icon), currentTime);
                    ((TextView) row.findViewById(R.id.temperature)).setText(dayFormatter.getTemperatureText());
                    ((TextView) row.findViewById(R.id.feels)).setText(dayFormatter.getFeelsLikeText());
                    ((TextView) row.findViewById(R.id.wind_grade)).setText(dayFormatter.getWindGradeText());
                    ((TextView) row.findViewById(R.id.wind_dir)).setText(dayFormatter.getWindDirection());
                    ((TextView) row.findViewById(R.id.precip)).setText(dayFormatter.getPrecipText());
                    ((TextView) row.findViewById(R.id.humid)).setText(dayFormatter.getHumidityText());
                    ((TextView) row.findViewById(R.id.comfort)).setText(dayFormatter.getComfortText());
                    tableBody.addView(row, new TableLayout.LayoutParams());
                    // Advanced after the row is built, so each row shows the start of its own
                    // period.
                    currentTime.add(Calendar.SECOND, (int) forecast.getIntervalSeconds());
                    // Stored after the row is built, so the next period compares against this
                    // one's date.
                    date = currentDate;
                }
            } else {
                // Portrait: one table row per quantity, one column per forecast period
                float density = context.getResources().getDisplayMetrics().density;
                // Rows appear in the order of these newRow calls, since they are added to the
                // table from this list.
                List<TableRow> rows = new ArrayList<>();
                // dateRow carries the date headers and each period's time, above the icon row.
                TableRow dateRow = newRow(context, rows);
                TableRow weatherRow = newRow(context, rows);
                TableRow tempRow = newRow(context, rows);
                TableRow feelsRow = newRow(context, rows);
                TableRow windRow = newRow(context, rows);
                TableRow dirRow = newRow(context, rows);
                TableRow humidityRow = newRow(context, rows);
                TableRow rainRow = newRow(context, rows);
                // 3 dp in pixels, truncated: a density of 2.0 gives 6 px.
                int periodMargin = (int) (density * 3);
                // comfortRow is created after periodMargin but is still the last of the nine rows,
                // because newRow sets the order.
                TableRow comfortRow = newRow(context, rows);
                Calendar currentTime = Calendar.getInstance();
                // The cursor starts at the forecast start, as in landscape.
                currentTime.setTime(WeatherService.toDate(forecast.getStartTime()));
                String date = null;
                for (ForecastDay day : forecast.getDays()) {
                    DayFormatter dayFormatter = new DayFormatter(context, iconLoader, forecast.getUnits(), day);
                    String currentDate = dayFormat.format(currentTime.getTime());
                    // Every row gets a header cell on each new date and a value cell for every
                    // period, so all rows keep the same column count.
                    boolean hasNewDate = !currentDate.equals(date);
                    // For example, a 21:00 start with 3-hour steps gives each row a first-date
                    // header, a 21:00 cell, then a second-date header and cells for 00:00, 03:00
                    // and so on.
                    if (hasNewDate) {
                        // The date header shows MM/dd and the weekday on two lines.
                        addHeaderCell(inflater, container, dateRow, currentDate +"\n" + weekdayFormat.format(currentTime.getTime()));
                        addHeaderCell(inflater, container, weatherRow, getString(R.string.weather_weather));
                        addHeaderCell(inflater, container, tempRow, getString(R.string.weather_temperature));
                        addHeaderCell(inflater, container, feelsRow, getString(R.string.weather_feel));
                        // windRow must get one header cell here like the other rows, or its later
                        // cells sit one column off.
                        switch (AppPreferences.getWindSpeedUnit(context)) {
                            case MPS:
                                addHeaderCell(inflater, container, windRow, getString(R.string.weather_wind_speed));
                                break;
                            case BEAUFORT:
                                addHeaderCell(inflater, container, windRow, getString(R.string.weather_beaufort));
                                break;
                        }
                        addHeaderCell(inflater, container, dirRow, getString(R.string.weather_wind_dir));
                        addHeaderCell(inflater, container, humidityRow, getString(R.string.weather_humidity));
                        addHeaderCell(inflater, container, rainRow, getString(R.string.weather_precip));
                        addHeaderCell(inflater, container, comfortRow, getString(R.string.weather_comfort));
                    }
                    // The time goes in dateRow, so it sits above the period's icon in the same
                    // column.
                    addValueCell(inflater, container, dateRow, timeFormat.format(currentTime.getTime()));
                    // Inflated directly rather than through addValueCell, because this cell is an
                    // ImageView.
                    ImageView icon = (ImageView) inflater.inflate(R.layout.card_weather_table_icon, container, false);
                    dayFormatter.setIcon(icon, currentTime);
                    // FIT_CENTER scales the drawable into the view and keeps its aspect ratio.
                    icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    // 36 dp in pixels: a density of 2.0 gives 72 px for both minimum sides.
                    int iconHeight = (int) (density * 36);
                    icon.setMinimumWidth(iconHeight);
                    icon.setMinimumHeight(iconHeight);
                    // Centre gravity places the icon in the middle of its column.
                    TableRow.LayoutParams iconParams = new TableRow.LayoutParams();
                    iconParams.gravity = Gravity.CENTER;
                    weatherRow.addView(icon, iconParams);
                    // The value cells follow the row order, one per row per period.
                    addValueCell(inflater, container, tempRow, dayFormatter.getTemperatureText());
                    addValueCell(inflater, container, feelsRow, dayFormatter.getFeelsLikeText());
                    addValueCell(inflater, container, windRow, dayFormatter.getWindGradeText());
                    addValueCell(inflater, container, dirRow, dayFormatter.getWindDirection());
                    addValueCell(inflater, container, humidityRow, dayFormatter.getHumidityText());
                    addValueCell(inflater, container, rainRow, dayFormatter.getPrecipText());
                    addValueCell(inflater, container, comfortRow, dayFormatter.getComfortText());
                    // The cast to int allows an interval of up to about 68 years in seconds; 10800
                    // moves the cursor 3 hours.
                    currentTime.add(Calendar.SECOND, (int) forecast.getIntervalSeconds());
                    date = currentDate;
                }
                // Added only after the loop, once every row has all its cells.
                for (TableRow row : rows) {
                    // Each row gets its own params with top, bottom and right margins but no left
                    // margin.
                    TableLayout.LayoutParams params = new TableLayout.LayoutParams();
                    params.rightMargin = periodMargin;
                    params.bottomMargin = periodMargin;
                    params.topMargin = periodMargin;
                    tableBody.addView(row, params);
                }
            }
        } else {
            // GONE takes the table out of the layout completely instead of leaving empty space.
            tableBody.setVisibility(View.GONE);
        }
    }

    /**
     * The list order is the order in which rows are later added to the table.
     */
    private TableRow newRow(Context context, List<TableRow> rows) {
        TableRow row = new TableRow(context);
        rows.add(row);
        return row;
    }

    /**
     * The forecast travels as a string under "data"; onCreateView decodes it on each view creation.
     */
    public static WeatherPer3HoursFragment newInstance(String data) {
        WeatherPer3HoursFragment fragment = new WeatherPer3HoursFragment();
        Bundle bundle = new Bundle();
        // Fragment arguments survive recreation, so the forecast string is still there for each
        // later onCreateView.
        bundle.putString("data", data);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Saved for populateTable, which inflates cells against it.
        this.container = container;
        // Not attached here, since the returned view is attached by the fragment itself.
        View rootView = inflater.inflate(R.layout.fragment_weather_forecast, container, false);
        Bundle arguments = getArguments();
        // Decoded again each time the view is created, so the table always reflects the argument
        // string.
        WeatherResponse forecast = WeatherService.decodeWeather(arguments.getString("data"));
        // ForecastModel supplies the per-3-hours series and the units that populateTable reads.
        populateTable(rootView, new ForecastModel(forecast));
        return rootView;
    }
}
