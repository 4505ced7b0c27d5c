/*
 * Static utilities shared by the screens. Bought-feature flags are stored as ints in the
 * preference file "featureBuyitem". There are also an alert dialog, a package-info lookup and file
 * copies from assets or the cache folder to a path. Zip unpacking reuses the same write loop.
 * screen_width and packageInfo are filled by callers and read elsewhere.
 */
package com.elterix.tekken7move;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.util.Log;
import android.view.WindowManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Static helpers shared by the screens: bought features, dialogs, screen size and file copies.
 */
public class UntilHelper {

    public static int screen_width;
    /**
     * Stays null if the lookup fails.
     */
    public static PackageInfo packageInfo;

    private static final String FEATURE_PREFS = "featureBuyitem";

    /** Item 1 removes ads, 2 unlocks the video reference, 3 the frame data. */
    public static Boolean checkFeatureBuyitem(Context ctx, int item) {
        // Only a stored 1 counts, and a missing key reads as 0, so for item 3 the key "item3" must
        // hold 1.
        return ctx.getSharedPreferences(FEATURE_PREFS, Context.MODE_PRIVATE).getInt("item" + item, 0) == 1;
    }

    public static void writeFeatureBuyitem(Context ctx, int item, int value) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences(FEATURE_PREFS, Context.MODE_PRIVATE).edit();
        editor.putInt("item" + item, value);
        // commit is synchronous, so checkFeatureBuyitem sees the value at once; writing 0 clears a
        // flag.
        editor.commit();
    }

    public static void popUpAlert(Context ctx, String title, String message) {
        new AlertDialog.Builder(ctx)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    public static void AssignPackageInfo(Context ctx) {
        try {
            packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The failure is only logged, and packageInfo keeps its earlier value.
            Log.v("package info", "not found");
        }
    }

    public static void deletefile(String path) {
        new File(path).delete();
    }

    public static void copyFile(Context ctx, String assetPath, String destPath) throws IOException {
        copy(ctx.getAssets().open(assetPath), destPath);
    }

    public static void copyFileFromCache(Context ctx, String cacheFileName, String destPath) throws IOException {
        copy(new FileInputStream(new File(ctx.getCacheDir(), cacheFileName)), destPath);
    }

    private static void copy(InputStream in, String destPath) throws IOException {
        try {
            // write closes only its output, so the input is closed here even when write throws.
            write(in, new File(destPath));
        } finally {
            in.close();
        }
    }

    private static void write(InputStream in, File dest) throws IOException {
        // Missing folders on the way to dest are created first.
        dest.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(dest);
        try {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) > 0)
                out.write(buffer, 0, length);
        } finally {
            out.close();
        }
    }

    /** The display's size less the status bar. */
    public static Point getScreenSizeInPoint(WindowManager wm, int statusBarHeight, Context ctx) {
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        // Only the height changes: 1920 with a 72 status bar gives 1848, and x is kept.
        size.y -= statusBarHeight;
        return size;
    }

    /** Unpacks folder/zipName into folder; false when the zip cannot be read. */
    public static boolean unpackZip(String folder, String zipName) {
        try {
            ZipInputStream zis = new ZipInputStream(new FileInputStream(new File(folder, zipName)));
            try {
                ZipEntry entry;
                while ((entry = zis.getNextEntry()) != null) {
                    // Entry names can hold subfolders, for example "db/x.db" becomes
                    // folder/db/x.db; write creates the parents.
                    File target = new File(folder, entry.getName());
                    if (entry.isDirectory())
                        target.mkdirs();
                    else
                        write(zis, target);
                }
            } finally {
                zis.close();
            }
            return true;
        } catch (IOException e) {
            // Any IOException returns false, possibly after some entries were already written.
            e.printStackTrace();
            return false;
        }
    }
}
