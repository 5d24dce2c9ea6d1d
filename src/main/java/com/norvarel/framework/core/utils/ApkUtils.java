package com.norvarel.framework.core.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Hands a downloaded package to the system installer.
 */
public class ApkUtils {

    public static final String MIME_APK = "application/vnd.android.package-archive";

    /**
     * An ACTION_VIEW intent for the apk (through the app's FileProvider from Android 7 on); false
     * when the file is not there.
     */
    public static boolean install(Context context, String path) {
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile()) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, MIME_APK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }
}
