/*
 * Queues an APK download with the system DownloadManager, which saves it to the public Downloads
 * folder and shows a notification that stays after completion; the helper itself neither waits for
 * nor tracks the download.
 */
package com.jalvatro.helpers.download;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.jalvatro.R;
import com.jalvatro.utils.user.log.VLog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class DownloadHelper {

    private static class SingletonHolder {
        private static final DownloadHelper instance = new DownloadHelper();
    }

    public static DownloadHelper getInstance() {
        return SingletonHolder.instance;
    }

    public void downloadApk(Context context, String apkUrl) {
        // Case-sensitive suffix test, so a URL with a query string after .apk, or one ending in
        // .APK, is ignored without any log.
        if (apkUrl.endsWith(".apk")) {
            // The request uses the decoded URL while the file name comes from the raw one, so for
            // a URL ending in my%20app.apk the saved file is named my%20app.apk.
            String apkDownloadPath = getDecodeUrl(apkUrl);
            String apkName = getFileName(apkUrl);
            if (!TextUtils.isEmpty(apkName) && !TextUtils.isEmpty(apkName)) {
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkDownloadPath));
                request.setDescription(context.getString(R.string.casino_apk_description));

                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, getFileName(apkUrl));
                DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

                manager.enqueue(request);
            }
        }
    }

    private String getDecodeUrl(String apkUrl) {
        String result = null;
        try {
            result = URLDecoder.decode(apkUrl, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            VLog.e(DownloadHelper.class, "Cant decode url: " + apkUrl);
            e.printStackTrace();
        }
        return result;
    }

    private String getFileName(String apkDownloadPath) {
        String result = null;
        try {
            result = apkDownloadPath.substring(apkDownloadPath.lastIndexOf("/") + 1,
                    apkDownloadPath.length());
        } catch (Exception error) {
            VLog.e(DownloadHelper.class, "Cant extract apk name from url: " + apkDownloadPath);
        }
        return result;
    }
}
