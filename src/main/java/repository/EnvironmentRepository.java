/*
 * Loads the list of environments with a Gson that maps only @Expose fields. It saves the user's
 * choice as that Gson's JSON of the whole Environment. getSelectedEnvironment prefers the saved
 * choice, then the first flagged entry, then the first entry. Every call reads the asset or the
 * preferences afresh; nothing is cached.
 */
package repository;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.jalvatro.model.environment.Environment;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;

/**
 * Environments come from the environments.json asset; the chosen one is kept in the app's shared
 * preferences. With no choice stored, the entry marked isChecked in the file is the selected one.
 */
public class EnvironmentRepository {

    private static final String ENVIRONMENTS_FILE = "environments.json";
    private static final String KEY_SELECTED_ENVIRONMENT = "selected_environment";

    private final Context context;
    private final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    public EnvironmentRepository(Context context) {
        // Only the application context is kept, so the repository does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * For callers that only have a context.
     */
    public static Environment getSelectedEnvironment(Context context) {
        return new EnvironmentRepository(context).getSelectedEnvironment();
    }

    public List<Environment> getEnvironments() {
        // The asset is read as UTF-8 and closed by try-with-resources. A missing or unreadable
        // asset becomes an IllegalStateException rather than an empty list.
        try (Reader reader = new InputStreamReader(context.getAssets().open(ENVIRONMENTS_FILE), "UTF-8")) {
            return gson.fromJson(reader, new TypeToken<List<Environment>>() {}.getType());
        } catch (IOException e) {
            throw new IllegalStateException("Can't read " + ENVIRONMENTS_FILE, e);
        }
    }

    public Environment getSelectedEnvironment() {
        String stored = preferences().getString(KEY_SELECTED_ENVIRONMENT, null);
        if (!TextUtils.isEmpty(stored)) {
            // The saved copy is returned as stored, so later edits to the asset don't change an
            // environment that is already selected.
            return gson.fromJson(stored, Environment.class);
        }
        List<Environment> environments = getEnvironments();
        for (Environment environment : environments) {
            // Boolean.TRUE.equals treats a null isChecked as false.
            if (Boolean.TRUE.equals(environment.getIsChecked())) {
                return environment;
            }
        }
        // With no checked entry, the first entry is returned; an empty list throws
        // IndexOutOfBoundsException.
        return environments.get(0);
    }

    public void selectEnvironment(Environment environment) {
        // commit writes synchronously, so the choice is on disk when this method returns.
        preferences().edit()
                .putString(KEY_SELECTED_ENVIRONMENT, gson.toJson(environment))
                .commit();
    }

    private SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
