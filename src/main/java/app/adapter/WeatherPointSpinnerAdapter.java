/*
 * Shows a list of Destination objects in a Spinner by the text from getName(). getView and
 * getDropDownView both pass to bindView, one with the closed-row layout and one with the
 * drop-down-row layout. The drop-down theme's getter and setter go through a
 * ThemedSpinnerAdapter.Helper built from the constructor's context.
 */
package app.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.ThemedSpinnerAdapter;

import com.evvirel.twmtcast.R;

import java.util.List;

import model.Destination;

public class WeatherPointSpinnerAdapter extends BaseAdapter implements ThemedSpinnerAdapter {

    private LayoutInflater inflater;
    private List<Destination> items;
    private final ThemedSpinnerAdapter.Helper themeWrapper;

    public WeatherPointSpinnerAdapter(Context context, List<Destination> items) {
        this.items = items;
        inflater = LayoutInflater.from(context);
        themeWrapper = new ThemedSpinnerAdapter.Helper(context);
    }

    /**
     * Only the name is shown, while getItem still hands back the whole Destination. A recycled
     * convertView is refilled as it is. Otherwise a new view is inflated from resId with parent's
     * layout params but is not attached.
     */
    private View bindView(int position, View convertView, ViewGroup parent, int resId) {
        String text = items.get(position).getName();
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(resId, parent, false);
        }
        ((TextView) view.findViewById(R.id.text)).setText(text);
        return view;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the constant -1 at every position, so it says nothing about which Destination
        // is selected.
        return -1;
    }

    @Override
    public Object getItem(int position) {
        // Returns the Destination itself rather than its name, so callers cast the Object back to
        // Destination.
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent, R.layout.spinner_item_weather_point);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent, R.layout.spinner_item_weather_point_dropdown);
    }

    @Override
    public Resources.Theme getDropDownViewTheme() {
        return themeWrapper.getDropDownViewTheme();
    }

    @Override
    public void setDropDownViewTheme(Resources.Theme theme) {
        themeWrapper.setDropDownViewTheme(theme);
    }
}
