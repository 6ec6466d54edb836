/*
 * Checks the home screen's navigation under Robolectric: each home button must start its own
 * screen, and the title bar on the notes screen must lead back home.
 */
package org.galrirel.osman;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.galrirel.osman.reader.IPagesCategActivity;
import org.galrirel.osman.reader.NotesActivity;
import org.galrirel.osman.reader.ReaderActivity;
import org.galrirel.osman.tools.seekbarpreference.PreferencesActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Test
    public void homeButtonsOpenTheirScreensAndTitleBarReturnsHome() {
        ReaderActivity home = Robolectric.buildActivity(ReaderActivity.class).setup().get();
        int[] buttons = {R.id.home_btn_internet, R.id.home_btn_notes, R.id.home_btn_settings};
        // These are matched to buttons by index, so the two arrays must stay in the same order.
        Class<?>[] screens = {IPagesCategActivity.class, NotesActivity.class, PreferencesActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            // getNextStartedActivity consumes the intent, so each pass sees only the one that its
            // own click started.
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }

        NotesActivity notes = Robolectric.buildActivity(NotesActivity.class).setup().get();
        TextView title = (TextView) notes.findViewById(R.id.title_text);
        assertEquals("Notes", title.getText().toString());
        ((ViewGroup) title.getParent()).getChildAt(0).performClick();
        // The first child of the title's parent, beside the title text, acts as the home button.
        Intent back = shadowOf(notes).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), back.getComponent().getClassName());
        // The flags are compared exactly, so any other flag added to the intent fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());
    }
}
