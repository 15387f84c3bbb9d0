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
public class q_2Test {
    private int changes;
    private int stateChanges;

    private final q_2.b_2 owner = new q_2.b_2() {
        @Override
        public void a() {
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
        q_2 helper = new q_2(owner);
        float width = helper.f("abc");
        assertEquals(width, helper.f("abcdef"), 0f);
        helper.i(true);
        assertTrue(helper.f("abcdef") > width);

        TextAppearance appearance = new TextAppearance(context, R.style.TextAppearance_MaterialComponents_Button);
        helper.h(appearance, context);
        assertSame(appearance, helper.d());
        assertEquals(1, changes);
        assertEquals(1, stateChanges);
        assertEquals(appearance.getTextSize(), helper.e().getTextSize(), 0f);
        float measured = helper.f("abcdef");
        assertEquals(helper.e().measureText("abcdef"), measured, 0f);

        helper.h(appearance, context);
        assertEquals(1, changes);
    }
}
