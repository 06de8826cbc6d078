/*
 * An abstract base activity for handwriting recognition. The user draws strokes on a
 * KanjiDrawView, and runRecognition feeds them point by point to a ZinniaRecognizer. The outcome
 * comes back as a Message to RecognizeHandler, which either fills the candidate Gallery strip
 * (search-on-stroke mode) or opens the HkrCandidates screen. initialize sets up the shake sensor,
 * ads, layout and billing, then loads the model; onResume re-checks setup, re-applies preferences
 * and reloads the model when the configured model name changes. Strokes and candidates survive
 * recreation as a serialized Gesture, and subclasses supply the model location, resources, search
 * and selection behaviour through the abstract methods.
 */
package org.solvonex.recognizer;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SearchRecentSuggestionsProvider;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.SearchRecentSuggestions;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.solvonex.recognizer.billing.BillingDatabase;
import org.solvonex.recognizer.billing.BillingService;
import org.solvonex.recognizer.billing.BillingVerifier;
import org.solvonex.recognizer.billing.LicenseChecker;
import org.solvonex.recognizer.billing.LicenseException;
import org.solvonex.recognizer.billing.PurchaseRecord;
import org.solvonex.recognizer.billing.s.BillingHelper;
import org.solvonex.recognizer.billing.s.BillingInventory;
import org.solvonex.recognizer.billing.s.BillingPurchase;
import org.solvonex.recognizer.billing.s.BillingResult;
import org.solvonex.recognizer.engine.ZinniaRecognizer;
import org.solvonex.recognizer.uitl.DeviceUtils;

/**
 * Registers itself as the listener for the three buttons, the draw view, the accelerometer, the
 * candidate gallery and the ad callbacks, so all of those events arrive at methods of this class.
 */
