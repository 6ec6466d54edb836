/*
 * Shows a preference screen built from an XML resource and applies three stored settings as they
 * change: this window's brightness, the requested screen orientation, and a summary line for the
 * image download option. onCreate reads each value once and applies it. The activity then listens
 * on the same SharedPreferences, so a later change under any of the three keys is reapplied
 * through the same helpers. onDestroy removes the listener.
 */
package org.galrirel.osman.tools.seekbarpreference;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.view.WindowManager;

import org.galrirel.osman.R;

public final class PreferencesActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	public static final String BRIGHTNESS_PREFERENCE_KEY = "seekBarPreference";
	public static final String ORIENTATION_PREFERENCE_KEY = "orientationPreference";
	public static final String DOWNLOAD_IMAGE_PREFERENCE_KEY = "downloaderImgOption";
	private SharedPreferences sharedPreferences;
	private ListPreference orientationListPreference;
	private ListPreference downloadingImageListPreference;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);

		sharedPreferences = getPreferenceScreen().getSharedPreferences();
		sharedPreferences.registerOnSharedPreferenceChangeListener(this);

		// The stored int is divided by 10 to get the window brightness fraction, so 5 becomes 0.5f
		// and the default 1 becomes 0.1f.
		int brightnessValue = sharedPreferences.getInt(BRIGHTNESS_PREFERENCE_KEY, 1);
		float brightness = ((float) brightnessValue)/10;

		setBrightness(brightness);
		// The orientation summary is set inside changeOrientation, so orientationListPreference
		// must be assigned before that call; otherwise it throws a NullPointerException.
		orientationListPreference = (ListPreference) findPreference(ORIENTATION_PREFERENCE_KEY);

		String value = sharedPreferences.getString(ORIENTATION_PREFERENCE_KEY, "Auto");
		changeOrientation(value);
		
		downloadingImageListPreference = (ListPreference)findPreference(DOWNLOAD_IMAGE_PREFERENCE_KEY);
		String imgValue = sharedPreferences.getString(DOWNLOAD_IMAGE_PREFERENCE_KEY, "Enabled");
		// The stored value is formatted into the imgOption string, the same way as in
		// onSharedPreferenceChanged, so the summary looks identical whether it comes from startup
		// or from a change.
		downloadingImageListPreference.setSummary(String.format(getString(R.string.imgOption), imgValue));

	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Other keys are ignored.
		if (key.equals(BRIGHTNESS_PREFERENCE_KEY)) {
			int value = sharedPreferences.getInt(BRIGHTNESS_PREFERENCE_KEY, 1);
			float brightness = ((float) value)/10;
			setBrightness(brightness);
		} else if (key.equals(ORIENTATION_PREFERENCE_KEY)) {
			String value = sharedPreferences.getString(ORIENTATION_PREFERENCE_KEY, "Auto");
			changeOrientation(value);
		} else if (key.equals(DOWNLOAD_IMAGE_PREFERENCE_KEY)) {
			String value = sharedPreferences.getString(DOWNLOAD_IMAGE_PREFERENCE_KEY, "Enabled");
			downloadingImageListPreference.setSummary(String.format(getString(R.string.imgOption), value));
		}
	}

	@Override
	protected void onDestroy() {
		// This undoes the registration made in onCreate, so no change callbacks reach this
		// activity after it is destroyed.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);

		super.onDestroy();
	}

	/**
	 * Values are matched ignoring case. An unrecognised value leaves the orientation as it was,
	 * but its text still appears in the summary.
	 */
	private void changeOrientation(String value) {
		if (value.equalsIgnoreCase("Auto")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		} else if (value.equalsIgnoreCase("Portrait")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (value.equalsIgnoreCase("Landscape")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		orientationListPreference.setSummary(String.format(getString(R.string.currentOrientation), value));
	}

	/**
	 * The window's attributes are read, modified and written back. If this throws, the trace is
	 * printed and the brightness stays as it was.
	 */
	private void setBrightness(float floatBrightness) {
		try {
			WindowManager.LayoutParams sessionLayoutParams = getWindow().getAttributes();
			sessionLayoutParams.screenBrightness = floatBrightness;

			getWindow().setAttributes(sessionLayoutParams);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
