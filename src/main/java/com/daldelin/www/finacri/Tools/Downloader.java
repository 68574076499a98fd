package com.daldelin.www.finacri.Tools;

import android.app.Activity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class Downloader {

    /**
     * Downloads url into target on the calling thread; a failure is only logged and leaves the
     * file as it was written so far.
     */
    public static void DownloadFile(String url, File target) {
        // Both streams close even on failure. Opening target first truncates any earlier file
        // there.
        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Downloads url into target on a worker thread, then runs then on the activity's main thread. */
    public static void DownloadFile(final String url, final File target, final Activity activity, final Runnable then) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                DownloadFile(url, target);
                // then runs even after a failed download, so it must check the file itself.
                activity.runOnUiThread(then);
            }
        }).start();
    }
}
