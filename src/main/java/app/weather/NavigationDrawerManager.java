/*
 * Runs a navigation drawer that links this app's own screens and activities in two other packages
 * named by string resources. The constructor builds the groups of menu targets once. init must
 * then be called with the view IDs before updateMenu runs or an item is selected, because both use
 * the views it looks up. updateMenu shows or hides items depending on whether a group's package is
 * this app, is installed or is missing. Selecting an item either launches the target activity in
 * that package or opens the store page for the group's package.
 */
package app.weather;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.evvirel.twmtcast.R;
import com.evvirel.twmtcast.app.SpotWeatherActivity;
import com.evvirel.twmtcast.app.TripManagerActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import app.util.PackageUtils;

public class NavigationDrawerManager implements NavigationView.OnNavigationItemSelectedListener {

    private final Activity activity;

    private NavigationView navigationView;

    private DrawerLayout drawerLayout;

    private final List<AppGroup> items = new ArrayList<>();

    public NavigationDrawerManager(Activity activity) {
        this.activity = activity;
        buildItems();
    }

    private void buildItems() {
        {
            // The own-app group has no install item; its targets are this app's two activity
            // classes.
            AppGroup item = new AppGroup.AppGroupBuilder(activity)
                  .addClassEntry(R.id.nav_spot_weather, SpotWeatherActivity.class)
                  .addClassEntry(R.id.nav_trip_weather, TripManagerActivity.class)
                  .build();
            items.add(item);
        }
        {
            // An external package group: its menu ID is the install item, followed by an entry
            // without a class and an entry whose class comes from a resource.
            AppGroup item = new AppGroup.AppGroupBuilder(activity, R.string.twdcompass_package, R.id.nav_install_twdcompass)
                  .addHiddenEntry(R.id.nav_compass)
                  .addEntry(R.id.nav_convert_tool, R.string.twdcompass_convert_tool)
                  .build();
            items.add(item);
        }
        {
            AppGroup item = new AppGroup.AppGroupBuilder(activity, R.string.map_manager_package, R.id.nav_install_map_manager)
                  .addHiddenEntry(R.id.nav_map_manager)
                  .build();
            items.add(item);
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Every group and target is scanned without stopping at the first match. A target launches
        // its class inside the group's package, and a match on groupMenuId opens the store listing
        // instead.
        for (AppGroup appGroup : items) {
            for (MenuTarget target : appGroup.targets) {
                if (item.getItemId() == target.menuId) {
                    PackageUtils.launchApp(activity, appGroup.packageName, target.target);
                }
            }
            if (item.getItemId() == appGroup.groupMenuId) {
                PackageUtils.openPlayStore(activity, appGroup.packageName);
            }
        }
        // The drawer closes and the event counts as handled even when no item matched.
        drawerLayout.closeDrawers();
        return true;
    }

    public void init(@IdRes int navigationViewId, @IdRes int drawerLayoutId) {
        navigationView = activity.findViewById(navigationViewId);
        // Passing null turns off the default tint, so menu icons keep their own colours.
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(this);
        drawerLayout = activity.findViewById(drawerLayoutId);
        // The drawer and the navigation view must be in the activity's layout already, or
        // findViewById returns null and these calls throw.
        updateMenu();
    }

    public void updateMenu() {
        for (AppGroup appGroup : items) {
            // For this app's own group, the item for the activity now showing is hidden, and its
            // icon and title are copied into the drawer header so the header names the current
            // screen.
            if (activity.getPackageName().equals(appGroup.packageName)) {
                for (MenuTarget target : appGroup.targets) {
                    if (activity.getClass().getName().equals(target.target)) {
                        MenuItem item = navigationView.getMenu().findItem(target.menuId);
                        item.setVisible(false);
                        View headerView = navigationView.getHeaderView(0);
                        ImageView imageView = headerView.findViewById(R.id.avatar);
                        imageView.setImageDrawable(item.getIcon());
                        TextView textView = headerView.findViewById(R.id.display_name);
                        textView.setText(item.getTitle());
                    }
                }
            } else if (PackageUtils.isPackageInstalled(activity, appGroup.packageName)) {
                navigationView.getMenu().findItem(appGroup.groupMenuId).setVisible(false);
                Set<String> classNameSet = new TreeSet<String>();
                final PackageInfo packageInfo = PackageUtils.getPackageInfo(activity, appGroup.packageName);
                if (packageInfo != null && packageInfo.activities != null) {
                    for (ActivityInfo activityInfo : packageInfo.activities) {
                        classNameSet.add(activityInfo.name);
                    }
                }
                for (MenuTarget target : appGroup.targets) {
                    navigationView.getMenu().findItem(target.menuId).setVisible(target.target == null || classNameSet.contains(target.target));
                }
            } else {
                // For a missing package, all its entries are hidden, and the install item appears
                // only if the store app is present to open the listing.
                for (MenuTarget target : appGroup.targets) {
                    navigationView.getMenu().findItem(target.menuId).setVisible(false);
                }
                navigationView.getMenu().findItem(appGroup.groupMenuId).setVisible(PackageUtils.isPlayStoreInstalled(activity));
            }
        }
    }

    private static class AppGroup {
        private final String packageName;
        /**
         * The menu item that opens the store listing; it is 0 for the own-app group, which has
         * none.
         */
        private final int groupMenuId;
        private final MenuTarget[] targets;

        AppGroup(String packageName, int groupMenuId, MenuTarget[] targets) {
            this.packageName = packageName;
            this.groupMenuId = groupMenuId;
            this.targets = targets;
        }

        static class AppGroupBuilder {
            private final Context context;
            private final String packageName;
            private final int groupMenuId;
            private final List<MenuTarget> entries = new ArrayList<>();

            /**
             * Uses the running app's package, so updateMenu treats this group as the current app.
             */
            AppGroupBuilder(Context context) {
                this.context = context;
                this.packageName = context.getPackageName();
                this.groupMenuId = 0;
            }

            /**
             * The package name is read from a string resource, and menuId becomes the group's
             * install item.
             */
            AppGroupBuilder(Context context, int packageNameId, int menuId) {
                this.context = context;
                this.packageName = context.getString(packageNameId);
                this.groupMenuId = menuId;
            }

            /**
             * A null target means updateMenu shows the entry whenever the package is installed,
             * without checking for an activity.
             */
            private AppGroupBuilder addHiddenEntry(int menuId) {
                this.entries.add(new MenuTarget(null, menuId));
                return this;
            }

            /**
             * A class name that starts with a dot is relative to the group's package. For example,
             * package a.b and resource value .Tool give the target a.b.Tool.
             */
            private AppGroupBuilder addEntry(int menuId, int targetId) {
                String target = context.getString(targetId);
                if (target.startsWith(".")) {
                    target = packageName + target;
                }
                this.entries.add(new MenuTarget(target, menuId));
                return this;
            }

            private AppGroupBuilder addClassEntry(int menuId, Class<?> clazz) {
                this.entries.add(new MenuTarget(clazz.getName(), menuId));
                return this;
            }

            AppGroup build() {
                // Targets keep the order in which they were added.
                return new AppGroup(this.packageName, this.groupMenuId, this.entries.toArray(new MenuTarget[0]));
            }
        }
    }

    private static class MenuTarget {
        /**
         * A fully qualified activity class name, or null for an entry added through
         * addHiddenEntry.
         */
        private final String target;
        private final int menuId;

        MenuTarget(String target, int menuId) {
            this.target = target;
            this.menuId = menuId;
        }
    }
}
