/*
 * Checks PackageUtils against Robolectric's package manager. A package with a MAIN/LAUNCHER
 * activity counts as installed. Package info is null for unknown names. launchApp starts the
 * package's launcher activity, or starts nothing when the package is unknown. openPlayStore starts
 * a VIEW intent for the store page as a web link.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PackageUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void countsOnlyPackagesWithALauncher() {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName main = new ComponentName("com.example.other", "com.example.other.Main");
        // Registers the activity and gives it a MAIN/LAUNCHER filter, which is what lets the
        // package manager report a launch intent for the package.
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);

        assertTrue(PackageUtils.isPackageInstalled(app, "com.example.other"));
        // No store package is registered in this package manager.
        assertFalse(PackageUtils.isPlayStoreInstalled(app));
        assertNull(PackageUtils.getPackageInfo(app, "com.example.missing"));
        // The app's own package is always known to the package manager.
        assertNotNull(PackageUtils.getPackageInfo(app, app.getPackageName()));

        // The null third argument is accepted. The started intent targets the Main activity
        // registered above.
        PackageUtils.launchApp(app, "com.example.other", null);
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
        PackageUtils.launchApp(app, "com.example.missing", null);
        // For an unknown package nothing is started, and no exception reaches the test.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void opensTheStorePageAsAWebLink() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // The package name goes into the id query parameter of a web URL.
        PackageUtils.openPlayStore(activity, "com.example.other");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.other", intent.getDataString());
    }
}
