/*
 * Shows a forecast table decoded from a string argument. newInstance stores the string,
 * onCreateView decodes it through WeatherService into a ForecastModel, and bindForecast fills the
 * table. In landscape each forecast period becomes a row, with a header row inserted whenever the
 * date changes. In portrait each period becomes a column across eleven fixed rows, with a header
 * column inserted at each date change. A Calendar starts at the forecast's start time and moves
 * forward one interval per period, giving each period its date, weekday and time label.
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

import androidx.annotation.NonNull;

import com.evvirel.twmtcast.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import forecast.DayFormatter;
import forecast.Forecast;
import forecast.ForecastModel;

import model.ForecastDay;
import model.WeatherResponse;

import weather.WeatherService;

import app.settings.AppPreferences;
import app.util.WidgetHelper;

public class WeatherForecastFragment extends BaseFragment {

    /**
     * Uses the default locale and time zone. The MM/dd text also decides when a new day's header
     * starts.
     */
    private DateFormat dateFormat = new SimpleDateFormat("MM/dd");

    private DateFormat weekdayFormat = new SimpleDateFormat("E");

    /**
     * The HH:mm output is compared with 06:00 and 18:00 to swap in the day and night labels.
     */
    private DateFormat timeFormat = new SimpleDateFormat("HH:mm");

    /**
     * The parent from onCreateView, reused as the inflation root in bindForecast; inflated views
     * are never attached to it.
     */
    private ViewGroup container;

    /**
     * Inflates a text cell and appends it to the row with default TableRow params, so the row
     * sizes it.
     */
    private void addTableText(LayoutInflater inflater, ViewGroup container, TableRow tableRow, String text) {
        TextView cell = (TextView) inflater.inflate(R.layout.card_weather_table_text, container, false);
        cell.setText(text);
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams();
        tableRow.addView(cell, layoutParams);
    }

    /**
     * Works like addTableText but uses the header cell layout.
     */
    private void addTableHeader(LayoutInflater inflater, ViewGroup container, TableRow tableRow, String text) {
        TextView cell = (TextView) inflater.inflate(R.layout.card_weather_table_header, container, false);
        cell.setText(text);
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams();
        tableRow.addView(cell, layoutParams);
    }

    /**
     * The table is cleared first, so binding again replaces everything. If Forecast.from returns
     * null, the table is hidden and nothing is drawn.
     */
    private void bindForecast(final View root, ForecastModel forecastResponse) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        TableLayout table = root.findViewById(R.id.table);
        table.removeAllViews();
        // Built from the model's 12-hour periods and its units.
        Forecast forecast = Forecast.from(forecastResponse.getPer12Hours(), forecastResponse.getUnits());
        if (forecast == null) {
            table.setVisibility(View.GONE);
            return;
        }
        Context context = getActivity();
        WidgetHelper helper = getHelper();
        // Landscape lists one row per period; portrait builds one column per period.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Calendar calendar = Calendar.getInstance();
            // Sets the first period's time. Each loop step adds getIntervalSeconds, so with a
            // 43200-second interval starting at 06:00 the labels alternate day, night, day.
            Date forecastTime = WeatherService.toDate(forecast.getStartTime());
            calendar.setTime(forecastTime);
            String lastDate = null;
            for (ForecastDay day : forecast.getDays()) {
                DayFormatter dayWeather = new DayFormatter(context, helper, forecast.getUnits(), day);
                String date = dateFormat.format(calendar.getTime());
                // lastDate starts as null, so the first period always gets a header; later periods
                // get one only when the MM/dd text changes.
                if (!date.equals(lastDate)) {
                    View headerView = inflater.inflate(R.layout.list_item_weather_daily_header, container, false);
                    TextView dateView = headerView.findViewById(R.id.date);
                    dateView.setText(date);
                    TextView weekdayView = headerView.findViewById(R.id.weekday);
                    weekdayView.setText(weekdayFormat.format(calendar.getTime()));
                    TextView windView = headerView.findViewById(R.id.wind_speed);
                    // The header's wind column label follows the wind-speed unit preference.
                    switch (AppPreferences.getWindSpeedUnit(context)) {
                        case BEAUFORT:
                            windView.setText(getString(R.string.weather_beaufort));
                            break;
                        case MPS:
                            windView.setText(getString(R.string.weather_wind_speed));
                            break;
                    }
                    TableLayout.LayoutParams headerLayoutParams = new TableLayout.LayoutParams();
                    table.addView(headerView, headerLayoutParams);
                }
                View weatherView = inflater.inflate(R.layout.list_item_weather_daily_row, container, false);
                String time = timeFormat.format(calendar.getTime());
                // Times other than 06:00 and 18:00 are shown as HH:mm text.
                if (time.equals("06:00")) {
                    time = getString(R.string.weather_day_time);
                } else if (time.equals("18:00")) {
                    time = getString(R.string.weather_night_time);
                }
                TextView timeView = weatherView.findViewById(R.id.time);
                timeView.setText(time);
                ImageView iconView = weatherView.findViewById(R.id.icon);
                // setIcon also receives the period's calendar, not just the day data.
                dayWeather.setIcon(iconView, calendar);
                TextView lowTempView = weatherView.findViewById(R.id.low_temp);
                lowTempView.setText(dayWeather.getLowTemp());
                TextView highTempView = weatherView.findViewById(R.id.high_temp);
                highTempView.setText(dayWeather.getHighTemp());
                TextView lowFeelView = weatherView.findViewById(R.id.low_feel);
                lowFeelView.setText(dayWeather.getLowFeel());
                TextView highFeelView = weatherView.findViewById(R.id.high_feel);
                highFeelView.setText(dayWeather.getHighFeel());
                TextView windGradeView = weatherView.findViewById(R.id.wind_grade);
                windGradeView.setText(dayWeather.getWindGradeText());
                TextView windDirView = weatherView.findViewById(R.id.wind_dir);
                windDirView.setText(dayWeather.getWindDirection());
                TextView humidityView = weatherView.findViewById(R.id.humid);
                humidityView.setText(dayWeather.getHumidityText());
                TextView precipView = weatherView.findViewById(R.id.precip);
                precipView.setText(dayWeather.getPrecipText());
                ImageView uviView = weatherView.findViewById(R.id.uvi);
                dayWeather.setUviIcon(uviView);
                TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams();
                table.addView(weatherView, layoutParams);
                // Moves to the next period's time before the next iteration formats its date.
                calendar.add(Calendar.SECOND, (int) forecast.getIntervalSeconds());
                lastDate = date;
            }
            return;
        }
        // Rows are collected in the order they are created and added to the table at the end, so
        // the order of the newRow calls sets the row order on screen.
        List<TableRow> rows = new ArrayList<TableRow>();
        float density = context.getResources().getDisplayMetrics().density;
        TableRow dateRow = newRow(context, rows);
        TableRow weatherRow = newRow(context, rows);
        TableRow highTempRow = newRow(context, rows);
        TableRow lowTempRow = newRow(context, rows);
        TableRow highFeelRow = newRow(context, rows);
        TableRow lowFeelRow = newRow(context, rows);
        // The row margin of 3dp converted to pixels, applied above and below each row. At density
        // 2.0 it is 6 px.
        int topMargin = (int) (3f * density);
        TableRow windGradeRow = newRow(context, rows);
        TableRow windDirRow = newRow(context, rows);
        TableRow humidityRow = newRow(context, rows);
        TableRow precipRow = newRow(context, rows);
        TableRow uviRow = newRow(context, rows);
        Calendar calendar = Calendar.getInstance();
        Date forecastTime = WeatherService.toDate(forecast.getStartTime());
        calendar.setTime(forecastTime);
        String lastDate = null;
        for (ForecastDay day : forecast.getDays()) {
            DayFormatter dayWeather = new DayFormatter(context, helper, forecast.getUnits(), day);
            String date = dateFormat.format(calendar.getTime());
            // Each new date adds one header cell to all eleven rows, so every row gains the same
            // number of cells and the columns stay aligned.
            if (!date.equals(lastDate)) {
                addTableHeader(inflater, container, dateRow, date + "\n" + weekdayFormat.format(calendar.getTime()));
                addTableHeader(inflater, container, weatherRow, getString(R.string.weather_weather));
                addTableHeader(inflater, container, highTempRow, getString(R.string.weather_high_temp));
                addTableHeader(inflater, container, lowTempRow, getString(R.string.weather_low_temp));
                addTableHeader(inflater, container, highFeelRow, getString(R.string.weather_high_feel));
                addTableHeader(inflater, container, lowFeelRow, getString(R.string.weather_low_feel));
                switch (AppPreferences.getWindSpeedUnit(context)) {
                    case BEAUFORT:
                        addTableHeader(inflater, container, windGradeRow, getString(R.string.weather_beaufort));
                        break;
                    case MPS:
                        addTableHeader(inflater, container, windGradeRow, getString(R.string.weather_wind_speed));
                        break;
                }
                addTableHeader(inflater, container, windDirRow, getString(R.string.weather_wind_dir));
                addTableHeader(inflater, container, humidityRow, getString(R.string.weather_humidity));
                addTableHeader(inflater, container, precipRow, getString(R.string.weather_precip));
                addTableHeader(inflater, container, uviRow, getString(R.string.weather_uvi));
            }
            String time = timeFormat.format(calendar.getTime());
            if (time.equals("06:00")) {
                time = getString(R.string.weather_day_time);
            } else if (time.equals("18:00")) {
                time = getString(R.string.weather_night_time);
            }
            // The time label sits in the date row, under that day's date header.
            addTableText(inflater, container, dateRow, time);
            ImageView imageView = (ImageView) inflater.inflate(R.layout.card_weather_table_icon, container, false);
            dayWeather.setIcon(imageView, calendar);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Sets a minimum icon size of 36dp; at density 3.0 this is 108 px.
            int iconSize = (int) (36f * density);
            imageView.setMinimumWidth(iconSize);
            imageView.setMinimumHeight(iconSize);
            TableRow.LayoutParams imageLayoutParams = new TableRow.LayoutParams();
            imageLayoutParams.gravity = Gravity.CENTER;
            weatherRow.addView(imageView, imageLayoutParams);
            addTableText(inflater, container, lowTempRow, dayWeather.getLowTemp());
            addTableText(inflater, container, highTempRow, dayWeather.getHighTemp());
            addTableText(inflater, container, lowFeelRow, dayWeather.getLowFeel());
            addTableText(inflater, container, highFeelRow, dayWeather.getHighFeel());
            addTableText(inflater, container, windGradeRow, dayWeather.getWindGradeText());
            addTableText(inflater, container, windDirRow, dayWeather.getWindDirection());
            addTableText(inflater, container, humidityRow, dayWeather.getHumidityText());
            addTableText(inflater, container, precipRow, dayWeather.getPrecipText());
            // With no UV index, an empty cell keeps the UV row as long as the others.
            if (!day.hasUvi()) {
                addTableText(inflater, container, uviRow, "");
            } else {
                ImageView uviImageView = (ImageView) inflater.inflate(R.layout.card_weather_table_icon, container, false);
                dayWeather.setUviIcon(uviImageView);
                uviImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // The UV icon is smaller, at 28dp.
                iconSize = (int) (28f * density);
                uviImageView.setMinimumWidth(iconSize);
                uviImageView.setMinimumHeight(iconSize);
                TableRow.LayoutParams uviImageLayoutParams = new TableRow.LayoutParams();
                uviImageLayoutParams.gravity = Gravity.CENTER;
                uviRow.addView(uviImageView, uviImageLayoutParams);
            }
            calendar.add(Calendar.SECOND, (int) forecast.getIntervalSeconds());
            lastDate = date;
        }
        // Every row gets the same vertical margin, computed earlier as topMargin.
        for (TableRow row : rows) {
            TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams();
            layoutParams.topMargin = layoutParams.bottomMargin = topMargin;
            table.addView(row, layoutParams);
        }
    }

    /**
     * Only records the row in the list; the rows are added to the table after the loop.
     */
    private TableRow newRow(Context context, List<TableRow> rows) {
        TableRow row = new TableRow(context);
        rows.add(row);
        return row;
    }

    /**
     * The data travels in the argument bundle under the key "data", which onCreateView reads back.
     */
    public static WeatherForecastFragment newInstance(String data) {
        WeatherForecastFragment fragment = new WeatherForecastFragment();
        Bundle arguments = new Bundle();
        arguments.putString("data", data);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored before bindForecast runs, because it uses this as the inflation root.
        this.container = container;
        View root = inflater.inflate(R.layout.fragment_weather_forecast, container, false);
        // If the fragment was created without arguments, getArguments returns null and this line
        // throws.
        String data = getArguments().getString("data");
        WeatherResponse fData = WeatherService.decodeWeather(data);
        ForecastModel forecast = new ForecastModel(fData);
        bindForecast(root, forecast);
        return root;
    }
}
