package org.solvonex.recognizer;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.solvonex.recognizer.billing.LicenseChecker;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Android {@link Application} singleton holding the application name and
 * version, the resource registry, the billing helper and a background executor.
 */
public abstract class RecognizerApplication 
    extends Application { 

    /**
     * Set in onCreate from createBilling(); null before that.
     */
    protected LicenseChecker billing;
	private ResourceRegistry store = new ResourceRegistry();
    /**
     * One worker thread, so submitted tasks run one at a time in order.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
	private static String appName, appVersion;
	private static boolean marketUpgradesEnabled;
	private static RecognizerApplication instance;

    /**
     * @return Kanji edition flavor indicator.
     */
	public static boolean isKanjiEdition(Context context) {
		// appName is set in onCreate; calling this earlier throws NullPointerException. The
		// context argument is not used.
		return appName.contains("Kanji");
	}

	/**
	 * @return the {@link RecognizerApplication}
	 */
	public static RecognizerApplication getInstance() {
		return instance;
	}
	
	/**
	 * @return application name and version
	 */
	public static String getFullName() {
		// Example: "Recognizer/1.2"; empty version if the package lookup failed.
		return appName + "/" + getAppVersion();
	}
	
	public static String getAppVersion() {
		return appVersion;
	}
	
	private String readVersionName() {
		PackageInfo packageInfo;
		try {
			packageInfo = getPackageManager().
					getPackageInfo(getPackageName(), 0);
			return packageInfo.versionName;
		}
		// won't happen
		catch (PackageManager.NameNotFoundException ex) { return ""; }
	}
	
	/**
     * @return true if market upgrades are enabled, false if a self-upgrade strategy is to be used
     */
	public static boolean isMarketUpgradesEnabled() {
		return marketUpgradesEnabled;
	}
	
	/**
	 * @return true if this device has little memory
	 */
	public static boolean isLowMemoryDevice() {
		// The threshold is 0.7 × 1000 × 1000 = 700,000 in the units getTotalMemory returns.
		return HardwareInfo.getTotalMemory() <  .7f * 1000f * 1000f;

	}

    /**
     * @return thread to perform a long running task
     */
    public ExecutorService getExecutor() {
        return executor;
    }

    public LicenseChecker getBilling() {
        return billing;
    }
	
	public ResourceRegistry getStore() {
		return store;
	}

	protected abstract void initStore(ResourceRegistry store);
	
    @Override public void onCreate() {
        super.onCreate();

        // instance and the static fields are set first so code reached from initStore and
        // createBilling can use them.
        instance = this;
        appName = getResources().getString(R.string.app_name);
        appVersion = readVersionName();
        marketUpgradesEnabled = getResources().
        	getBoolean(R.bool.enable_market_upgrades);
        initStore(store);

        billing = createBilling();
        // The returned value is discarded; the call only reads the preference.
        PreferencesBase.isCrashReportingEnabled(this);
    }

    protected abstract LicenseChecker createBilling();

    /**
     * @return true if there is an active connection, false otherwise.
     */
    public static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager cm =  (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network counts as offline.
        if (activeNetwork == null) return false;

        return activeNetwork.isConnected();
    }
}
