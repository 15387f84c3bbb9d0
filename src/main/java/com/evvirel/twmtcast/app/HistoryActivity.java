/*
 * Shows an OfflineWeatherFragment below a toolbar that acts as the action bar. The up button is
 * shown and behaves like back.
 */
package com.evvirel.twmtcast.app;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import app.weather.OfflineWeatherFragment;

import com.evvirel.twmtcast.R;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class HistoryActivity extends AppCompatActivity {
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar() may return null, so the call is guarded.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onCreate(Bundle instanceState) {
        super.onCreate(instanceState);

        setContentView(R.layout.activity_history);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setupActionBar();

        // This runs only on first creation. After recreation the fragment manager restores the
        // existing fragment, and replacing it again would discard that restored instance.
        if (instanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, OfflineWeatherFragment.newInstance(2)).commit();
        }
    }

    //Menu
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        switch(id) {
            // This is the up arrow enabled in setupActionBar. It is handled as back, and returning
            // true consumes it.
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
        }
        // Other menu item
        return super.onOptionsItemSelected(menuItem);
    }
}
