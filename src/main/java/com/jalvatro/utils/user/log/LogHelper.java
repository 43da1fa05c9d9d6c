/*
 * Builds the path of a per-process log file inside a fixed directory at the root of external
 * storage, creating that directory if it is missing; the file name comes from the current process
 * name.
 */
package com.jalvatro.utils.user.log;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class LogHelper {


    public static File getLogFile(Context c) {

        File mklocalfile;
        File mklocalfilelogfile;

        String currProcessName = getCurrentProcessName(c);


        final String mounted_sdcard_path = Environment.getExternalStorageDirectory().toString();
        mklocalfile = new File(mounted_sdcard_path + File.separator + "pro_cie_pennsylvania.log");
        boolean mklocalfiledone = false;
        // mkdirs runs only when the path is missing, so the logged result is false both on failure
        // and when the directory already existed.
        if (!mklocalfile.exists()) {
            mklocalfiledone = mklocalfile.mkdirs();
        }
        Log.d("MKDIR", "Successed create dir : " + mklocalfiledone + ". dir " + mklocalfile);
        // Colons become dots, e.g. process app:remote gives the file name app.remote.
        mklocalfilelogfile = new File(mklocalfile, currProcessName.replace(":", "."));


        return mklocalfilelogfile;
    }

    private static String getCurrentProcessName(Context context) {
        String processName = "noname";
        try {
            int pid = android.os.Process.myPid();
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
                if (processInfo.pid == pid) {
                    return processInfo.processName;
                }
            }
            // Reached when no running process matches this pid, so the pid itself becomes the
            // name; any exception instead leaves noname.
            processName = String.valueOf(android.os.Process.myPid());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return processName;
    }

}
