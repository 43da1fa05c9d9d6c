/*
 * Checks the environment switcher screen under Robolectric. The list shows two environments with
 * the default marked. Confirming the dialog for the second stores it, starts MainActivity and
 * finishes the switcher, while declining leaves the stored choice as it was. Each test builds its
 * own activity and lays out the list by hand, because RecyclerView creates child views only after
 * a layout pass.
 */
package com.jalvatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import repository.EnvironmentRepository;

@RunWith(RobolectricTestRunner.class)
public class EnvironmentSwitcherActivityTest {

    private EnvironmentSwitcherActivity start() {
        EnvironmentSwitcherActivity activity = Robolectric.buildActivity(EnvironmentSwitcherActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.environment_list);
        // Without this measure and layout at 1000 by 2000 pixels the RecyclerView has no children,
        // and getChildAt would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return activity;
    }

    private static RecyclerView list(EnvironmentSwitcherActivity activity) {
        return activity.findViewById(R.id.environment_list);
    }

    private static AlertDialog chooseStaging(EnvironmentSwitcherActivity activity) {
        // The second row is Staging; clicking it opens the confirmation dialog, which is read back
        // as the latest dialog shown.
        list(activity).getChildAt(1).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void listsEnvironmentsWithTheDefaultMarked() {
        RecyclerView list = list(start());
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Production", ((TextView) list.getChildAt(0).findViewById(R.id.environment_name)).getText().toString());
        assertTrue(((RadioButton) list.getChildAt(0).findViewById(R.id.environment_default)).isChecked());
        assertFalse(((RadioButton) list.getChildAt(1).findViewById(R.id.environment_default)).isChecked());
    }

    @Test
    public void confirmingRestartsMainActivityOnTheChosenServers() {
        EnvironmentSwitcherActivity activity = start();
        chooseStaging(activity).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs posted work so the restart and the finish happen before the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Staging", EnvironmentRepository.getSelectedEnvironment(activity).getName());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Starts MainActivity from the exact intent the switcher sent, then checks that it loads
        // the lobby page and that the API service now points at the staging host.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("https://lobby.gamers.example/?nativeApp=true",
                shadowOf((WebView) main.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals("stage.casinoweb.example", CasinoComponentLoader.getInstance().getApiService(main)
                .getRealityCheckResponse("", "", "").request().url().host());
    }

    @Test
    public void decliningKeepsTheCurrentEnvironment() {
        EnvironmentSwitcherActivity activity = start();
        AlertDialog dialog = chooseStaging(activity);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Production", EnvironmentRepository.getSelectedEnvironment(activity).getName());
        assertFalse(dialog.isShowing());
        // No intent was queued, so nothing was restarted.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
