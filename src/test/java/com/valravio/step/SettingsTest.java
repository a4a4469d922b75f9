/*
 * Walks the language setting through a full cycle: choose Portuguese, save, check the restarted
 * activity and a fresh start, then switch back to English. The underline views mark the chosen
 * language before and after saving. restarted swaps in the activity started from the intent that
 * Save fires, while restart begins a fresh start on the welcome screen. Both are needed because
 * the language must hold in both cases.
 */
package com.valravio.step;

import android.content.Intent;
import android.view.View;

import com.valravio.step.fragments.SettingsFragment;
import com.valravio.step.fragments.WelcomeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 14: the language is chosen and saved, the app restarts on Settings in it, and later starts keep it. */
public class SettingsTest extends AppHarness {

    @Test
    public void portugueseSavedRestartsOnSettingsAndStaysUntilEnglish() throws Exception {
        start();
        openFromDrawer(R.id.nav_settings);
        awaitScreen(SettingsFragment.class);
        // English is the starting choice; each button moves the underline at once, before anything
        // is saved.
        assertEquals(View.VISIBLE, view(R.id.enUnderLine).getVisibility());
        assertEquals(View.GONE, view(R.id.ptUnderLine).getVisibility());
        click(R.id.ptButton);
        assertEquals(View.VISIBLE, view(R.id.ptUnderLine).getVisibility());
        assertEquals(View.GONE, view(R.id.enUnderLine).getVisibility());
        click(R.id.saveButton);
        restarted();
        // The restarted activity shows Portuguese in its title, its heading and its button.
        assertEquals("Definições", activity.getTitle().toString());
        assertEquals("Definições", text(R.id.title));
        assertEquals("Guardar", text(R.id.saveButton));
        assertEquals(View.VISIBLE, view(R.id.ptUnderLine).getVisibility());

        // A fresh start lands on the welcome screen and keeps the saved language in the drawer.
        restart();
        assertTrue(screen() instanceof WelcomeFragment);
        assertEquals("Parceiros", text(R.id.nav_partners));
        openFromDrawer(R.id.nav_settings);
        awaitScreen(SettingsFragment.class);
        assertEquals(View.VISIBLE, view(R.id.ptUnderLine).getVisibility());

        click(R.id.enButton);
        click(R.id.saveButton);
        restarted();
        assertEquals("Settings", text(R.id.title));
        assertEquals(View.VISIBLE, view(R.id.enUnderLine).getVisibility());
        restart();
        assertEquals("Partners", text(R.id.nav_partners));
    }

    /** Save finishes the activity and starts it again from its intent: the new one opens on Settings. */
    private void restarted() {
        assertTrue(activity.isFinishing());
        // The intent Save fires must name MainActivity, and the new activity is built from that
        // intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // The finishing activity is stopped before the new one replaces controller and activity.
        stopActivity();
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        awaitScreen(SettingsFragment.class);
    }
}
