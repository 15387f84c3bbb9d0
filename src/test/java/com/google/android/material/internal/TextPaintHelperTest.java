/*
 * Checks that TextPaintHelper reuses a measured text width until it is marked dirty, and that
 * applying a text appearance sets the paint's size and notifies the delegate. The anonymous
 * delegate counts its size-change and state-change callbacks in two fields, which the test reads
 * after each setTextAppearance call. Applying the same appearance a second time must leave the
 * size-change count at one.
 */
package com.google.android.material.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.ContextThemeWrapper;

import com.google.android.material.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.text.TextAppearance;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TextPaintHelperTest {
    /**
     * Times onTextSizeChange was called; starts at zero for each test instance.
     */
    private int changes;
    /**
     * Times onStateChange was called by the helper.
     */
    private int stateChanges;

    private final TextPaintHelper.TextDrawableDelegate owner = new TextPaintHelper.TextDrawableDelegate() {
        @Override
        public void onTextSizeChange() {
            changes++;
        }

        @Override
        public int[] getState() {
            return new int[] {android.R.attr.state_enabled};
        }

        @Override
        public boolean onStateChange(int[] stateSet) {
            stateChanges++;
            return false;
        }
    };

    @Test
    public void cachesWidthUntilDirtyAndNotifiesOwner() {
        Context context = new ContextThemeWrapper(
                RuntimeEnvironment.getApplication(), com.evvirel.twmtcast.R.style.AppTheme);
        TextPaintHelper helper = new TextPaintHelper(owner);
        float width = helper.getTextWidth("abc");
        // Still the width of "abc": the cached value is returned even for a longer string until
        // the dirty flag is set.
        assertEquals(width, helper.getTextWidth("abcdef"), 0f);
        helper.setTextWidthDirty(true);
        assertTrue(helper.getTextWidth("abcdef") > width);

        TextAppearance appearance = new TextAppearance(context, R.style.TextAppearance_MaterialComponents_Button);
        helper.setTextAppearance(appearance, context);
        assertSame(appearance, helper.getTextAppearance());
        assertEquals(1, changes);
        assertEquals(1, stateChanges);
        assertEquals(appearance.getTextSize(), helper.getTextPaint().getTextSize(), 0f);
        float measured = helper.getTextWidth("abcdef");
        assertEquals(helper.getTextPaint().measureText("abcdef"), measured, 0f);

        helper.setTextAppearance(appearance, context);
        assertEquals(1, changes);
    }
}
