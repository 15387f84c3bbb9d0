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

import model.ForecastResponse2;

import app.util.WidgetHelper;

import t6.CurrentConditions;
import t6.DayFormatter;
import t6.Forecast;
import model.ForecastDay;

public class WeatherSummaryFragment extends BaseFragment {

    private DateFormat dateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    private DateFormat dayFormat = new SimpleDateFormat("MM/dd");
    /**
     * "E" gives the short weekday name in the default locale.
     */
    private DateFormat weekdayFormat = new SimpleDateFormat("E");
    private DateFormat timeFormat = new SimpleDateFormat("HH:mm");

    private ForecastModel weatherProvider;
    private ViewGroup container;
    private View contentView;

    private void bindWeather(LayoutInflater inflater, View view) {
        final FragmentActivity activity = v();
        WidgetHelper helper = getHelper();

        CurrentConditions cwb = new CurrentConditions(activity, weatherProvider.a());
        String contentTime = cwb.l(dateTimeFormat);

        ((TextView)view.findViewById(R.id.time)).setText(contentTime);

        ImageView icon = ((ImageView)view.findViewById(R.id.icon));
        String lastDate = null;
        Forecast forecast = Forecast.a(weatherProvider.a(), weatherProvider.c());
        if (forecast != null) {
            ForecastDay forecastDay = forecast.c(cwb.t());
            if (forecastDay != null) {
                DayFormatter dayFormatter = new DayFormatter(activity, helper, forecast.e(), forecastDay);
                Calendar dt = Calendar.getInstance();
                dt.setTime(cwb.t());
                dayFormatter.k(icon, dt);
            }
        } else {
            // With no forecast the icon is cleared rather than left showing an earlier image.
            icon.setImageDrawable(null);
        }

        ((TextView)view.findViewById(R.id.temperature)).setText(cwb.s());
        ((TextView)view.findViewById(R.id.temp_unit)).setText(cwb.e());
        ((TextView)view.findViewById(R.id.feel)).setText(cwb.n());
        ((TextView)view.findViewById(R.id.feel_unit)).setText(cwb.e());
        ((TextView)view.findViewById(R.id.precip)).setText(cwb.o());
        ((TextView)view.findViewById(R.id.humid)).setText(cwb.p());
        ((TextView)view.findViewById(R.id.sun_rise)).setText(cwb.j(timeFormat));
        ((TextView)view.findViewById(R.id.sun_set)).setText(cwb.k(timeFormat));

        TableLayout table = (TableLayout)view.findViewById(R.id.table);
        // Clear any old rows first, so binding again does not add the forecast a second time.
        table.removeAllViews();
        if (forecast != null) {
            Calendar dt = Calendar.getInstance();
            dt.setTime(WeatherService.toDate(forecast.f()));
            for (ForecastDay forecastDay: forecast.d()) {
                DayFormatter dayFormatter = new DayFormatter(activity, helper, forecast.e(), forecastDay);

                String thisDate = dayFormat.format(dt.getTime());
                // A header row goes in only when the MM/dd text changes. Because lastDate starts
                // as null, the first row always gets a header.
                if (!thisDate.equals(lastDate)) {
                    View rowView = inflater.inflate(R.layout.list_item_weather_summary_header, container, false);
                    ((TextView) rowView.findViewById(R.id.date)).setText(thisDate);
                    ((TextView) rowView.findViewById(R.id.weekday)).setText(weekdayFormat.format(dt.getTime()));
                    table.addView(rowView, new TableLayout.LayoutParams());
                }
                View rowView = inflater.inflate(R.layout.list_item_weather_summary_row, container, false);
                ((TextView)rowView.findViewById(R.id.time)).setText(timeFormat.format(dt.getTime()));
                dayFormatter.k((ImageView)rowView.findViewById(R.id.icon), dt);
                ((TextView)rowView.findViewById(R.id.temperature)).setText(dayFormatter.v());
                ((TextView)rowView.findViewById(R.id.feels)).setText(dayFormatter.o());
                ((TextView)rowView.findViewById(R.id.precip)).setText(dayFormatter.u());
                ((TextView)rowView.findViewById(R.id.humid)).setText(dayFormatter.r());
                ((TextView)rowView.findViewById(R.id.comfort)).setText(dayFormatter.n());
                table.addView(rowView, new TableLayout.LayoutParams());

                // Each row is one forecast step later than the last: with a step of 10800 seconds,
                // rows read 00:00, 03:00, 06:00. The step is cast to int before it is added.
                dt.add(Calendar.SECOND, (int)forecast.b());

                lastDate = thisDate;
            }
        } else {
            // With no forecast there are no rows, so the table is hidden.
            table.setVisibility(View.GONE);
        }
    }

    public static WeatherSummaryFragment newInstance(String cwbStationId, String content) {
        WeatherSummaryFragment f = new WeatherSummaryFragment();

        Bundle args = new Bundle();
        // The "name" and "data" keys must match the ones read in onAttach.
        args.putString("name", cwbStationId);
        args.putString("data", content);
        f.L1(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept so that bindWeather can inflate rows against the real parent. Rows are inflated
        // without attaching, because table.addView adds them.
        this.container = container;
        View view = inflater.inflate(R.layout.fragment_weather_summary, container, false);

        contentView = view.findViewById(R.id.content);

        bindWeather(inflater, view);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // onAttach runs before onCreateView, so weatherProvider is set before bindWeather reads
        // it.
        String cwbStationId = A().getString("name");
        ForecastResponse2 forecastResponse = WeatherService.decodeWeather(A().getString("data"));
        weatherProvider = new ForecastModel(forecastResponse);
    }
}
