/*
 * Inflates the environment switcher layout and looks up its RecyclerView once. Callers then use
 * environmentList and getRoot instead of calling findViewById themselves.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvatro.R;

/**
 * View binding of activity_environment_switcher.
 */
public class ActivityEnvironmentSwitcherBinding {

    private final View root;
    public final RecyclerView environmentList;

    private ActivityEnvironmentSwitcherBinding(View root) {
        this.root = root;
        this.environmentList = root.findViewById(R.id.environment_list);
    }

    public static ActivityEnvironmentSwitcherBinding inflate(LayoutInflater inflater) {
        // The layout is inflated with no parent and is not attached, so the caller must pass
        // getRoot to setContentView or add it to a parent.
        return new ActivityEnvironmentSwitcherBinding(inflater.inflate(R.layout.activity_environment_switcher, null, false));
    }

    public View getRoot() {
        return root;
    }
}
