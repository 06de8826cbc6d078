/*
 * Lets the user pick a simplified or traditional handwriting model, full or compressed, and
 * download it or cancel the download. The chosen model lives in selectedRecognizer: radio clicks
 * and checkbox changes update it, the download button passes its name to downloadIfSpaceAvailable,
 * and getResourceInfo hands it back to the base class. onCreate wires the views, presets the
 * checkbox only after both radios exist, and reattaches any download task kept across a
 * configuration change. onTaskStarted and onTaskCancelled lock and unlock the choices around a
 * download.
 */
package org.solvonex.hanzirecognizer.hkr;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;

import app.resources.generated.LayoutRes;
import app.resources.generated.StringRes;
import app.resources.ViewIdRes;
import org.solvonex.recognizer.DialogFactory;
import org.solvonex.recognizer.RecognizerApplication;
import org.solvonex.recognizer.ResourceDownloadTask;
import org.solvonex.recognizer.ResourceDownloaderBase;
import org.solvonex.recognizer.ResourceInfo;

public class HrResourceDownloader extends ResourceDownloaderBase implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Read once when the class loads; onCreate uses it to choose which version of the message text
     * to show.
     */
    private static boolean gingerbread = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;

    private CheckBox compressedModelsCheckBox;
    private RadioButton simplifiedRadio;
    private RadioButton traditionalRadio;
    private ProgressBar progressBar;
    private TextView progressText;
    private Button downloadButton;
    private Button cancelButton;

    /**
     * Starts as the full simplified model in onCreate; onClick and onCheckedChanged replace it,
     * and the download button sends its name.
     */
    private ResourceInfo selectedRecognizer;

    /**
     * Only presets the compressed-models box from the low-memory flag. Setting it fires
     * onCheckedChanged, so this must run after both radios exist.
     */
    private void presetCompressedModels() {
        compressedModelsCheckBox.setChecked(RecognizerApplication.isLowMemoryDevice());
    }

    @Override
    public void onTaskStarted() {
        // Locks every choice so the selection cannot change while a download runs; only cancel
        // stays usable. onCreate also calls this when it reattaches a running task.
        compressedModelsCheckBox.setEnabled(false);
        simplifiedRadio.setEnabled(false);
        traditionalRadio.setEnabled(false);
        downloadButton.setEnabled(false);
        cancelButton.setEnabled(true);
        progressText.setText(StringRes.starting_download);
    }

    /**
     * Unlocks the choices and the download button, so a new download can start from this screen.
     */
    @Override
    public void onTaskCancelled() {
        compressedModelsCheckBox.setEnabled(true);
        simplifiedRadio.setEnabled(true);
        traditionalRadio.setEnabled(true);
        downloadButton.setEnabled(true);
        cancelButton.setEnabled(false);
        progressText.setText("");
    }

    @Override
    protected File getDownloadDir() {
        return HanziRecognizerPreferences.getDataDirectory(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton toggle, boolean isChecked) {
        // Picks the model pair that matches the new checkbox state, points the checked radio's
        // selection at its variant, and relabels both radios with the new pair's sizes. Example:
        // with traditional checked and the box ticked, selectedRecognizer becomes
        // hrTraditionalCmp.
        ResourceInfo simplifiedModel;
        ResourceInfo traditionalModel;
        if (isChecked) {
            // use compressed models
            simplifiedModel = getModelStore().find("hrSimplifiedCmp");
            traditionalModel = getModelStore().find("hrTraditionalCmp");
        } else {
            simplifiedModel = getModelStore().find("hrSimplified");
            traditionalModel = getModelStore().find("hrTraditional");
        }
        // If neither radio is checked, the selection stays as it was and only the labels change.
        if (simplifiedRadio.isChecked()) {
            selectedRecognizer = simplifiedModel;
        }
        if (traditionalRadio.isChecked()) {
            selectedRecognizer = traditionalModel;
        }

        setSizeLabel(simplifiedModel, simplifiedRadio, StringRes.simplified_chinese_support);
        setSizeLabel(traditionalModel, traditionalRadio, StringRes.traditional_chinese_support);
    }

    @Override
    public void onClick(View view) {
        // A radio click reads the current checkbox, so the chosen variant always matches the box's
        // state.
        if (view.getId() == ViewIdRes.simplifiedRadio) {
            if (compressedModelsCheckBox.isChecked()) {
                selectedRecognizer = getModelStore().find("hrSimplifiedCmp");
            } else {
                selectedRecognizer = getModelStore().find("hrSimplified");
            }
        } else if (view.getId() == ViewIdRes.traditionalRadio) {
            if (compressedModelsCheckBox.isChecked()) {
                selectedRecognizer = getModelStore().find("hrTraditionalCmp");
            } else {
                selectedRecognizer = getModelStore().find("hrTraditional");
            }
        } else if (view.getId() == ViewIdRes.downloadButton){
            // Uses whatever model was selected last; it is first set in onCreate.
            downloadIfSpaceAvailable(selectedRecognizer.getName());
        } else if (view.getId() == ViewIdRes.cancelButton) {
            cancelDownload();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectedRecognizer = getModelStore().find("hrSimplified");

        setContentView(LayoutRes.download_resources);
        setTitle(StringRes.hr_resource_install);

        if (gingerbread) {
            ((TextView) findViewById(ViewIdRes.messageText)).setText(StringRes.download_resources_message_gb);
        }

        updateStorageState();
        // Returns before any view is looked up, so the view fields stay null on this screen when
        // storage can't be written.
        if (!storageWritable) {
            DialogFactory.createMessageDialog(this, StringRes.no_ext_storage_title, StringRes.no_writable_ext_storage_message).show();
            return;
        }

        progressText = (TextView) findViewById(ViewIdRes.progressText);
        progressBar = (ProgressBar) findViewById(ViewIdRes.progressBar);

        compressedModelsCheckBox = (CheckBox) findViewById(ViewIdRes.useCompressedModelsCb);
        compressedModelsCheckBox.setOnCheckedChangeListener(this);

        simplifiedRadio = (RadioButton) findViewById(ViewIdRes.simplifiedRadio);
        // The labels start with full-model sizes; presetCompressedModels may switch them to
        // compressed sizes through onCheckedChanged.
        setSizeLabel(getModelStore().find("hrSimplified"),
                simplifiedRadio, StringRes.simplified_chinese_support);

        traditionalRadio = (RadioButton) findViewById(ViewIdRes.traditionalRadio);
        setSizeLabel(getModelStore().find("hrTraditional"), 
                traditionalRadio, StringRes.traditional_chinese_support);

        simplifiedRadio.setOnClickListener(this);
        traditionalRadio.setOnClickListener(this);

        downloadButton = (Button) findViewById(ViewIdRes.downloadButton);
        downloadButton.setOnClickListener(this);

        cancelButton = (Button) findViewById(ViewIdRes.cancelButton);
        cancelButton.setOnClickListener(this);

        presetCompressedModels();

        // A task returned here belongs to the previous instance of this screen. Pointing it at
        // this listener, locking the UI and replaying its last progress makes the screen match the
        // download that is still running.
        downloadTask = (ResourceDownloadTask) getLastCustomNonConfigurationInstance();
        if (downloadTask != null) {
            downloadTask.setListener(this);
            onTaskStarted();
            onProgress(downloadTask.getProgressText(), downloadTask.getProgress());
        }
    }

    @Override
    protected ResourceInfo getResourceInfo() {
        return selectedRecognizer;
    }

    @Override
    protected Intent getNextIntent() {
        return new Intent(this, RecognizeHanziActivity.class);
    }

    @Override
    public void onProgress(String progressMessage, int progress) {
        // Shows the task's progress message and moves the bar to its value.
        progressText.setText(progressMessage);
        progressBar.setProgress(progress);
    }
}
