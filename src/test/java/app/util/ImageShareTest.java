package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageShareTest {
    @Test
    public void sharesTheBitmapAsAPngThroughTheFileProvider() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.RGB_565);
        Intent intent = ImageShare.createShareIntent(app, bitmap, "Trip forecast");

        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("image/png", intent.getType());
        assertEquals("Trip forecast", intent.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.evvirel.twmtcast.fileprovider/images/share.png", uri.toString());
        // The provider serves this cache file.
        try (InputStream in = new FileInputStream(new File(app.getCacheDir(), "images/share.png"))) {
            Bitmap shared = BitmapFactory.decodeStream(in);
            assertEquals(30, shared.getWidth());
            assertEquals(20, shared.getHeight());
        }
    }
}
