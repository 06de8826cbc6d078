package org.solvonex.recognizer;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.util.Log;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

/**
 * Base activity that downloads a resource to external storage.
 */
abstract public class ResourceDownloaderBase 
    extends AppCompatActivity implements DownloadListener {

	/** used for android logging */
    private static final String logTag = ResourceDownloaderBase.class.getSimpleName();
    private static final String[] storagePermissions =  { Manifest.permission.WRITE_EXTERNAL_STORAGE };
    /** set when the download task is retained across a configuration change */ 
    private boolean retainingInstance = false;

	protected ResourceDownloadTask downloadTask;
    protected boolean storageWritable = false;

    @TargetApi(23)
    private void requestStoragePermission() {
        // Request code 1 is not checked in onRequestPermissionsResult, which handles every result
        // the same way.
        requestPermissions(storagePermissions, 1);
    }

    /**
     * {@inheritDoc} 
     */
    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A cancelled request, or one repeated while the first is pending (as after a rotation),
        // delivers an empty grantResults; that is no refusal.
        if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, R.string.ext_storage_perm_message, Toast.LENGTH_LONG).show();
            // Without storage permission the activity closes, since the download cannot be
            // written.
            finish();
        }
    }

    /**
     * Helps to get a sanity check before we attempt a download.
     * 
     * @param neededSpace the free space the download needs
     */
    protected boolean hasEnoughSpace(long neededSpace) {
        File dir = Environment.getExternalStorageDirectory();
        // A missing external storage directory is reported to the user rather than passed to
        // StatFs, which would throw.
        if (dir == null || dir.getAbsolutePath() == null) {
            AlertDialog noExtStorageDialog = 
        			DialogFactory.createMessageDialog(this,
							R.string.no_ext_storage_title,
							R.string.no_writable_ext_storage_message);
        	noExtStorageDialog.show();
        	return false;
        }
        StatFs stat = new StatFs(dir.getAbsolutePath());
        // The cast to long comes before the multiply, so block size times block count does not
        // overflow int; e.g. 4096 × 1,000,000 = 4,096,000,000 bytes.
        long spaceAvailable = (long) stat.getBlockSize() * stat.getAvailableBlocks();
        Log.d(logTag, String.format("Free space on SD card %d bytes", spaceAvailable));            
        Log.d(logTag, String.format("Needed free space: %d bytes", neededSpace));

        if (spaceAvailable < neededSpace) {
            Log.w(logTag, String.format("Need %d free space but only have %d", 
            		neededSpace, spaceAvailable));
            DialogFactory.createNotEnoughSpaceDialog(this, neededSpace, spaceAvailable).show();
            return false;
        }
        
        return true;
    }

    /**
     * Starts the download if there is enough free space for the resource.
	 */
    protected void downloadIfSpaceAvailable(final String errorKey) {
    	// The check uses the uncompressed size, so room is needed for the unpacked resource, not
    	// just the zip.
    	if (!hasEnoughSpace(getResourceInfo().getUncompressedSize())) {
			return;
		}
    	
    	startDownload(errorKey);
    }

    /**
     * Performs the download itself, resuming a partial file if one exists.
     */
    protected void startDownload(String errorKey) {
    	final File downloadDir = getDownloadDir();
        final ResourceInfo info = getResourceInfo();
    	File f = new File(downloadDir, info.getZipName());
    	// An existing partial zip is resumed from its current length rather than downloaded again.
    	long resumeOffset = f.exists() ? f.length() : 0l;
    	String fullpath = f.getAbsolutePath();
        // Only one task may run; a new download first cancels any current one so two tasks never
        // write the same file.
        if (downloadTask != null) {
        	Log.d(logTag, "Cancelling current download task...");
        	boolean result = downloadTask.cancel(true);
        	Log.d(logTag, "task cancel result : " + result);
        }
        downloadTask = new PreferenceSaveTask(this, 
            getDownloadDir().getAbsolutePath(), fullpath, resumeOffset, 
        	"pref_kr_model", 
        	info.getName(), errorKey);
        downloadTask.execute(info.getZipPath());
    }

    /**
     * Cancels the download and finishes the activity.
     */
    protected void cancelDownload() {
    	Toast.makeText(this, R.string.cancelling, Toast.LENGTH_SHORT).show();
    	if (downloadTask != null) {
    		boolean cancelled = downloadTask.cancel(true);
    		// The reference is cleared so onDestroy does not cancel it again.
    		downloadTask = null;
    		if (!cancelled) {
    			Log.d(logTag, "failed to interrupt download task");
    		}
    		else {
        		Log.d(logTag, "interrupted download task");
    		}
    	}
    	finish();
    }

    /**
     * @return the ResourceInfo of whatever resource we want to download
     */
    protected abstract ResourceInfo getResourceInfo();

    /**
     * @return the dir to store the downloads in
     */
    protected abstract File getDownloadDir();

    /**
     * Updates storageWritable from the current external storage state.
     */
    protected void updateStorageState() {
        String state = Environment.getExternalStorageState();

        // Only MEDIA_MOUNTED means writable; read-only and every other state give false.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            storageWritable = true;
        } 
        else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            storageWritable = false;
        } 
        else {
            // Something else is wrong. It may be one of many other states, but all we need
            //  to know is we can neither read nor write
            storageWritable = false;
        }
    }
    
    /**
     * Deletes the partially downloaded file, if there is one.
     */
    protected void deleteIncompleteDownload() {
        final File downloadDir = getDownloadDir();
        final ResourceInfo info = getResourceInfo();
    	File f = new File(downloadDir, info.getZipName());
		if (f.exists()) { 
			Log.d(logTag, "deleting incomplete download: " + f.getAbsolutePath());
			boolean result = f.delete();
			Log.d(logTag, "delete successful: " + result);
		}
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 23) {
            requestStoragePermission();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// A task handed over through onRetainCustomNonConfigurationInstance must survive the
    	// configuration change, so it is cancelled only when not retained.
    	if (downloadTask != null && !retainingInstance) {
    		downloadTask.cancel(true);
    		downloadTask = null;
    	}
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
    	// Set before onDestroy runs on a configuration change, so onDestroy leaves the task
    	// running.
    	retainingInstance = true;
    	if (downloadTask != null) {
    		// The task is detached from this activity so it holds no reference to the instance
    		// being destroyed.
    		downloadTask.detach();
    	}
        return downloadTask;
    }

	/**
	 * Represents the store all downloaded resources will be put into
	 */
	protected ResourceRegistry getModelStore() {
        return ((RecognizerApplication)getApplication()).getStore();
	}

    /**
     * {@inheritDoc}
     * 
     * @param errorKey passed on when the download is retried
     */
	@Override
	public void onMessage(String s, final String errorKey) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String msg = String.format(this.getResources().getString(R.string.retry_download),
        		s == null ? "Unknonwn error" : s);
        builder.setMessage(msg)
	        .setCancelable(false)
	        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	        	   // A retry checks free space again before restarting.
	        	   downloadIfSpaceAvailable(errorKey);
	           }
	        })
	        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	        	   // The partial file is deleted off the main thread; the activity closes only
	        	   // after deletion is done, in onPostExecute.
	        	   new AsyncTask<Void, Void, Void>() {
	                   @Override
	                   protected Void doInBackground(Void... params) {
	                	   deleteIncompleteDownload();
	                       return null;
	                   }
	                   
	                   @Override
	                   protected void onPreExecute() {
	                       setProgressBarIndeterminateVisibility(true);
	                   }
	                   
	                   @Override
	                   protected void onPostExecute(Void result) {
	                       setProgressBarIndeterminateVisibility(false); 
	                       Toast.makeText(ResourceDownloaderBase.this, 
	                    		   R.string.resource_download_failed, Toast.LENGTH_LONG)
	                    	.show();
	                       finish();
	                   }
	               }.execute();
	        	   dialog.cancel();
	           }
	        });
		builder.create().show();
	}

	/**
	 * @return the intent started after a successful download
	 */
	protected abstract Intent getNextIntent();

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onTaskFinished() {
        Toast.makeText(this, R.string.successfully_downloaded_resources, 
        		Toast.LENGTH_LONG).
        	show();
        // The next screen is started before finish() so the user moves straight to it.
        startActivity(getNextIntent());
        finish();
	}
	
	protected void setSizeLabel(ResourceInfo info, 
			RadioButton button, int message) {
		button.setText(
				String.format(getResources().getString(message), 
					Formatter.formatFileSize(this, info.getUncompressedSize())));
	    button.invalidate();
	}
}
