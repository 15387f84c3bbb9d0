/*
 * Shows a weather summary built from a serialized weather payload passed in the fragment
 * arguments. newInstance stores the payload, and onAttach decodes it into a ForecastModel.
 * onCreateView then inflates the layout and calls bindWeather, which fills in the current
 * conditions and rebuilds the forecast table, one row per interval. bindWeather reads
 * weatherProvider, so it depends on onAttach running before onCreateView, which is the fragment
 * lifecycle order.
 */
package app.weather;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.evvirel.twmtcast.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import forecast.ForecastModel;

import weather.WeatherService;

import model.WeatherResponse;

import app.util.WidgetHelper;

import forecast.CurrentConditions;
import forecast.DayFormatter;
import forecast.Forecast;
import model.ForecastDay;

public class WeatherSummaryFragment extends BaseFragment {

    /**
     * These patterns use the default locale and time zone, so the dates, weekday names and clock
     * times follow the device settings.
     */
    private DateFormat dateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    private DateFormat dayFormat = new SimpleDateFormat("MM/dd");
    private DateFormat weekdayFormat = new SimpleDateFormat("E");
    private DateFormat timeFormat = new SimpleDateFormat("HH:mm");

    private ForecastModel weatherProvider;
    /**
     * Saved from onCreateView so that rows inflated in bindWeather get layout params from the
     * parent without being attached to it.
     */
    private ViewGroup container;
    private View contentView;

    private void bindWeather(LayoutInflater inflater, View view) {
        final FragmentActivity activity = getActivity();
        WidgetHelper helper = getHelper();

        CurrentConditions cwb = new CurrentConditions(activity, weatherProvider.getCurrent());
        String contentTime = cwb.formatTime(dateTimeFormat);

        ((TextView)view.findViewById(R.id.time)).setText(contentTime);

        ImageView icon = view.findViewById(R.id.icon);
        // Starting at null makes sure the first table row always gets a date header, because a
        // formatted date never equals null.
        String lastDate = null;
        Forecast forecast = Forecast.from(weatherProvider.getPer3Hours(), weatherProvider.getUnits());
        // The header icon is cleared only when no forecast could be built.
        if (forecast != null) {
            ForecastDay forecastDay = forecast.getDay(cwb.getTime());
            if (forecastDay != null) {
                DayFormatter dayFormatter = new DayFormatter(activity, helper, forecast.getUnits(), forecastDay);
                Calendar dt = Calendar.getInstance();
                // Passes the time of the current conditions so the icon can be picked for that
                // moment, such as day or night.
                dt.setTime(cwb.getTime());
                dayFormatter.setIcon(icon, dt);
            }
        } else {
            icon.setImageDrawable(null);
        }

        ((TextView)view.findViewById(R.id.temperature)).setText(cwb.getTemperature());
        ((TextView)view.findViewById(R.id.temp_unit)).setText(cwb.getTemperatureUnit());
        ((TextView)view.findViewById(R.id.feel)).setText(cwb.getFeelsLike());
        ((TextView)view.findViewById(R.id.feel_unit)).setText(cwb.getTemperatureUnit());
        ((TextView)view.findViewById(R.id.precip)).setText(cwb.getPrecipitation());
        ((TextView)view.findViewById(R.id.humid)).setText(cwb.getHumidity());
        ((TextView)view.findViewById(R.id.sun_rise)).setText(cwb.formatSunrise(timeFormat));
        ((TextView)view.findViewById(R.id.sun_set)).setText(cwb.formatSunset(timeFormat));

        TableLayout table = view.findViewById(R.id.table);
        // Clears any earlier rows so that binding again does not duplicate them.
        table.removeAllViews();
        if (forecast != null) {
            Calendar dt = Calendar.getInstance();
            // The row clock starts at the forecast start time and moves forward one interval per
            // day entry. For example, with a 10800-second interval starting at 21:00, the rows
            // read 21:00, then 00:00, and the 00:00 row falls on a new date.
            dt.setTime(WeatherService.toDate(forecast.getStartTime()));
            for (ForecastDay forecastDay: forecast.getDays()) {
                DayFormatter dayFormatter = new DayFormatter(activity, helper, forecast.getUnits(), forecastDay);

                String thisDate = dayFormat.format(dt.getTime());
                // A header row with the date and weekday goes in before the first row of each new
                // MM/dd date, so rows are grouped by calendar day.
                if (!thisDate.equals(lastDate)) {
                    View rowView = inflater.inflate(R.layout.list_item_weather_summary_header, container, false);
                    ((TextView) rowView.findViewById(R.id.date)).setText(thisDate);
                    ((TextView) rowView.findViewById(R.id.weekday)).setText(weekdayFormat.format(dt.getTime()));
                    table.addView(rowView, new TableLayout.LayoutParams());
                }
                View rowView = inflater.inflate(R.layout.list_item_weather_summary_row, container, false);
                ((TextView)rowView.findViewById(R.id.time)).setText(timeFormat.format(dt.getTime()));
                dayFormatter.setIcon(rowView.findViewById(R.id.icon), dt);
                ((TextView)rowView.findViewById(R.id.temperature)).setText(dayFormatter.getTemperatureText());
                ((TextView)rowView.findViewById(R.id.feels)).setText(dayFormatter.getFeelsLikeText());
                ((TextView)rowView.findViewById(R.id.precip)).setText(dayFormatter.getPrecipText());
                ((TextView)rowView.findViewById(R.id.humid)).setText(dayFormatter.getHumidityText());
                ((TextView)rowView.findViewById(R.id.comfort)).setText(dayFormatter.getComfortText());
                table.addView(rowView, new TableLayout.LayoutParams());

                // Moves the shared calendar forward by the interval, so each row's time comes from
                // its position in the list.
                dt.add(Calendar.SECOND, (int)forecast.getIntervalSeconds());

                lastDate = thisDate;
            }
        } else {
            // With no forecast, the whole table is hidden rather than left empty.
            table.setVisibility(View.GONE);
        }
    }

    /**
     * The payload is stored under "data", the key that onAttach reads back. The name is stored
     * under "name".
     */
    public static WeatherSummaryFragment newInstance(String name, String content) {
        WeatherSummaryFragment f = new WeatherSummaryFragment();

        Bundle args = new Bundle();
        args.putString("name", name);
        args.putString("data", content);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.container = container;
        View view = inflater.inflate(R.layout.fragment_weather_summary, container, false);

        contentView = view.findViewById(R.id.content);

        bindWeather(inflater, view);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Relies on the arguments that newInstance set. The decoding runs on each attach, before
        // the view is created.
        WeatherResponse forecastResponse = WeatherService.decodeWeather(getArguments().getString("data"));
        weatherProvider = new ForecastModel(forecastResponse);
    }
}
