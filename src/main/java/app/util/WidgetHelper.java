/*
 * Draws views and RecyclerView rows into bitmaps, loads weather icons from assets, and makes
 * tinted drawables for menu items. createCanvas paints each bitmap over the theme's window
 * background color. renderItems uses renderView to stack every row from a start position into one
 * image. Weather icons are cached per instance in separate day and night maps, keyed by weather
 * code and never evicted. The stored context supplies the theme, assets and drawables.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class WidgetHelper {

    /**
     * Filled on first use by getWeatherIcon; entries last as long as this helper.
     */
    private final Map<String, Drawable> dayIcons = new TreeMap<>();
    private final Map<String, Drawable> nightIcons = new TreeMap<>();

    private final Context context;

    public WidgetHelper(Context context) {
        this.context = context;
    }

    private Canvas createCanvas(Bitmap bitmap) {
        Canvas canvas = new Canvas(bitmap);
        TypedValue typedValue = new TypedValue();
        // Only a plain color background is drawn; a drawable background leaves the bitmap as
        // created.
        context.getTheme().resolveAttribute(android.R.attr.windowBackground, typedValue, true);
        if (isColorAttribute(typedValue)) {
            canvas.drawColor(typedValue.data);
        }
        return canvas;
    }

    private Drawable loadIcon(String weatherCode, boolean night) throws IOException {
        // Example: code "01" at night opens icons/night/01.png; a missing asset throws IOException
        // to the caller, and the stream is closed either way.
        String asset = "icons/" + (night ? "night" : "day") + "/" + weatherCode + ".png";
        try (InputStream is = context.getAssets().open(asset)) {
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            return new BitmapDrawable(context.getResources(), bitmap);
        }
    }

    private boolean isColorAttribute(TypedValue typedValue) {
        // isColorType needs API 29; earlier versions test the same color type range directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return typedValue.isColorType();
        } else {
            return typedValue.type >= TypedValue.TYPE_FIRST_COLOR_INT
                    && typedValue.type <= TypedValue.TYPE_LAST_COLOR_INT;
        }
    }

    public Bitmap renderItems(
            Context context,
            RecyclerView recyclerView,
            RecyclerView.Adapter adapter,
            int startIndex,
            Bitmap.Config config) {
        List<Bitmap> bitmaps = new ArrayList<>(adapter.getItemCount());

        int width = 0;
        int height = 0;
        // Each row from startIndex is bound into a newly created view holder, measured at its
        // natural size with UNSPECIFIED specs, and laid out at that size so renderView sees a
        // nonzero width and height.
        for (int i = startIndex; i < adapter.getItemCount(); i++) {
            int itemType = adapter.getItemViewType(i);
            RecyclerView.ViewHolder item = adapter.createViewHolder(recyclerView, itemType);
            adapter.onBindViewHolder(item, i);

            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            item.itemView.measure(widthMeasureSpec, heightMeasureSpec);
            item.itemView.layout(0, 0, item.itemView.getMeasuredWidth(), item.itemView.getMeasuredHeight());
            Bitmap bitmap = renderView(context, item.itemView, config);
            bitmaps.add(bitmap);
            // Example: rows of 100x40 and 80x60 give a 100x100 result, with the narrower row
            // left-aligned.
            width = Math.max(bitmap.getWidth(), width);
            height += bitmap.getHeight();
        }

        // With no rows the size is 0x0, which Bitmap.createBitmap rejects with
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = createCanvas(bitmap);
        int top = 0;
        for (Bitmap b : bitmaps) {
            canvas.drawBitmap(b, 0, top, null);
            top += b.getHeight();
            // Each row bitmap is recycled once copied, leaving only the combined bitmap.
            b.recycle();
        }
        return bitmap;
    }

    public Bitmap renderView(Context context, View view, Bitmap.Config config) {
        // The view must already be laid out; its current width and height size the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), config);
        Canvas canvas = createCanvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    public Drawable getTintedDrawable(@DrawableRes int resId, boolean disabled) {
        Drawable d = ContextCompat.getDrawable(context, resId);
        if (d != null && disabled) {
            // mutate keeps the gray filter off other drawables loaded from the same resource;
            // SRC_IN recolors every visible pixel light gray.
            d.mutate().setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_IN);
        }
        return d;
    }

    public Drawable getWeatherIcon(String weatherCode, Calendar calendar) {
        try {
            // Hours 18 to 23 count as night; midnight to 17 count as day.
            boolean night = calendar.get(Calendar.HOUR_OF_DAY) >= 18;
            Map<String, Drawable> icons = night ? nightIcons : dayIcons;
            // A null code makes the TreeMap throw, which lands in the catch below.
            Drawable drawable = icons.get(weatherCode);
            if (drawable == null) {
                drawable = loadIcon(weatherCode, night);
                icons.put(weatherCode, drawable);
            }
            return drawable;
        } catch (Exception ex) {
            // Failures are logged and give null; nothing is cached for them, so the next call
            // tries the asset again.
            Log.e("WidgetHelper", "Failed to get weather icon: " + weatherCode, ex);
        }
        return null;
    }

    public void setMenuIcon(MenuItem menuItem, @DrawableRes int resId, boolean enabled) {
        // A null menu item is ignored; a disabled item gets the gray-tinted icon.
        if (menuItem == null) {
            return;
        }
        menuItem.setEnabled(enabled);
        menuItem.setIcon(getTintedDrawable(resId, !enabled));
    }
}
