package org.galrirel.osman.reader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.galrirel.osman.R;
import org.galrirel.osman.tools.seekbarpreference.PreferencesActivity;

/**
 * Serves as the home screen and as the base for the reader's other screens. It opens the
 * preferences store in onCreate, reapplies orientation and brightness from it on each onResume,
 * and supplies the shared button handlers. The subclasses shown call super.onCreate first, which
 * sets the main layout and the preferences, and then replace the layout with their own.
 */
public class ReaderActivity extends Activity {
    protected SharedPreferences sharedPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);

        // Must be set in onCreate, because onResume reads it through setSettings and always runs
        // after onCreate.
        sharedPreferences = getSharedPreferences("org.galrirel.osman_preferences", Context.MODE_PRIVATE);


    }

    protected void onResume() {
        super.onResume();

        // Runs on every resume, so a change made in PreferencesActivity takes effect as soon as
        // the user returns to a screen.
        setSettings();
    }


    protected void setSettings()
    {
        String orientationValue=sharedPreferences.getString("orientationPreference", "Auto");
        changeOrientation(orientationValue);

        int value=sharedPreferences.getInt("seekBarPreference",1);
        // The seek bar value is divided by ten: the default 1 gives 0.1, and 5 gives 0.5 window
        // brightness.
        float brightness=(float)value/10;
        setBrightness(brightness);
    }

    public void onClickHb(View v)
    {
        // Ids not listed fall to default and do nothing.
        switch (v.getId()) { // if there is more than one button
            case R.id.home_btn_internet:
                startActivity(new Intent(getApplicationContext(), IPagesCategActivity.class));
                break;
            case R.id.home_btn_notes:
                startActivity(new Intent(getApplicationContext(), NotesActivity.class));
                break;
            case R.id.home_btn_settings:
                startActivity(new Intent(getBaseContext(), PreferencesActivity.class));
                break;
            default:
                break;
        }
    }

    /**
    * Sets the title to the value contained in the Activity label.
    * @param textViewId id of the TextView that shows the title, if present
    */
    public void setTitleFromActivityLabel (int textViewId)
    {
        TextView tv = (TextView) findViewById(textViewId);
        if (tv != null) tv.setText(getTitle());
    }

    /**
     * Empty here, so buttons wired to these handlers do nothing on screens that don't override
     * them; HTMLViewActivity overrides both.
     */
    public void onClickShare(View view)
    {
    }

    public void onClickToNotes(View view)
    {

    }


    public void onClickHome(View v) {
        goHome(this);
    }

    public void goHome(Context context) {
        final Intent intent = new Intent(context, ReaderActivity.class);
        // CLEAR_TOP finishes the activities above an existing ReaderActivity in the task, so going
        // home does not stack another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    protected void setBrightness(float brightness) {
        try {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.screenBrightness = brightness;
            getWindow().setAttributes(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    protected void changeOrientation(String value) {
        // Matching ignores case; any value other than Auto, Portrait or Landscape leaves the
        // requested orientation as it was.
        if(value.equalsIgnoreCase("Auto")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else if(value.equalsIgnoreCase("Portrait")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if(value.equalsIgnoreCase("Landscape")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

}
