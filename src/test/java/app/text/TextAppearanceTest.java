/*
 * Applies the cluster-icon text appearance style to a TextPaint and checks four things: the size
 * scaled from sp, the colour, a typeface that is really bold without fake bold, and that the font
 * callback receives the same typeface that ends up on the paint.
 */
package app.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.google.android.material.resources.TextAppearanceFontCallback;
import com.google.maps.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TextAppearanceTest {
    @Test
    public void styleSetsPaintSizeColourAndTypeface() {
        Context context = RuntimeEnvironment.getApplication();
        // A one-slot array, because the anonymous callback can only capture effectively final
        // locals and needs somewhere to store the typeface.
        Typeface[] retrieved = new Typeface[1];

        TextPaint paint = new TextPaint();
        new TextAppearance(context, R.style.amu_ClusterIcon_TextAppearance)
                .updateDrawState(context, paint, new TextAppearanceFontCallback() {
                    @Override
                    public void onFontRetrieved(Typeface typeface, boolean fontResolvedSynchronously) {
                        retrieved[0] = typeface;
                    }

                    @Override
                    public void onFontRetrievalFailed(int reason) {
                    }
                });

        // The expected size is 16 sp, so in pixels it is 16 times scaledDensity; at a density of 2
        // that is 32 px.
        float density = context.getResources().getDisplayMetrics().scaledDensity;
        assertEquals(16 * density, paint.getTextSize(), 0.01f);
        assertEquals(0xffeeeeee, paint.getColor());
        assertEquals(Typeface.BOLD, paint.getTypeface().getStyle());
        // Bold must come from the typeface's own style, so the paint should not be faking it.
        assertFalse(paint.isFakeBoldText());
        // The callback must hand over the very typeface the paint ended up with.
        assertEquals(paint.getTypeface(), retrieved[0]);
    }
}
