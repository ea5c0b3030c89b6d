/*
 * Starts the system package installer for the APK at the path stored earlier by setApkPath, using
 * a VIEW intent that carries a file URI and the package-archive MIME type.
 */
package com.calrezo.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;

public class ApkInstaller {

    private static Context context;

    private static String apkPath;

    public static void setApkPath(String path) {
        apkPath = path;
    }

    public static void install(Context context) {
        ApkInstaller.context = context;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is required when startActivity is called on a context that is not an Activity,
        // which the caller may pass here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Log.i("HJBoxService", "url" + Uri.fromFile(new File(apkPath)));
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        ApkInstaller.context.startActivity(intent);
    }
}
