package com.gui.mediapicker.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Environment;

import com.gui.mediapicker.R;

import java.io.File;
import java.io.IOException;

public class Utils {
    public static int getActionbarHeight(Activity activity) {
        int[] attr;
        // Before Honeycomb the platform has no actionBarSize attribute, so the library's own
        // attribute is read instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            attr = new int[]{android.R.attr.actionBarSize};
        else
            attr = new int[]{R.attr.actionBarSize};
        // Now just create a TypedArray.
        TypedArray ta = activity.getTheme().obtainStyledAttributes(attr);

        // And assuming we're interested in the *first* attribute in the list, we can get its value
        int attrIndex = 0;	// Here for clarity; get the first item, (item 0, in the attrs array).
        int defaultValue = 0;
        // Returns 0 when the theme does not define the attribute; the float size is truncated to
        // whole pixels.
        int styleActionBarHeight = (int) ta.getDimension(attrIndex, defaultValue);
        ta.recycle();

        return  styleActionBarHeight;
    }


    public static File createTempFile(Context context) throws IOException {
        // Uses internal cache when external storage is not mounted.
        if (!hasExternalStorage())
            return createTempFile(context, context.getCacheDir());
        else {
            return createTempFile(context, context.getExternalFilesDir("caches"));
        }
    }

    public static boolean hasExternalStorage() {
        String status = Environment.getExternalStorageState();
        return status.equals(Environment.MEDIA_MOUNTED);
    }

    public static File createTempFile(Context context, File cacheDir) throws IOException {
        String timeStamp = String.valueOf(System.currentTimeMillis());
        // A null suffix gives ".tmp"; the millisecond prefix meets the three-character minimum.
        File image = File.createTempFile(timeStamp, null, cacheDir);

        return image;
    }
}
