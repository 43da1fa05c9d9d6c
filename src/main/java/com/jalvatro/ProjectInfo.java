/*
 * Looks up this app's PackageInfo once at construction and serves the version code and name from
 * it, falling back to -1 and "" when the lookup failed. startApplicationLog builds a multi-line
 * startup report from the device name, those versions, fixed labelled values, a resource flag and
 * the Android release constant found by reflection.
 */
package com.jalvatro;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.jalvatro.utils.user.log.VLog;

import java.lang.reflect.Field;

public class ProjectInfo {
    private Context context;
    private PackageInfo pInfo;

    public ProjectInfo(Context context) {
        super();
        this.context = context;
        CasinoApplication.clearAllLoggers();
        // A failed lookup leaves pInfo null, which the getters below check on every call.
        try {
            pInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            VLog.d(this.getClass(), "ProjectInfo throw NameNotFoundException, context = " + context + "\n error message: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public int getVersionCode() {
        if (pInfo != null) {
            return pInfo.versionCode;
        }
        VLog.d(this.getClass(), "versionCode not found");
        return -1;
    }

    public String getVersionName() {
        if (pInfo != null) {
            return pInfo.versionName;
        }
        VLog.d(this.getClass(), "versionName not found");
        return "";
    }

    /**
     * return information (configuration) about current build for debug
     */
    public String startApplicationLog() {
        StringBuilder info = new StringBuilder();
        info.append("\n\n");
        info.append("==>>>>>>>> START APPLICATION <<<<<<<<== \n");
        info.append("device_model: ").append(getDeviceName()).append(", \n");
        info.append("app_version: ").append(this.getVersionName()).append(", \n");
        info.append("version_code: ").append(String.valueOf(this.getVersionCode())).append(", \n");
        // These labelled values are written as literals, so the report shows them no matter what
        // the running configuration is.
        info.append("GEO_CHECK_TIMEOUT: ").append(15L).append(", \n");
        info.append("DIALOG_SHOW_TIME_MILLIS: ").append(1800000L).append(", \n");
        info.append("CHECK_SESSION_DURATION: ").append(300000).append(", \n");
        info.append("BUILD_IDENTIFIER: ").append("CIE_PENNSYLVANIA_PRO").append(", \n");
        info.append("LOG_FILE_NAME: ").append("pro_cie_pennsylvania.log").append(", \n");
        info.append("KEEP_SCREEN_ON: ").append(context.getResources().getBoolean(R.bool.FLAG_KEEP_SCREEN_ON)).append(", \n");
        info.append("Tune analytics/subsequent: ").append(false).append("/").append(false).append(", \n");
        info.append("FB analytics: ").append(false).append("/").append(false).append(", \n");
        info.append("OL analytics: ").append(true).append("/").append(true).append(", \n");
        info.append("AppsFlyer analytics: ").append(true).append("/").append(true).append(", \n");
        // search and print api version name/code
        for (Field field : Build.VERSION_CODES.class.getFields()) {
            String fieldName = field.getName();
            int fieldValue = -1;

            try {
                fieldValue = field.getInt(new Object());
                if (fieldValue == Build.VERSION.SDK_INT && fieldName.length() >= 1) {
                    info.append("android: ").append(fieldName).append(", sdk: ").append(fieldValue).append(".");
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        return info.toString();
    }

    private String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The case-sensitive prefix test avoids repeating the maker: maker "acme" with model "acme
        // X1" gives "Acme X1", while model "Z9" gives "Acme Z9".
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }


    /**
     * Only the first character is upper-cased; null or empty input gives "".
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }
}
