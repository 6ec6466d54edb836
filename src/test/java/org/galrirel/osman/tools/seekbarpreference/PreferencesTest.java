/*
 * Robolectric tests that drive the settings screen as a user would: they open it from
 * ReaderActivity's settings button, move the brightness slider and cancel or confirm it, and pick
 * list entries. Each choice is then checked in the default shared preferences, in the preference
 * summary, and in the window brightness and requested orientation of the settings screen and of
 * reader screens built or resumed later. Stored values carry from step to step within a test, so
 * later assertions depend on earlier choices.
 */
package org.galrirel.osman.tools.seekbarpreference;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.preference.DialogPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.SeekBar;
import android.widget.TextView;

import org.galrirel.osman.R;
import org.galrirel.osman.reader.IPagesCategActivity;
import org.galrirel.osman.reader.ReaderActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
    /** Taps the brightness row, below the Screen heading, and returns the slider's dialog. */
    private static AlertDialog openSlider(PreferencesActivity settings) {
        // Position 1 indexes the screen's list of rows, so adding or moving preferences above the
        // brightness row changes which row this taps.
        settings.getPreferenceScreen().onItemClick(null, null, 1, 0);
        // The cast assumes the tap opened this preference's dialog, which getDialog then returns.
        return (AlertDialog) ((DialogPreference) settings.findPreference("seekBarPreference")).getDialog();
    }

    /** Chooses a value as the list's dialog does when an entry is tapped. */
    private static void pick(PreferencesActivity settings, String key, String value) {
        ((ListPreference) settings.findPreference(key)).setValue(value);
    }

    private static CharSequence summary(PreferencesActivity settings, String key) {
        return settings.findPreference(key).getSummary();
    }

    @Test
    public void settingsStoreSliderAndListsAndApplyThem() {
        // setup runs the activity through create, start and resume, so its buttons exist before
        // the click.
        ReaderActivity home = Robolectric.buildActivity(ReaderActivity.class).setup().get();
        home.findViewById(R.id.home_btn_settings).performClick();
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        SharedPreferences stored = PreferenceManager.getDefaultSharedPreferences(settings);

        AlertDialog slider = openSlider(settings);
        SeekBar bar = (SeekBar) slider.findViewById(R.id.seek_bar);
        // At progress 0 the label reads 1, so the shown value is the progress plus one.
        assertEquals("1", ((TextView) slider.findViewById(R.id.current_value)).getText().toString());
        assertEquals("10", ((TextView) slider.findViewById(R.id.max_value)).getText().toString());
        bar.setProgress(6);
        // Progress 6 shows 7, following the same plus-one rule.
        assertEquals("7", ((TextView) slider.findViewById(R.id.current_value)).getText().toString());
        slider.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs queued work from the button click before the stored value is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // Cancel keeps the earlier value of 1 rather than the 7 shown on the slider.
        assertEquals(1, stored.getInt("seekBarPreference", 0));

        slider = openSlider(settings);
        ((SeekBar) slider.findViewById(R.id.seek_bar)).setProgress(6);
        slider.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, stored.getInt("seekBarPreference", 0));
        // A stored 7 becomes a brightness of 0.7, so the setting is applied as value divided by
        // ten.
        assertEquals(0.7f, settings.getWindow().getAttributes().screenBrightness, 1e-6f);

        String[] orientations = {"Auto", "Portrait", "Landscape"};
        int[] requested = {ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE};
        // The loop goes from Landscape down to Auto, pairing each name with the orientation at the
        // same index, and ends with Auto applied.
        for (int i = orientations.length - 1; i >= 0; i--) {
            pick(settings, "orientationPreference", orientations[i]);
            assertEquals(orientations[i], stored.getString("orientationPreference", null));
            assertEquals(requested[i], settings.getRequestedOrientation());
            assertEquals("Current orientation: " + orientations[i], summary(settings, "orientationPreference"));
        }

        pick(settings, "downloaderImgOption", "Disabled");
        assertEquals("Disabled", stored.getString("downloaderImgOption", null));
        assertEquals("Images: Disabled", summary(settings, "downloaderImgOption"));
        pick(settings, "downloaderImgOption", "Enabled");
        assertEquals("Enabled", stored.getString("downloaderImgOption", null));

        // Landscape is chosen again because the loop ended on Auto, and the new reader must pick
        // it up from storage when it is set up.
        pick(settings, "orientationPreference", "Landscape");
        IPagesCategActivity reader = Robolectric.buildActivity(IPagesCategActivity.class).setup().get();
        assertEquals(0.7f, reader.getWindow().getAttributes().screenBrightness, 1e-6f);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, reader.getRequestedOrientation());
    }

    @Test
    public void readerScreenTakesChangedSettingsWhenItResumes() {
        ActivityController<ReaderActivity> controller = Robolectric.buildActivity(ReaderActivity.class).setup();
        // With nothing stored, the reader starts at 0.1, the same as a slider value of 1.
        assertEquals(0.1f, controller.get().getWindow().getAttributes().screenBrightness, 1e-6f);
        PreferenceManager.getDefaultSharedPreferences(controller.get()).edit()
                .putInt("seekBarPreference", 5).putString("orientationPreference", "Portrait").commit();
        // The activity is not recreated, so the 0.5 brightness and the portrait orientation come
        // from settings read again on resume.
        controller.pause().resume();
        assertEquals(0.5f, controller.get().getWindow().getAttributes().screenBrightness, 1e-6f);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, controller.get().getRequestedOrientation());
    }
}
