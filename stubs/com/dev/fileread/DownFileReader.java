// Stand-in for the outside file-reader library that SdkDownload uses: it copies the files the app
// bundles under assets/downfile into app storage, and shows the copied files in a dialog.
package com.dev.fileread;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class DownFileReader {
    private static final String TAG = "DownFileReader";
    private static final String DIR = "downfile";

    private static File dir(Context ctx) {
        return new File(ctx.getFilesDir(), DIR);
    }

    public static void copy(Context ctx) {
        try {
            String[] names = ctx.getAssets().list(DIR);
            File out = dir(ctx);
            out.mkdirs();
            byte[] buf = new byte[8192];
            for (String name : names) {
                try (InputStream in = ctx.getAssets().open(DIR + "/" + name);
                     OutputStream os = new FileOutputStream(new File(out, name))) {
                    for (int n; (n = in.read(buf)) > 0; ) {
                        os.write(buf, 0, n);
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "copy failed: " + e);
        }
    }

    public static void show(Context ctx, DialogInterface.OnDismissListener onDismiss) {
        StringBuilder names = new StringBuilder();
        String[] files = dir(ctx).list();
        for (String name : files == null ? new String[0] : files) {
            names.append(name).append('\n');
        }
        new AlertDialog.Builder(ctx)
                .setTitle(DIR)
                .setMessage(names.toString().trim())
                .setOnDismissListener(onDismiss)
                .show();
    }
}
