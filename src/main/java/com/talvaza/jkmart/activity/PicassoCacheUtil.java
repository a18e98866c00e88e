package com.talvaza.jkmart.activity;

import android.content.Context;

import java.io.File;

public class PicassoCacheUtil {

    /**
     * Deletes Picasso's disk cache, the folder picasso-cache under the app's cache directory.
     */
    public static void clearImageDiskCache(Context context) {
        delete(new File(context.getCacheDir(), "picasso-cache"));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
