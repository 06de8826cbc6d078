package org.solvonex.recognizer;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the application name and version, and the credits.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.about);

        TextView aboutText = (TextView) findViewById(ViewIds.aboutText);
        // about_text is a format with two arguments: the app name, then the version.
        aboutText.setText(String.format(getResources().getString(ResStrings.about_text),
                getResources().getString(R.string.app_name), RecognizerApplication.getAppVersion()));
        TextView aboutByText = (TextView) findViewById(ViewIds.aboutByText);
        // When setText is given an int, it treats it as a string resource id.
        aboutByText.setText(ResStrings.about_by_text);
    }
}
