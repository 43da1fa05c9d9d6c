package startup;

import android.app.Activity;

/**
 * Applies, before the activity is created, the Material Components theme that the switcher's
 * MaterialAlertDialogBuilder needs.
 */
public class ActivityStartup {

    /**
     * Call this before the activity inflates its views. A theme set later does not restyle views
     * that already exist.
     */
    public static void install(Activity activity) {
        activity.setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_DarkActionBar);
    }
}
