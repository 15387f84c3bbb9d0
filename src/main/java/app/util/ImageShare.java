/*
 * Turns a bitmap into a share intent by saving it as a PNG in the cache and exposing it with a
 * content URI.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Builds a share intent for a bitmap. The bitmap is written as a PNG to the cache and served
 * through the app's FileProvider (res/xml/file_paths.xml).
 */
public class ImageShare {

    public static Intent createShareIntent(Context context, Bitmap bitmap, String text) throws IOException {
        File dir = new File(context.getCacheDir(), "images");
        // The result of mkdirs is not checked, so an existing directory is accepted as-is.
        dir.mkdirs();
        // Every call writes the same file name, so a new share replaces the image from the
        // previous one.
        File file = new File(dir, "share.png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The authority is the package name plus ".fileprovider" and has to match the provider
        // declared for the app.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // Gives the receiving app temporary read access to the URI; without it, it could not open
        // the image.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }
}
