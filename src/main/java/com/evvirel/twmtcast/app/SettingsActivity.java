/*
 * Shows a SettingsFragment below a toolbar that acts as the action bar. The up button is enabled
 * and handled as back navigation.
 */
package com.evvirel.twmtcast.app;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.weather.SettingsFragment;

import com.evvirel.twmtcast.R;

public class SettingsActivity extends AppCompatActivity {
    private void setupActionBar() {
        // getSupportActionBar() can be null, so the call is guarded.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onCreate(Bundle instanceState) {
        super.onCreate(instanceState);

        setContentView(R.layout.activity_settings);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setupActionBar();

        // The fragment is added only on first creation. After recreation the fragment manager
        // restores the existing one, and replacing it would drop that restored instance.
        if (instanceState == null) {
            SettingsFragment fragment = new SettingsFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }

    //Menu
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        switch(id) {
            // This is the up arrow enabled in setupActionBar. It is handled like back, and
            // returning true consumes the selection.
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
        }
        // Other menu item
        return super.onOptionsItemSelected(menuItem);
    }
}
