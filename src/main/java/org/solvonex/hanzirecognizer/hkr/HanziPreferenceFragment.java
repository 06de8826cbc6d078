/*
 * Preference screen that adds nothing to RecognizerPreferencesFragment; onCreatePreferences only
 * calls the superclass.
 */
package org.solvonex.hanzirecognizer.hkr;

import android.os.Bundle;

import androidx.preference.Preference;

import org.solvonex.recognizer.RecognizerPreferencesFragment;

public class HanziPreferenceFragment extends RecognizerPreferencesFragment implements
        Preference.OnPreferenceChangeListener {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);
    }
}
