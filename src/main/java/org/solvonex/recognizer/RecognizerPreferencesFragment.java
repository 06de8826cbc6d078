/*
 * Builds the settings screen from an XML resource and keeps each list preference's summary in step
 * with its chosen value. onCreatePreferences registers this fragment as the change listener, fills
 * in every model label with its size and an installed marker, and sets the first summaries.
 * onPreferenceChange then acts by key; for a model that is not yet on disk it checks free space,
 * then either shows a dialog or starts a download. Clicks open a delete confirmation, license or
 * upgrade intents, or a color picker whose result comes back through onColorSelected. The host
 * activity must be a PreferencesBase, because every callback casts to it.
 */
package org.solvonex.recognizer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.util.Log;
import android.widget.Toast;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import java.io.File;
import java.util.List;

import org.solvonex.recognizer.uitl.IntentUtils;

public class RecognizerPreferencesFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener, ColorPickerDialog.ColorPickedListener {

	private final static String TAG = RecognizerPreferencesFragment.class
			.getSimpleName();

	/**
	 * These are assigned in onCreatePreferences. penColorPref is read again in onColorSelected, so
	 * that method relies on onCreatePreferences having run first.
	 */
	protected ListPreference modelPref;
	private ListPreference candidatesSizePref;
	private ListPreference penSizePref;
	private PreferenceScreen penColorPref;
	private ListPreference deleteOnShakePref;

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String s) {
		setPreferencesFromResource(XmlIds.preferences, s);

		// The cast throws ClassCastException if the fragment is hosted by any other activity type.
		final PreferencesBase activity = (PreferencesBase) getActivity();

		modelPref = findPreference("pref_kr_model");
		modelPref.setOnPreferenceChangeListener(this);

		// A null value would make updateSummary and findEntryLabel fail on value.equals, so the
		// activity's key is stored first.
		if (modelPref.getValue() == null) {
			modelPref.setValue(activity.getPrefKey());
		}

		// The entries array is edited in place and then handed back through setEntries. Each entry
		// is used as a format string, so its placeholder is replaced by the model's formatted
		// size, and an installed marker is appended when the file exists.
		final CharSequence[] entryValues = modelPref.getEntryValues();
		final CharSequence[] entries = modelPref.getEntries();
		for (int i=0; i<entryValues.length; i++) {
			final CharSequence v = entryValues[i];
			// The registry must return an entry for every entry value; a missing one makes getSize
			// throw a NullPointerException.
			String strSize = Formatter.formatFileSize(activity,
					activity.getResourceRegistry().find(v.toString()).getSize());
			entries[i] = String.format(entries[i].toString(), strSize);

			// A model counts as installed when a file named by its entry value exists inside the
			// model directory.
			final File file = new File(activity.getModelDir(), v.toString());
			if (file.exists()) {
				final String installed = getResources().getString(ResStrings.installed_marker);
				entries[i] += " " + installed;
			}

		}
		modelPref.setEntries(entries);

		// This runs after setEntries, so the summary shows the label with its size and marker
		// filled in.
		updateSummary(modelPref, modelPref.getValue());

		candidatesSizePref = findPreference("pref_candidates_size");
		candidatesSizePref.setOnPreferenceChangeListener(this);
		updateSummary(candidatesSizePref, candidatesSizePref.getValue());

	    penSizePref = findPreference("pref_pen_size");
		penSizePref.setOnPreferenceChangeListener(this);
		updateSummary(penSizePref, penSizePref.getValue());

		penColorPref = findPreference("pref_pen_color");
		penColorPref.setOnPreferenceChangeListener(this);
		// The first summary is a color name taken from PreferencesBase. Later changes replace it
		// with the hex string that onColorSelected produces.
		penColorPref.setSummary(PreferencesBase.getPenColorName(activity));

		deleteOnShakePref = findPreference("pref_delete_stroke_on_shake");
		deleteOnShakePref.setOnPreferenceChangeListener(this);
		updateSummary(deleteOnShakePref, deleteOnShakePref.getValue());

		findPreference("acra.enabled").setOnPreferenceChangeListener(this);

		final Preference upgradePref = findPreference("pref_premium_upgrade");
		// The upgrade entry is enabled only when a market app is present and market upgrades are
		// turned on.
		upgradePref.setEnabled(IntentUtils.hasMarketApp(activity) && RecognizerApplication.isMarketUpgradesEnabled());
	}

	@Override
	public void onDisplayPreferenceDialog(Preference preference) {

		// Seek bar preferences get a custom dialog that targets this fragment and receives the
		// preference key. Every other type uses the default dialog handling.
		if (preference instanceof SeekBarPreference) {
			final SeekBarPreferenceDialog dialogFragment;
			final SeekBarPreference sbp = (SeekBarPreference) preference;
			dialogFragment = SeekBarPreferenceDialog.newInstance(preference.getKey(),
					sbp.getDialogMessage(), sbp.getLabel());
			dialogFragment.setTargetFragment(this, 0);
			dialogFragment.show(getFragmentManager(), "androidx.preference.PreferenceFragment.DIALOG");
		} else {
			super.onDisplayPreferenceDialog(preference);
		}
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		final PreferencesBase activity = (PreferencesBase) getActivity();
		final String key = preference.getKey();
		if ("pref_kr_model".equals(key)) {
			final String model = (String) newValue;
			final File file = new File(PreferencesBase.joinPath(
					activity.getModelDir(), model));
			if (file.exists()) {
				updateSummary(preference, newValue);
			} else {
				StatFs fs = new StatFs(Environment
						.getExternalStorageDirectory().getAbsolutePath());
				// The block size is cast to long before multiplying so the product cannot overflow
				// int. For example, 4096 bytes times 1,000,000 blocks is 4,096,000,000, which is
				// above the int maximum.
				final long freeSpace = (long) fs.getBlockSize() * fs.getAvailableBlocks();
				Log.d(TAG, String.format("Free space on SD card %d bytes", freeSpace));

				final long neededSpace = activity.getResourceRegistry().find(model).getUncompressedSize();
				Log.d(TAG, String.format("Needed free space: %d bytes", neededSpace));

				if (freeSpace < neededSpace) {
					Log.w(TAG, String.format("Need %d free space but only have %d", neededSpace, freeSpace));
					final Dialog dialog = DialogFactory.createNotEnoughSpaceDialog(activity, neededSpace, freeSpace);
					dialog.show();
					return false;
				} else {
					activity.startModelDownload(model);
					return false;
				}
			}
		} else if ("pref_pen_size".equals(key) ||
				"pref_delete_stroke_on_shake".equals(key) ||
				"pref_candidates_size".equals(key)) {
			updateSummary(preference, newValue);
		}

		// The pen color summary is set to the raw value, which is the hex string passed in by
		// onColorSelected.
		if ("pref_pen_color".equals(key)) {
			preference.setSummary((String) newValue);
		}

		if ("acra.enabled".equals(key)) {
			// The cast assumes this preference delivers a Boolean. The choice is passed straight
			// to Crashlytics collection.
			final boolean enabled = ((Boolean) newValue).booleanValue();
			com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(enabled);
		}

		return true;
	}

	@Override
	public boolean onPreferenceTreeClick(Preference preference) {
		final PreferencesBase activity = (PreferencesBase) getActivity();
		final String key = preference.getKey();
		if ("pref_delete_resources".equals(key)) {
			// The dialog cannot be cancelled, so the user must press yes or no. Yes deletes the
			// model directory on a background thread, shows a success or failure toast that
			// includes the directory path, and then finishes the activity whatever the result.
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(ResStrings.confirm_delete_resources)
					.setCancelable(false)
					.setPositiveButton(ResStrings.yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							final AsyncTask<Void, Void, Boolean> removeTask = new AsyncTask<Void, Void, Boolean>() {
								@Override
								protected Boolean doInBackground(Void... params) {
									final File file = new File(activity.getModelDir());
									Log.d(TAG, "will try to delete all contents from " + file.getAbsolutePath());
									return PreferencesBase.deleteRecursively(file);
								}

								@Override
								protected void onPreExecute() {
									activity.setProgressBarIndeterminateVisibility(true);
								}

								@Override
								protected void onPostExecute(Boolean result) {
									activity.setProgressBarIndeterminateVisibility(false);
									final String format = getResources().getString(result == false ? ResStrings.delete_failure : ResStrings.delete_success);
									final String text = String.format(format, activity.getModelDir());
									Toast toast = Toast.makeText(activity, text, Toast.LENGTH_SHORT);
									toast.show();
									activity.finish();
								}

							};
							removeTask.execute();

						}

					})
					.setNegativeButton(ResStrings.no, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			final AlertDialog alert = builder.create();
			alert.show();
			return true;
		} else if ("pref_redeem_license".equals(key)) {
			final String packageName = activity.getApplication().getPackageName();
			// Both intents are built from the application's package name plus a suffix. If no
			// activity handles them, startActivity throws ActivityNotFoundException.
			final Intent i = new Intent(packageName + ".REDEEM_LICENSE");
			startActivity(i);
			return true;
		} else if ("pref_premium_upgrade".equals(key)) {
			final String packageName = activity.getApplication().getPackageName();
			final Intent i = new Intent(packageName + ".UPGRADE");
			final PackageManager pm = activity.getPackageManager();
			// The resolved activities are only logged. The intent is started even when the list is
			// empty.
			final List<ResolveInfo> resolveInfos = pm.queryIntentActivities(i, 0);
			for (ResolveInfo ri : resolveInfos) {
				Log.d(TAG, "package name: " + ri.resolvePackageName);
				Log.d(TAG, "package name: " + ri.activityInfo.name);
				Log.d(TAG, "ri: " + ri);
			}
			startActivity(i);
			return true;
		} else if ("pref_pen_color".equals(key)) {
			// The picker starts from the current pen color, and the chosen color comes back
			// through onColorSelected.
			final Dialog dialog = new ColorPickerDialog(activity, this, PreferencesBase.getPenColor(activity));
			dialog.setTitle(ResStrings.pick_color);
			dialog.show();
			return true;
		}
		return super.onPreferenceTreeClick(preference);
	}

	/**
	 * This assumes a ListPreference with a String value. When no entry value matches, the summary
	 * is left as it was.
	 */
	private static void updateSummary(Preference pref, Object val) {
		final String label = findEntryLabel((ListPreference) pref, (String) val);
		if (label != null) {
			pref.setSummary(label);
		}
	}

	/**
	 * Returns the label at the same index as the matching value, or null if there is none; the value
	 * must not be null.
	 */
	private static String findEntryLabel(ListPreference lp, String value) {
		// This is a linear search where the first match wins, so with duplicate values the earlier
		// label is used. For example, with values {"a","b"} and value "b", i becomes 1 and
		// entries[1] is returned.
		final CharSequence[] entries = lp.getEntries();
		final CharSequence[] entryValues = lp.getEntryValues();

		int i = -1;
		for (int k=0; k<entryValues.length; k++) {
			final CharSequence v = entryValues[k];
			if (value.equals(v.toString())) {
				i = k;
				break;
			}
		}

		if (i != -1) {
			return entries[i].toString();
		}
		return null;
	}

	@Override
	public void onColorSelected(int c) {
		final PreferencesBase activity = (PreferencesBase) getActivity();
		// Each channel is written as two lowercase hex digits in alpha, red, green, blue order;
		// for example, opaque red 0xFFFF0000 becomes "#ffff0000".
		final String colorStr = String.format("#%02x%02x%02x%02x",
				Color.alpha(c), Color.red(c), Color.green(c), Color.blue(c));
		final SharedPreferences.Editor edit = PreferencesBase.getEditor(getActivity());
		edit.putString("pref_pen_color", colorStr);
		edit.commit();
		// Writing through the editor does not call the preference's change listener, so the
		// listener is invoked by hand here to refresh the summary with the new string.
		final Preference.OnPreferenceChangeListener listener = penColorPref.getOnPreferenceChangeListener();
		if (listener != null) {
			listener.onPreferenceChange(penColorPref, colorStr);
		}
	}
}
