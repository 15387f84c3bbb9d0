/*
 * Shows a list of strings in a Spinner. getView and getDropDownView both pass to bindView, which
 * writes the string at the given position into the view with id text, using one layout for the
 * closed spinner and another for the drop-down rows. A ThemedSpinnerAdapter.Helper made from the
 * constructor's context keeps the drop-down theme, so the drop-down can be styled apart from the
 * closed view.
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

public class ToolbarSpinnerAdapter extends BaseAdapter implements ThemedSpinnerAdapter {

    private LayoutInflater inflater;
    private List<String> items;
    private final ThemedSpinnerAdapter.Helper themeWrapper;

    public ToolbarSpinnerAdapter(Context context, List<String> items) {
        this.items = items;
        inflater = LayoutInflater.from(context);
        themeWrapper = new ThemedSpinnerAdapter.Helper(context);
    }

    /**
     * Reuses convertView when the Spinner offers one and inflates layout otherwise. Passing parent
     * with false gives the new view its layout params without attaching it. Each layout must
     * contain a TextView with id text.
     */
    private View bindView(int position, View convertView, ViewGroup parent, int layout) {
        String item = items.get(position);
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(layout, parent, false);
        }
        ((TextView) view.findViewById(R.id.text)).setText(item);
        return view;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, -1, so ids never tell one string from another.
        return -1;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent, R.layout.spinner_item_toolbar);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent, R.layout.spinner_item_toolbar_dropdown);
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
