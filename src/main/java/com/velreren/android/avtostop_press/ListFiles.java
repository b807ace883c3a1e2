package com.velreren.android.avtostop_press;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The folder the issues are downloaded to, and the files in it.
 */
public class ListFiles {

    public ListFiles() {
    }

    /**
     * The download folder on the card, made if missing.
     */
    public static String getDir(Context context) {
        File dir = new File(Environment.getExternalStorageDirectory(), context.getPackageName());
        dir.mkdirs();
        return dir.getPath();
    }

    /**
     * The file of an issue, named as DownloadTask names it: the title without quotes and slashes,
     * with ".jpg" added.
     */
    static File getFile(Context context, String title) {
        return new File(getDir(context), title.replaceAll("\"", "").replaceAll("/", "") + ".jpg");
    }

    public static boolean checkFile(Context context, String title) {
        return getFile(context, title).exists();
    }
}
