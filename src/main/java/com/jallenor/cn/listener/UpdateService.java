/*
 * Keeps the network copy off the main thread by running it on a new thread started from
 * onStartCommand. download returns a boolean, and only true leads to the installer being opened on
 * the same File object. Failure is logged and any partly written file is deleted. In both cases
 * the thread then calls stopSelf. Each start of the service starts its own thread.
 */
package com.jallenor.cn.listener;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.jallenor.cn.constant.Constants;
import com.jallenor.cn.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new version's APK named by the "url" extra into
 * Constants.APP_DATA_PATH + Constants.DOWNLOADAPP as "<app_name>.apk", offers it to the installer
 * and stops itself.
 */
public class UpdateService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so binding gets no interface.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String url = intent.getStringExtra("url");
        // Example: app_name "shop" gives the file "shop.apk" inside Constants.APP_DATA_PATH +
        // Constants.DOWNLOADAPP. A missing extra is concatenated as the text "null".
        final File apk = new File(Constants.APP_DATA_PATH + Constants.DOWNLOADAPP,
                intent.getStringExtra("app_name") + ".apk");
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (download(url, apk)) {
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    install.setDataAndType(Uri.fromFile(apk),
                            "application/vnd.android.package-archive");
                    // Starting an activity from a Service context, which is not an Activity,
                    // requires FLAG_ACTIVITY_NEW_TASK.
                    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(install);
                }
                // Runs after success and after failure, so the service ends either way.
                stopSelf();
            }
        }).start();
        // If the process is killed, the system does not recreate the service, so an interrupted
        // download is not restarted.
        return START_NOT_STICKY;
    }

    private boolean download(String url, File apk) {
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            // FileOutputStream cannot create missing directories, so they are created first.
            apk.getParentFile().mkdirs();
            connection = (HttpURLConnection) new URL(url).openConnection();
            in = connection.getInputStream();
            out = new FileOutputStream(apk);
            byte[] buffer = new byte[8192];
            int count;
            // read returns -1 at end of stream. Writing only count bytes keeps the last short
            // chunk from carrying stale buffer bytes.
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // Closing and nulling out inside the try marks the file as complete. If close itself
            // throws, out is still set and the catch deletes the file.
            out.close();
            out = null;
            return true;
        } catch (IOException e) {
            LogUtils.e(e.getMessage());
            // out is non-null only once the file was opened, so a failure before that, such as a
            // bad URL, leaves no file to delete.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
                apk.delete();
            }
            return false;
        } finally {
            // Runs on both paths, so the stream is closed and the connection dropped whether the
            // copy succeeded or not.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