public abstract class RecognizeActivityBase extends BackgroundTaskActivity implements
        View.OnClickListener, KanjiDrawView.OnStrokeChangeListener, KanjiDrawView.OnDrawEventListener,
        SensorEventListener, AdapterView.OnItemClickListener, AdListener {
    private static final String TAG = RecognizeActivityBase.class.getSimpleName();

    /**
     * Minimum gap in milliseconds between recognition-failure toasts. lastErrorTime starts at 0,
     * so the first failure always toasts. If failures then arrive every 2000 ms, none of them
     * toasts, because each one moves lastErrorTime forward and the gap never exceeds 3000.
     */
    private static long errorToastIntervalMillis = 3000;

    protected KanjiDrawView drawView;

    protected Gallery candidatesGallery;

    protected ZinniaRecognizer recognizer;

    private Button clearCanvasButton;

    private Button recognizeButton;

    private Button removeLastStrokeButton;

    /**
     * Layout used for each gallery item. applyCandidatesSize picks it from the size preference,
     * and refreshCandidates and clearCandidates both read it.
     */
    private int candidateItemLayout;

    /**
     * File name of the model inside getModelDirectory. onResume calls equals on it, so it must be
     * set before the first resume that passes the setup check.
     */
    protected String modelName;

    /**
     * When true, a tapped gallery item goes to onSearchItemClicked instead of onCandidateSelected,
     * and onPrepareOptionsMenu hides the history, quiz and search items.
     */
    protected boolean searchMode;

    protected BillingService billingService;

    protected BillingHelper billingHelper;

    /**
     * Labels from the latest recognition. The context menu indexes this array by gallery position,
     * and onSaveInstanceState stores it.
     */
    protected String[] candidates;

    /**
     * Cached search-on-stroke preference that decides which layout is inflated. onResume compares
     * it with the current preference and rebuilds the views when the two differ.
     */
    protected boolean strokeMode;

    protected ClipboardManager clipboardManager;

    /**
     * Requested with request code 1, and only on API 23 and later (see initialize).
     */
    private static final String[] storagePermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    protected AdController adManager;

    private static final int DIALOG_WHATS_NEW = 1;

    /**
     * Set by checkExternalStorage. initialize shows a warning dialog and stops setting up when
     * this is false.
     */
    protected boolean externalStorageReady = false;

    /**
     * Time of the last recognition failure, or 0 after a success, so the next failure after a
     * success always toasts.
     */
    private long lastErrorTime = 0L;

    protected SensorManager sensorManager;
    protected Sensor accelerometer;
    /**
     * Decaying sum of changes in acceleration magnitude. currentAcceleration and lastAcceleration
     * start at standard gravity, so a device at rest gives a change close to zero from the first
     * reading.
     */
    private float shakeEnergy;
    private float currentAcceleration;
    private float lastAcceleration;
    /**
     * Absolute path that loadModel hands to the recognizer; getModelPath derives it from
     * modelName.
     */
    protected String modelPath;

    /**
     * Started by the billing setup callback at the end of initialize. It records a verified
     * purchase in the local billing database and then refreshes ad visibility.
     */
    private BillingHelper.InventoryListener inventoryListener = new BillingHelper.InventoryListener() {
        public void onInventoryLoaded(BillingResult result, BillingInventory inv) {
            // onDestroy disposes the helper and sets it to null, so a result that arrives after
            // destruction is dropped here.
            if (billingHelper == null)
                return;
            if (result.isFailure()) {
                Log.w(TAG,"Failed to query IAB inventory: " + result);
                return;
            }

            // The purchase is looked up under the id returned by getUserId of the license checker;
            // no purchase under that id means there is nothing to record.
            BillingPurchase purchase = inv.getPurchase(getBillingDatabase().getUserId());
            if (purchase == null) {
                return;
            }
            // Only purchase states 0 and 2 go on to verification; any other state returns without
            // a message.
            boolean purchaseChecks = (purchase.getPurchaseState() == 0 ||
                    purchase.getPurchaseState() == 2);
            if (!purchaseChecks) {
                return;
            }
            // Signature verification and the database write run off the main thread; onPostExecute
            // then reports on the main thread.
            new AsyncTask<Void, Void, Boolean>() {

                Exception error;

                @Override
                protected Boolean doInBackground(Void... params) {
                    try {
                        // A PurchaseRecord is built and saved only when verifyLicense returns
                        // true. A false result returns false with no exception, so the user sees
                        // no toast.
                        if (BillingVerifier.verifyLicense(purchase.getSignedData(),
                                purchase.getSignature())) {
                            PurchaseRecord record = new PurchaseRecord(
                                    PurchaseRecord.stateFromCode(purchase.getPurchaseState()),
                                    purchase.getPackageName(),
                                    purchase.getProductId(),
                                    purchase.getOrderId(),
                                    purchase.getPurchaseTime(),
                                    null
                            );
                            BillingDatabase.getInstance(RecognizeActivityBase.this)
                                    .savePurchase(record);
                            return true;
                        }
                    } catch (Exception e) {
                        // The exception is kept so onPostExecute can show the failure toast on the
                        // main thread.
                        error = e;
                        Log.e(TAG, "Error: " + e.getMessage(), e);
                    }
                    return false;
                }

                public void onPostExecute(Boolean result) {
                    // Only an exception shows the failure toast; a purchase that failed
                    // verification ends silently.
                    if (error != null) {
                        Toast.makeText(
                                RecognizeActivityBase.this,
                                ResStrings.restore_tranasactions_failed,
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (result) {
                        // A saved purchase can change whether ads are shown, so their visibility
                        // is recalculated.
                        adManager.updateAdVisibility();
                    }
                }
            }.execute();
        }
    };

    /**
     * Treats external storage as ready when it is mounted, whether read-write or read-only; any
     * other state clears the flag.
     */
    private void checkExternalStorage() {
        String externalStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
            externalStorageReady = true;
            return;
        }
        if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(externalStorageState)) {
            externalStorageReady = true;
            return;

        }
        externalStorageReady = false;
    }

    /**
     * Installs an adapter with no items instead of removing the adapter, so scrollGalleryToCenter
     * still finds an adapter, sees a count of 0 and does nothing.
     */
    private void clearCandidates() {
        if (candidatesGallery != null) {
            TextListAdapter candidatesGalleryAdapter = new TextListAdapter(RecognizeActivityBase.this,
                    candidateItemLayout, new String[0]);
            candidatesGallery.setAdapter(candidatesGalleryAdapter);
        }
    }

    /**
     * Loads the model at modelPath into a new recognizer in the background, showing progress while
     * it loads. If a recognizer already exists and the intent carries the clear-canvas flag, the
     * flag is consumed and no reload happens.
     */
    protected void loadModel() {
        if (recognizer != null) {
            boolean clearCanvas = consumeClearCanvasExtra();
            if (clearCanvas)
                return;
        }

        // The new instance is assigned before loading starts; the background task loads into this
        // same instance.
        recognizer = new ZinniaRecognizer();
        Log.d(TAG, "model " + modelPath);

        final String loadingMessage = getResources().getString(ResStrings.loading_model);
        new AsyncTask<String, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(String... params) {
                // The path comes through execute(modelPath), so the task uses the value modelPath
                // had when loadModel was called.
                String localModelPath = params[0];

                try {

                    recognizer.loadModel(localModelPath);
                    return true;
                } catch (Exception e) {
                    Log.d(TAG, "error loading model from " + localModelPath, e);
                }
                return false;
            }

            protected void onPreExecute() {
                showProgress(loadingMessage);
            }

            protected void onPostExecute(Boolean result) {

                if (result) {
                    dismissProgress();

                } else {
                    // Dropping the recognizer makes runRecognition post a failure message instead
                    // of using a model that did not load.
                    recognizer = null;
                    dismissProgress();
                    Toast.makeText(
                            RecognizeActivityBase.this,
                            ResStrings.failed_to_read_model,
                            Toast.LENGTH_LONG).show();
                }
            }
        }.execute(modelPath);
    }

    /**
     * Formats the title string with the app version and gives the dialog a single OK button that
     * only dismisses it.
     */
    private Dialog createWhatsNewDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(ResStrings.whats_new);
        builder.setPositiveButton(ResStrings.ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setTitle(String.format(
                getResources().getString(ResStrings.whats_new_title),
                getAppVersion()));

        builder.setIcon(android.R.drawable.ic_dialog_info);
        return builder.create();
    }

    /**
     * Must run after setContentView. The gallery is looked up and configured only in
     * search-on-stroke mode, and every method that touches it checks it for null first.
     */
    private void findViews() {
        drawView = (KanjiDrawView) findViewById(ViewIds.kanji_draw_view);
        if(PreferencesBase.isSearchOnStroke(this)) {
            candidatesGallery = (Gallery) findViewById(ViewIds.candidates_gallery);
            candidatesGallery.setOnItemClickListener(this);
            candidatesGallery.setGravity(Gravity.CENTER_VERTICAL);
            candidatesGallery.setOnCreateContextMenuListener(this);
            candidatesGallery.setSelected(true);
        }
        clearCanvasButton = (Button) findViewById(ViewIds.clear_canvas_button);
        recognizeButton = (Button) findViewById(ViewIds.recognize_button);
        removeLastStrokeButton = (Button) findViewById(ViewIds.remove_last_stroke_button);
    }
	
	private String getAppVersion() {
		return RecognizerApplication.getAppVersion();
	}

    /**
     * Registers the accelerometer here, onResume registers it again, and onPause unregisters it.
     * Both acceleration readings start at standard gravity so the first delta is small.
     */
    private void registerShakeSensor() {
        sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        shakeEnergy = 0.f;
        currentAcceleration = SensorManager.GRAVITY_EARTH;
        lastAcceleration = SensorManager.GRAVITY_EARTH;
    }

    /**
     * Works as a one-shot flag: it reads the extra and then overwrites it with false in the
     * current intent. An intent carrying true returns true on the first call and false on every
     * later call.
     */
    private boolean consumeClearCanvasExtra() {
        boolean clearCanvas = getIntent().getBooleanExtra("org.solvonex.recognizer.clearCanvas", false);
        getIntent().putExtra("org.solvonex.recognizer.clearCanvas", false);
        return clearCanvas;
    }

    protected abstract boolean isSetupComplete();

    protected abstract String getNeededResources();

    protected void onSearchQuery(String query) {

    }

    /**
     * Hands the needed resources and the message to the resource activity and finishes this one,
     * so the user comes back to a freshly created instance.
     */
    private void startResourceDownload() {
        Intent intent = new Intent(this, getResourceActivityClass());
        intent.putExtra("org.solvonex.recognizer.neededResources", getNeededResources());
        intent.putExtra("org.solvonex.recognizer.resourceDownloadMessage", getResourceDownloadMessage());
        startActivity(intent);
        finish();
    }

    @Override
    protected BackgroundTaskActivity.TaskHandler createTaskHandler() {
        return new RecognizeHandler(this);
    }

    /**
     * Delivers results to the activity that is attached at the moment the message is handled.
     */
    public static class RecognizeHandler extends BackgroundTaskActivity.TaskHandler {

        public RecognizeHandler(RecognizeActivityBase activity) {
            super(activity);
        }

        public void handleMessage(android.os.Message m) {
            // While no activity is attached, the message is copied and posted again 500 ms later,
            // repeating until one is attached. The copy is needed because the original Message is
            // recycled once this call returns.
            if (activity == null) {

                Message newMessage = this.obtainMessage(m.what, m.arg1, m.arg2);
                newMessage.obj = m.obj;
                this.sendMessageDelayed(newMessage, 500l);
                return;
            }
            RecognizeActivityBase activity = (RecognizeActivityBase) this.activity;
            switch (m.what) {
            // Code 1 comes from runRecognition. arg1 == 1 means success with a Gesture in obj; any
            // other value is a failure, which is rate-limited by errorToastIntervalMillis.
            case 1:
                activity.dismissProgress();
                if (m.arg1 == 1) {
                    activity.lastErrorTime = 0L;
                    activity.showRecognitionResult((Gesture) m.obj);
                } else {
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - activity.lastErrorTime > errorToastIntervalMillis) {
                        Toast.makeText(activity, ResStrings.hkr_failed, Toast.LENGTH_SHORT).show();
                    }
                    activity.lastErrorTime = currentTime;
                }
                break;

            // Code 2 reloads the model when arg1 is 1 and otherwise shows the file-creation
            // failure toast.
            case 2:
                activity.dismissProgress();
                if (m.arg1 == 1) {
                    activity.reloadModel();
                } else {
                    Toast.makeText(activity, ResStrings.sd_file_create_failed,
                            Toast.LENGTH_SHORT).show();
                }
                break;
            default:

                // Any other code is left to the base TaskHandler.
                super.handleMessage(m);
                break;
            }
        }
    }

    public void onAdDismissed(Ad ad) {}

    /**
     * When this ad fails to load, the controller swaps in another ad view.
     */
    public void onAdFailedToLoad(Ad ad, AdError errorMessage) {
        adManager.replaceWithAdView();
    }

    public void onAdLoaded(Ad ad, AdProperties adProperties) {
        adManager.slideInAds();
    }

    /**
     * Dispatches by view id to the three canvas buttons; clicks from any other view are ignored.
     */
    public void onClick(View v) {
        if (v.getId() == ViewIds.clear_canvas_button) {
            clearCanvas();
        } else if (v.getId() == ViewIds.recognize_button) {
            recognizeStrokes();
        } else if (v.getId() == ViewIds.remove_last_stroke_button) {
            drawView.removeLastStroke();
        }
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyCandidatesSize();
        refreshCandidates();
        scrollGalleryToCenter();
    }

    /**
     * Handles the context menu built in onCreateContextMenu: id 5 opens details, 6 copies and 7
     * appends. The menu position indexes candidates, so this relies on that array matching the
     * gallery adapter. It returns false for a menu info of the wrong type or an unknown id.
     */
    public boolean onContextItemSelected(MenuItem candidateItem) {

        AdapterView.AdapterContextMenuInfo menuInfo;
        try {
            menuInfo = (AdapterView.AdapterContextMenuInfo) candidateItem.getMenuInfo();
        } catch (ClassCastException e) {
            Log.e(TAG, "bad menuInfo", e);
            return false;
        }

        String character = candidates[menuInfo.position];
        int itemId = candidateItem.getItemId();
        if (itemId == 5) {

            onCandidateSelected(character);
            return true;
        } else if (itemId == 6) {
            copyToClipboard(character);
            return true;
        } else if (itemId == 7) {
            appendToClipboard(character);
            return true;
        }

        return false;
    }

    protected abstract void onCandidateSelected(String candidate);

    /**
     * Null clipboard text is treated as empty. For example, clipboard "ab" with "c" appended
     * becomes "abc", and a toast shows the appended text.
     */
    private void appendToClipboard(String toAppend) {
        CharSequence text = clipboardManager.getText();
        String clipboardContents = text == null ? "" : text.toString();
        clipboardContents += toAppend;
        clipboardManager.setText(clipboardContents);
        Toast.makeText(
                this,
                String.format(getResources().getString(ResStrings.appended_to_clipboard),
                        toAppend), Toast.LENGTH_SHORT).show();
    }

    /**
     * Replaces the clipboard contents entirely, unlike appendToClipboard.
     */
    private void copyToClipboard(String copyText) {
        clipboardManager.setText(copyText);
        Toast.makeText(
                this,
                String.format(getResources().getString(ResStrings.copied_to_clipboard),
                        copyText), Toast.LENGTH_SHORT).show();
    }

    /**
     * Item ids 5, 6 and 7 are the values onContextItemSelected switches on; the third argument of
     * each add sets the display order 0 to 2.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.add(0, 5, 0, ResStrings.details);
        menu.add(0, 6, 1, ResStrings.copy);
        menu.add(0, 7, 2, ResStrings.append);

    }

    /**
     * Only the what's-new dialog is managed here; any other id gets null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == DIALOG_WHATS_NEW) {
            return createWhatsNewDialog();
        }
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(MenuIds.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adManager != null) {
            adManager.destroyAd();
        }
        if (billingHelper != null) {
            billingHelper.dispose();
            billingHelper = null;
        }
    }

    /**
     * Ignores positions outside the adapter range. searchMode decides whether the chosen string
     * goes to the search handler or to candidate selection.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        @SuppressWarnings("unchecked")
        ArrayAdapter<String> adapter = (ArrayAdapter<String>) parent.getAdapter();

        if (position < 0 || position > adapter.getCount() - 1) {
            return;
        }
        String selectedItem = adapter.getItem(position);
        if (searchMode) {
            onSearchItemClicked(selectedItem);
        } else {
            onCandidateSelected(selectedItem);
        }
    }

    protected void onSearchItemClicked(String selectedItem) {}

    /**
     * setIntent must come first so that handleSearchIntent, consumeClearCanvasExtra and later
     * getIntent calls read the new intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        handleSearchIntent(intent);

        if (consumeClearCanvasExtra()) {
            drawView.clear();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        try {
            if (item.getItemId() == ViewIds.menu_favorites_history) {
                if (getBillingDatabase().hasLicense()) {
                    showFavoritesHistory();
                } else {
                    Dialog premiumDialog = DialogFactory.createUpgradeDialog(this, ResStrings.feature_history);
                    if (!isFinishing()) {
                        premiumDialog.show();
                    }
                }
                return true;
            } else if (item.getItemId() == ViewIds.menu_search) {
                if (getBillingDatabase().hasLicense()) {
                    onSearchRequested();
                } else {
                    Dialog premiumDialog = DialogFactory.createUpgradeDialog(this, ResStrings.feature_search);
                    if (!isFinishing()) {
                        premiumDialog.show();
                    }
                }
                return true;
            } else if (item.getItemId() == ViewIds.menu_quiz) {
                startActivity(new Intent(getPackageName() + ".QUIZ_CONFIGURATION"));
                return true;
            } else if (item.getItemId() == ViewIds.menu_about) {
                startActivity(new Intent(this, AboutActivity.class));
                return true;
            } else if (item.getItemId() == ViewIds.menu_settings) {
                openSettings();
                return true;
            } else {
                return super.onOptionsItemSelected(item);
            }
        } catch (LicenseException e) {
            Log.e(TAG, "License DB corrupt: " + e.getMessage(), e);
            DialogFactory.createMessageDialog(this, ResStrings.license_corrupted_title,
                    ResStrings.license_corrupted_message).show();

            return false;
        }
    }

    protected abstract void showFavoritesHistory();

    @Override
    protected void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this);
        adManager.pauseAd();
    }

    /**
     * History and search are visible only when market upgrades are enabled and search mode is off;
     * the quiz item is hidden whenever search mode is on.
     */
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean marketEnabledAndNotSearch = !searchMode && RecognizerApplication.isMarketUpgradesEnabled();
        menu.findItem(ViewIds.menu_favorites_history).setVisible(marketEnabledAndNotSearch);
        menu.findItem(ViewIds.menu_quiz).setVisible(!searchMode);
        menu.findItem(ViewIds.menu_search).setVisible(marketEnabledAndNotSearch);
        return super.onPrepareOptionsMenu(menu);
    }

    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only one permission is requested, so only the first result is checked; a denial ends the
        // activity. An interrupted request delivers no results, which is no denial.
        if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, ResStrings.ext_storage_perm_message,
                    Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Rebuilds the drawn strokes from the Gesture stored by onSaveInstanceState under the same
        // key.
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState == null) {
            return;
        }
        Gesture character = (Gesture) savedInstanceState
                .getSerializable("org.solvonex.recognizer.hkrCharacter");
        if (character != null) {
            List<InkStroke> strokes = new ArrayList<InkStroke>();
            List<List<Float[]>> strokeSource = character.getStrokes();
            for (List<Float[]> rawStroke : strokeSource) {

                InkStroke stroke = new InkStroke();
                for (Float[] point : rawStroke) {
                    // Each stored point is a Float pair read as x then y.
                    stroke.addPoint(new PointF(point[0], point[1]));
                }
                strokes.add(stroke);
            }
            drawView.setStrokes(strokes);
            drawView.invalidate();
            // The candidates are restored to the strip; the candidates screen is not opened again.
            candidates = character.getLabels();
            onCandidatesRestored(character);
        }
    }

    /**
     * Stores the labels and rebuilds the strip; a subclass that overrides this should keep
     * candidates in step with the gallery.
     */
    protected void onCandidatesRestored(Gesture character) {
        candidates = character.getLabels();
        refreshCandidates();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isSetupComplete()) {
            startResourceDownload();
            return;
        }
        // A changed search-on-stroke preference inflates the other layout and re-finds and
        // re-binds all views.
        if (PreferencesBase.isSearchOnStroke(this) != strokeMode) {
            strokeMode = PreferencesBase.isSearchOnStroke(this);
            setupContentView();
        }
        
        applyDrawSettings();
        
        boolean clearCanvas = consumeClearCanvasExtra();
        if (clearCanvas)
            drawView.clear();
        applyCandidatesSize();
        refreshCandidates();
        scrollGalleryToCenter();
        // Search-on-stroke mode turns search mode off; the other mode turns it on.
        if(PreferencesBase.isSearchOnStroke(this))
            setSearchModeFlag(false);
        else
            setSearchModeFlag(true);
        
        adManager.updateAdVisibility();

        String currentModelName = getCurrentModelName();
        // When the selected model differs, the old recognizer is closed, modelPath is recomputed
        // from the new name, and the model is reloaded with the title updated to the new short
        // name.
        if (!modelName.equals(currentModelName)) {
            Log.d(TAG, "model changed, reseting recognizer...");
            modelName = currentModelName;
            Log.d(TAG, "new model :" + modelName);
            modelPath = getModelPath();
            Log.d(TAG, "new model path: " + modelPath);
            if (recognizer != null) {
                recognizer.close();
            }
            loadModel();
            updateTitle();
            Log.d(TAG, "done");
        }
        hideKeyboard();
        // Matches the unregister in onPause.
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
    }

    protected abstract String getCurrentModelName();

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Gesture currentStrokes = new Gesture(drawView.getWidth(), drawView.getHeight());
        currentStrokes.addStrokes(drawView.getStrokes());
        currentStrokes.setLabels(candidates);
        outState.putSerializable("org.solvonex.recognizer.hkrCharacter", currentStrokes);
    }

    @Override
    public boolean onSearchRequested() {
        try {
            if (getBillingDatabase().hasLicense()) {
                startSearch();
                return super.onSearchRequested();
            } else {
                Dialog premiumDialog = DialogFactory.createUpgradeDialog(this, ResStrings.feature_search);
                if (!isFinishing()) {
                    premiumDialog.show();
                }
                return false;
            }
        } catch (LicenseException e) {
            Log.e(TAG, "License DB corrupt: " + e.getMessage(), e);
            DialogFactory.createMessageDialog(this, ResStrings.license_corrupted_title,
                    ResStrings.license_corrupted_message).show();

            return false;
        }
    }

    protected abstract void startSearch();

    /**
     * Computes the acceleration magnitude, adds its change to shakeEnergy after decaying the
     * energy by 10%, and acts when the energy passes 1.55. Delete mode 0 disables the feature, 1
     * removes the last stroke and any other value clears the canvas. For example, with energy 0
     * and a jump from 9.81 to 12.0, the energy becomes 2.19 and the action fires.
     */
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER)
            return;

        int deleteMode = PreferencesBase.getDeleteStrokeOnShake(this);
        if (deleteMode == 0) {
            return;
        }
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        lastAcceleration = currentAcceleration;
        currentAcceleration = (float) Math.sqrt(x * x + y * y + z * z);
        float delta = currentAcceleration - lastAcceleration;
        shakeEnergy = shakeEnergy * 0.9f + delta;

        if (shakeEnergy > 1.55) {
            if (deleteMode == 1)
                drawView.removeLastStroke();
            else
                drawView.clear();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        hideKeyboard();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    protected void clearCanvas() {
        drawView.clear();
    }

    /**
     * Finds modelName in the model_files array and uses the same index in the short-name array, so
     * the two arrays must stay aligned. Large screens get the app text plus " -- " plus the short
     * name; other screens get just the short name. A name that is not found leaves the title
     * unchanged.
     */
    protected void updateTitle() {
        List<String> modelFiles = Arrays.asList(getResources()
                .getStringArray(ArrayIds.model_files));
        String[] shortModelNames = getResources().getStringArray(ArrayIds.model_names_short);
        int idx = modelFiles.indexOf(modelName);
        if (idx != -1 && idx < shortModelNames.length) {
            String hkrText = getResources().getString(ResStrings.hkr);
            String shortName = shortModelNames[idx];
            if (DeviceUtils.isLargeScreen(this)) {
                this.setTitle(hkrText + " -- " + shortName);
            } else {
                this.setTitle(shortName);
            }
        }
    }

    protected LicenseChecker getBillingDatabase() {
        return RecognizerApplication.getInstance().getBilling();
    }

    protected abstract File getModelDirectory();

    /**
     * The preference is stored as a string, with "10" as the default. A non-numeric value throws
     * NumberFormatException, which runRecognition catches and reports as a recognition failure.
     */
    protected int getNumCandidates() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String numCandString = preferences.getString("pref_num_candidates", "10");
        return Integer.parseInt(numCandString);
    }

    protected abstract String getResourceDownloadMessage();

    protected abstract Class<?> getResourceActivityClass();

    /**
     * Needs the draw layout for a window token and does nothing without it. After hiding the
     * keyboard it also sets the window to keep the soft input hidden.
     */
    protected void hideKeyboard() {
        LinearLayout draw_layout = (LinearLayout) findViewById(ViewIds.draw_layout);
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (draw_layout == null || inputManager == null) {
            return;
        }
        inputManager.hideSoftInputFromWindow(draw_layout.getWindowToken(), 0);
        Window window = getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Only search actions are handled. The query is saved to recent suggestions under the
     * authority from resources, and then passed to the onSearchQuery hook.
     */
    private void handleSearchIntent(Intent usableIntent) {
        if (Intent.ACTION_SEARCH.equals(usableIntent.getAction())) {
            String query = usableIntent.getStringExtra(SearchManager.QUERY);
            String authority = getResources().getString(ResStrings.suggestions_authority);
            int mode = SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES;
            SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this, authority, mode);
            suggestions.saveRecentQuery(query, null);
            onSearchQuery(query);
        }
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        if (this.getSupportActionBar() != null) {
            getSupportActionBar().setDisplayUseLogoEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setIcon(Drawables.ic_action_home);
        }
        checkExternalStorage();
        registerShakeSensor();
        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        adManager = new AdController(this, adListener, ViewIds.draw_layout, ViewIds.ad);
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                for (String adapterKey : initializationStatus.getAdapterStatusMap().keySet()) {
                    Log.d(TAG, "MobileAds:onInitializationComplete() " + 
                            initializationStatus.getAdapterStatusMap().get(adapterKey));
                }
            }
        });

        strokeMode = PreferencesBase.isSearchOnStroke(this);
        setupContentView();
        this.setSupportProgressBarIndeterminateVisibility(false);
        
        if(RecognizerApplication.isMarketUpgradesEnabled())
            billingHelper = new BillingHelper(this);
        
        // Returning here leaves the recognizer null, so recognition attempts report failure.
        if (!externalStorageReady) {
            DialogFactory.createMessageDialog(this, ResStrings.no_ext_storage_title,
                    ResStrings.no_ext_storage_message).show();
            return;
        }

        if (!isSetupComplete()) {
            startResourceDownload();
            return;
        }
        onSetupStarted();

        modelPath = getModelPath();

        // Subclass hook; it runs after modelPath is computed.
        loadModelPath();

        Intent usableIntent = getIntent();
        resetSearchMode(usableIntent);
        
        handleSearchIntent(usableIntent);

        // Runtime permission requests exist only from API 23; the result arrives in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestStoragePermission();
        }

        if (RecognizerApplication.isMarketUpgradesEnabled()) {

            // billingHelper was created under the same condition above, so it is set here. The
            // inventory is queried only after setup succeeds.
            billingHelper.setupFinished(new BillingHelper.SetupFinishedListener() {
                public void onSetupFinished(BillingResult result) {
                    if (!result.isSuccess()) {
                        return;
                    }

                    // Guards against onDestroy having disposed the helper before setup finished.
                    if (billingHelper == null) {
                        return;
                    }

                    billingHelper.queryInventoryAsync(inventoryListener);
                }
            });
        }
    }

    protected void onSetupStarted() {}

    protected abstract void loadModelPath() ;
    
    @TargetApi(23)
    private void requestStoragePermission() {
        requestPermissions(storagePermissions, 1);
    }

    /**
     * Size 0 maps to small and 2 to large; 1 and any other value map to the normal item size.
     */
    private int candidateItemSizeRes() {
        int size = PreferencesBase.getCandidatesSize(this);
        switch (size) {
        case 0:
            return Dimen.candidates_item_size_small;
        case 2:
            return Dimen.candidates_item_size_large;

        case 1:
        default:
            return Dimen.candidates_item_size;
        }
    }
    
    /**
     * findViews must run before bindListeners because the buttons and the draw view come from the
     * layout just inflated; the title is reset to the app name and then refined by updateTitle.
     */
    private void setupContentView() {
        if (strokeMode) {
            setContentView(LayoutRes.draw_on_stroke);            
        } else {
            setContentView(LayoutRes.draw);
        }
        this.setTitle(ResStrings.hkr);
        findViews();
        bindListeners();
        updateTitle();
    }

    private void bindListeners() {
        
        clearCanvasButton.setOnClickListener(this);
        recognizeButton.setOnClickListener(this);
        removeLastStrokeButton.setOnClickListener(this);
        
        drawView.setOnStrokeChangeListener(this);
        drawView.setOnDrawEventListener(this);
        applyDrawSettings();
        drawView.requestFocus();
    }

    /**
     * Records the labels so they are saved with the instance state, then passes both the labels
     * and the Gesture to the candidates screen.
     */
    protected void showCandidatesScreen(Gesture hkrCharacter) {
        candidates = hkrCharacter.getLabels();
        Intent candidatesIntent = new Intent(this, HkrCandidates.class);
        Bundle extras = new Bundle();
        extras.putStringArray(ExtraKeys.CANDIDATES, hkrCharacter.getLabels());
        extras.putSerializable("org.solvonex.recognizer.hkrCharacter", hkrCharacter);
        candidatesIntent.putExtras(extras);
        startActivity(candidatesIntent);
    }

    private void applyAnnotationTextSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        
        // The 12-unit size scales with text density, so at 2.0 it is 24 px.
        float textSize = 12f * metrics.scaledDensity;
        drawView.setAnnotationTextSize(textSize);
    }

    /**
     * Called both when listeners are bound and in onResume, so preference changes reach the draw
     * view after returning from settings.
     */
    private void applyDrawSettings() {
        drawView.setAnnotate(isAnnotateEnabled());
        drawView.setAnnotateMidway(isAnnotateMidwayEnabled());
        drawView.setStrokeTimeout(PreferencesBase.getStrokeTimeout(this));
        drawView.setPenColor(PreferencesBase.getPenColor(this));
        drawView.setPenSize(PreferencesBase.getPenSize(this));
        applyAnnotationTextSize();
    }
    
    /**
     * Starts from the normal layout and height. Sizes 0 and 2 switch to the small or large
     * variants, and any other value keeps normal. Heights are truncated to whole pixels, so 40.5
     * becomes 40.
     */
    private void applyCandidatesSize() {
        candidateItemLayout = LayoutRes.candidates_item;
        int size = PreferencesBase.getCandidatesSize(this);
        float minHeightSmall = getResources().getDimension(Dimen.candidates_min_height_small);
        float minHeight = getResources().getDimension(Dimen.candidates_min_height);
        float minHeightLarge = getResources().getDimension(Dimen.candidates_min_height_large);
        
        switch (size) {
		case 0:
            candidateItemLayout = LayoutRes.candidates_item_small;
            minHeight = (int)minHeightSmall;
			break;

		case 1:
            candidateItemLayout = LayoutRes.candidates_item;
			break;
		case 2:
            candidateItemLayout = LayoutRes.candidates_item_large;
            minHeight = (int)minHeightLarge;
			break;
		}
        if(candidatesGallery != null)
            candidatesGallery.setMinimumHeight((int)minHeight);
    }
    
    /**
     * With no candidates yet, the gallery keeps whatever adapter it has.
     */
    private void refreshCandidates() {
        String[] newCandidates = candidates;
        if (newCandidates != null && candidatesGallery != null) {
            TextListAdapter candidatesGalleryAdapter = new TextListAdapter(RecognizeActivityBase.this,
                    candidateItemLayout, newCandidates);
            candidatesGallery.setAdapter(candidatesGalleryAdapter);
            scrollGalleryToCenter();
        }
    }

    /**
     * Adds 4 density units of border and 8 units of side margin to the item dimension. At density
     * 2 with a 48 px item, the result is 48 + 8 + 16 = 72 px.
     */
    private float candidateItemRealSize(float density) {
        float candidateBorderMargin = 4 * density;
        float candidateLeftRightMargins = density * 4 * 2;
        
        return getResources().getDimension(candidateItemSizeRes()) +
                (candidateBorderMargin + candidateLeftRightMargins);
    }

    /**
     * Selects the item that sits in the middle of the visible strip. At density 2 with a 720 px
     * gallery, the usable width is 712 and 72 px items fit 9, so the middle is 4. With 10 items,
     * item 4 is selected; with 6 items, more slots fit than there are items, so 6/2 = 3 is
     * selected. Before layout the width is 0 and nothing happens.
     */
    private void scrollGalleryToCenter() {
        if(candidatesGallery == null || candidatesGallery.getAdapter() == null)
            return;
        int galleryItemsCount = candidatesGallery.getAdapter().getCount();
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int galleryRealWidth = (int)(candidatesGallery.getWidth() - 4 * metrics.density);
        if(galleryItemsCount > 0 && galleryRealWidth > 0) {
            int fittedCandidatesCount = (int) (galleryRealWidth / candidateItemRealSize(metrics.density));
            int galleryCentralPosition = fittedCandidatesCount / 2;
            int galleryItemSelectPosition;
            if(galleryItemsCount > galleryCentralPosition && fittedCandidatesCount <= galleryItemsCount)
                galleryItemSelectPosition = galleryCentralPosition;
            else
                galleryItemSelectPosition = galleryItemsCount / 2;
            candidatesGallery.setSelection(galleryItemSelectPosition);
        }
    }

    /**
     * In search-on-stroke mode every finished stroke starts a new recognition; in the other mode
     * the recognize button does it.
     */
    public void onStrokeAdded(int strokeCount) {
        if(!PreferencesBase.isSearchOnStroke(this))
            return;
        if (strokeCount >= 1) {
            recognizeStrokes();
        }
    }

    /**
     * Removing the last stroke empties the strip; removing earlier strokes does not rerun
     * recognition.
     */
    public void onStrokeRemoved(int strokeCount) {
        if(!PreferencesBase.isSearchOnStroke(this))
            return;

        if (strokeCount <= 0) {
            clearCandidates();
        }
    }

    /**
     * An empty canvas starts neither recognition nor the progress display. Otherwise
     * runRecognition runs through runWithProgress with the processing message.
     */
    protected void recognizeStrokes() {
        final List<InkStroke> strokes = drawView.getStrokes();
        if (strokes == null || strokes.isEmpty()) {
            return;
        }
        runWithProgress(new Runnable() {

            public void run() {
                runRecognition(strokes);

            }
        }, getResources().getString(ResStrings.processing));
    }

    /**
     * Reports only through handler messages with code 1. arg1 is 1 with a Gesture on success and 0
     * on failure; a missing recognizer, a null result and any exception all count as failure. Each
     * stroke is fed under its index, with coordinates truncated to int, so the point (10.7, 3.2)
     * becomes (10, 3).
     */
    protected void runRecognition(List<InkStroke> strokes) {
        if (recognizer == null) {
            Message msg = handler.obtainMessage(1, 0, 0);
            handler.sendMessage(msg);
            return;
        }
        try {
            recognizer.setCanvasSize(drawView.getWidth(), drawView.getHeight());
            int strokeIdx = 0;
            for (InkStroke candidateStroke : strokes) {
                List<PointF> points = candidateStroke.getPoints();
                for (PointF point : points) {
                    recognizer.addPoint(strokeIdx, (int) point.x, (int) point.y);

                }
                strokeIdx++;

            }
            String[] newCandidates = recognizer.recognize(getNumCandidates());
            if (newCandidates != null) {
                Message msg = handler.obtainMessage(1, 1, 0);
                Gesture hkrCharacter = new Gesture(drawView.getWidth(), drawView.getHeight());
                hkrCharacter.addStrokes(strokes);
                hkrCharacter.setLabels(newCandidates);
                msg.obj = hkrCharacter;
                handler.sendMessage(msg);

            } else {
                Message msg = handler.obtainMessage(1, 0, 0);
                handler.sendMessage(msg);
            }
        } catch (Exception e) {

            Log.d(TAG, "error calling recognizer", e);
            Message msg = handler.obtainMessage(1, 0, 0);
            handler.sendMessage(msg);
        }
    }
    
    /**
     * The intent argument is not read. Search mode is turned off and the menu invalidated so
     * onPrepareOptionsMenu runs again.
     */
    protected void resetSearchMode(Intent intent) {
		searchMode = false;
		supportInvalidateOptionsMenu();
	}

    /**
     * Invalidating the menu makes the item visibility follow the new flag.
     */
    protected void setSearchModeFlag(boolean searchMode) {
        this.searchMode = searchMode;
        supportInvalidateOptionsMenu();
    }
    
    /**
     * Search-on-stroke mode shows the result in the strip; the other mode opens the candidates
     * screen.
     */
    public void showRecognitionResult(Gesture hkrCharacter) {
        if(PreferencesBase.isSearchOnStroke(this))
            onCandidatesRestored(hkrCharacter);
        else
            showCandidatesScreen(hkrCharacter);
    }

    /**
     * The key includes the app version, so the dialog appears at most once per version. The flag
     * is committed before showing, so a finishing activity skips the dialog for that version.
     */
    protected void showWhatsNewIfFirstRun() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String whatsNewKey = "pref_whats_new_shown_" + getAppVersion();
        boolean shown = preferences.getBoolean(whatsNewKey, false);
        if (!shown) {
            SharedPreferences.Editor edit = preferences.edit();
            edit.putBoolean(whatsNewKey, true).commit();
            if (!isFinishing()) {
                showDialog(DIALOG_WHATS_NEW);
            }
        }
    }

	/**
	 * Joins the model directory and modelName; modelName must already be set.
	 */
	protected String getModelPath() {
        File modelDirectory = getModelDirectory();
        return new File(modelDirectory, modelName).getAbsolutePath();
    }

    /**
     * Annotation defaults to on, and midway annotation to off.
     */
    protected boolean isAnnotateEnabled() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        return preferences.getBoolean("pref_kr_annotate", true);
    }
    
    protected boolean isAnnotateMidwayEnabled() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        return preferences.getBoolean("pref_kr_annotate_midway", false);
    }

    /**
     * Goes through loadModel, so a pending clear-canvas flag still skips the reload when a
     * recognizer exists.
     */
    protected void reloadModel() {
        loadModel();
    }

    protected abstract void openSettings();

    /**
     * Closes the recognizer and disposes the billing service in addition to the base class
     * cleanup.
     */
    protected void releaseResources() {
        super.releaseResources();
        if (recognizer != null) {
            recognizer.close();
        }
        if (billingService != null) {
            billingService.dispose();
        }
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

	public void onAdCollapsed(Ad ad) {
	}

	public void onAdExpanded(Ad ad) {
	}

	/**
	 * Passed to the AdController in initialize; a loaded ad slides in, the same as in the other
	 * onAdLoaded callback.
	 */
	private com.google.android.gms.ads.AdListener adListener = new com.google.android.gms.ads.AdListener() {
		public void onAdLoaded() {
			adManager.slideInAds();
		}
	};
}
