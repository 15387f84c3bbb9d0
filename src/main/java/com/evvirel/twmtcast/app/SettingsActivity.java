package com.evvirel.twmtcast.app;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import app.weather.SettingsFragment;

import com.evvirel.twmtcast.R;

import f.a_2;
import f.d_2;

public class SettingsActivity extends d_2 {
    private void setupActionBar() {
        // H() can be null, so the call is guarded.
        a_2 actionBar = H();
        if (actionBar != null) {
            actionBar.r(true);
        }
    }

    @Override
    protected void onCreate(Bundle instanceState) {
        super.onCreate(instanceState);

        setContentView(R.layout.activity_settings);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        P(toolbar);
        setupActionBar();

        // Only on first creation; after a configuration change the restored state already holds
        // the fragment, and adding it again would create a duplicate.
        if (instanceState == null) {
            SettingsFragment fragment = new SettingsFragment();
            y().l().p(R.id.container, fragment).h();
        }
    }

    //Menu
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        switch(id) {
            // The toolbar's up arrow behaves like Back.
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
        }
        // Other menu item
        return super.onOptionsItemSelected(menuItem);
    }
}
