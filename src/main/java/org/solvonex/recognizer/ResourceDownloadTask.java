/*
 * Downloads a resource ZIP over HTTP, resuming with a Range header when part of it is already on
 * disk. It then unpacks the ZIP into its parent directory and deletes it. Both stages publish text
 * and percent pairs, which onProgressUpdate forwards to the listener on the UI thread. Extracted
 * paths are recorded so that onCancelled can delete them along with the ZIP. The listener must be
 * an Activity, and setListener and detach swap or drop it while the task runs.
 */
package org.solvonex.recognizer;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * A background task which downloads a resource ZIP file, then uncompresses it
 * next to the downloaded file and reports its progress to a listener.
 */
abstract public class ResourceDownloadTask extends AsyncTask<String, Object, Boolean>
{
    private static final String TAG = ResourceDownloadTask.class.getSimpleName();
    
    /**
     * Receives callbacks on the UI thread; after detach it is null and progress updates are
     * dropped.
     */
    protected DownloadListener listener;
    protected WeakReference<Activity> activityRef;
    protected String zipPath;
    protected String resourceDir;
    /**
     * Counts bytes already on disk: above zero the request asks only for the rest, and a 200
     * answer resets it to 0.
     */
    protected long resumeOffset;
    protected String message;
    protected String progressText;
    protected String downloadProgressFormat;
    protected String uncompressingText;
    /**
     * Holds the latest percent from whichever loop ran last, 0 to 100.
     */
    protected int progress;
    /**
     * Set by downloadFile on its HTTP and stream failure paths before it returns false; uncompress
     * never sets it.
     */
    protected Throwable lastError;
    /**
     * Lists every extracted file path, added from the worker thread and deleted from disk on
     * cancel, under this object's lock.
     */
    protected List<String> filesToDelete = new ArrayList<String>();
    
    /**
     * The listener is cast to Activity, so it must be a non-null Activity; its resources are read
     * right away for both progress format strings.
     */
    protected ResourceDownloadTask(DownloadListener listener, String resourceDir, String zipPath, long resumeOffset)
    {
        this.listener = listener;
        this.activityRef = new WeakReference<Activity>((Activity) listener);
        this.resourceDir = resourceDir;
        this.zipPath = zipPath;
        this.resumeOffset = resumeOffset;
        
        downloadProgressFormat = activityRef.get().getResources().getString(ResStrings.download_progress);
        uncompressingText = activityRef.get().getResources().getString(ResStrings.uncompressing);
    }
    
    /**
     * Only logs whether deletion worked and never throws, so one missing file does not stop the
     * cleanup loop.
     */
    private void deleteFile(String path) {
        File f = new File(path);
        if (f.delete()) {
            Log.d(TAG, "deleted " + f.getAbsolutePath());
        } else {
            Log.d(TAG, "failed to delete " + f.getAbsolutePath());
        }
    }

    /**
     * Uses 40,000 ms for both the connect and the read timeout; the retry handler allows up to 5
     * retries, including requests already sent.
     */
    private HttpClient createHttpClient()
    {
        DefaultHttpClient client = new DefaultHttpClient();
        HttpParams httpParams = client.getParams();
        
        int timeout = 40 * 1000;
        Log.d(TAG, String.format("HttpClient timeout set to %d [ms].", timeout));
        HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
        HttpConnectionParams.setSoTimeout(httpParams, timeout);
        HttpProtocolParams.setUserAgent(httpParams, RecognizerApplication.getFullName());
        
        client.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(5, true));
        
        return client;
    }
    
    /**
     * Writes the body to saveFilePath and returns true when finished. HTTP and stream failures
     * record lastError and fall through to the final false, and a cancel mid-stream also returns
     * false, leaving the partial file for onCancelled.
     */
    protected Boolean downloadFile(final String urlPath, final String saveFilePath)
    {
        // Only the last directory level is created; mkdir fails if its parent is missing.
        File dir = new File(this.resourceDir);
        if (!dir.exists()) {
            Log.d(TAG, String.format("creating resource dir '%s'", resourceDir));
            if (!dir.mkdir()) {
                Log.w(TAG, String.format("failed to create resource dir '%s'", resourceDir));
                return false;
            }
        }
        
        HttpClient client = createHttpClient();
        HttpGet getRequest = new HttpGet(urlPath);
        if (this.resumeOffset > 0) {
            // With 500 bytes already saved the header reads bytes=500-, asking for everything from
            // that offset on.
            getRequest.addHeader("Range", "bytes=" + this.resumeOffset + "-");
        }
        
        try
        {
            Log.d(TAG, "Starting download from " + urlPath);
            
            HttpResponse response = client.execute(getRequest);
            final int status = response.getStatusLine().getStatusCode();
            Log.d(TAG, "HTTP status code: " + status);

            // A 200 to a ranged request carries the whole file, so it replaces the partial file.
            if (status == HttpStatus.SC_OK || status == HttpStatus.SC_PARTIAL_CONTENT)
            {
                if (status == HttpStatus.SC_OK) {
                    this.resumeOffset = 0;
                }
                HttpEntity responseEntity = response.getEntity();
                if (responseEntity != null)
                {
                    InputStream is = null;
                    FileOutputStream fos = null;
                    try {
                        is = responseEntity.getContent();
                        // The content length covers only the bytes sent, so adding the offset
                        // gives the full size: 500 on disk plus a 1500-byte body gives 2000.
                        long total = this.resumeOffset + responseEntity.getContentLength();
                        Log.d(TAG, "file size: " + total);
                        byte[] buffer = new byte[4096];
                        int read = 0;
                        long totalRead = this.resumeOffset;
                        // a resumed download is appended to the partial file
                        boolean append = (this.resumeOffset > 0);
                        fos = new FileOutputStream(saveFilePath, append);
                        // Starts from the share already on disk, so with 500 of 2000 the first
                        // publish comes only once progress passes 25.
                        int lastProgress = (int) (totalRead / (float) total * 100);
                        while ((read = is.read(buffer)) != -1) {
                            // Cancellation is checked once per 4096-byte buffer; returning here
                            // still runs the finally that closes both streams.
                            if (isCancelled()) {
                                Log.d(TAG, "task cancelled, returning");
                                return false;
                            }
                            fos.write(buffer, 0, read);
                            totalRead += read;
                            
                            final int progress = (int) (totalRead / (float) total * 100);
                            this.progress = progress;
                            // Publishes only when the whole percent rises, so each percent is sent
                            // at most once, and every fifth percent is also logged.
                            if (progress > lastProgress) {
                                this.progressText = String.format(downloadProgressFormat, progress);
                                if (progress % 5 == 0) {
                                    Log.d(TAG, String.format("[%d %s] download progress: %s%%",
                                            Thread.currentThread().getId(),
                                            Thread.currentThread().getName(),
                                            progress));
                                }
                                // onProgressUpdate reads the text first and the Integer percent
                                // second, matching this order.
                                publishProgress(this.progressText, progress);
                            }
                            lastProgress = progress;
                        }
                        fos.flush();
                        responseEntity.consumeContent();
                        
                        Log.d(TAG, "file size: " + total);
                        Log.d(TAG, "read: " + totalRead);
                        
                        Log.d(TAG, "Download done. Saved to " + saveFilePath);
                        return true;
                    } catch (Exception ex) {
                        // After logging, control leaves the block and reaches the final false once
                        // the finally has closed the streams.
                        Log.e(TAG, "error", ex);
                        lastError = ex;
                    } finally {
                        if (is != null) {
                            is.close();
                        }
                        if (fos != null) {
                            fos.close();
                        }
                    }
                } else {
                    // a response without a body counts as a finished download
                    return true;
                }
            } else {
                // Any status other than 200 or 206 is recorded as an error, and nothing is
                // written.
                Log.w(TAG, "Error " + status + " while retrieving file from " + urlPath);
                lastError = new Exception("Error downloading from server. Status code: " + status);
            }
        }
        catch (IllegalStateException ex) {
            // Aborting releases the connection; a malformed URL is logged apart from I/O and other
            // failures, but all three end in false.
            getRequest.abort();
            Log.w(TAG, "Incorrect URL: " + urlPath);
            lastError = ex;
        }
        catch (IOException ex)
        {
            getRequest.abort();
            Log.w(TAG, "I/O error while retrieving file from " + urlPath, ex);
            lastError = ex;
        }
        catch (Exception ex)
        {
            getRequest.abort();
            Log.w(TAG, "Error while retrieving file from " + urlPath, ex);
            lastError = ex;
        }
        
        return false;
    }
    
    public String getProgressText() {
        return this.progressText;
    }
    
    /**
     * Extracts every entry into the directory holding zipPath, then deletes the ZIP. It returns
     * false on cancel or on any exception, including a failed size count, an entry resolving
     * outside the target directory, or a write error. Progress is measured against the summed
     * entry sizes.
     */
    protected Boolean uncompress()
    {
        long startTime = System.currentTimeMillis();
        ZipInputStream zipInput = null;
        try
        {
            File file = new File(zipPath);
            File dest = file.getParentFile();
            
            zipInput = new ZipInputStream(new FileInputStream(zipPath));
            
            // Opens the archive a second time as a ZipFile only to sum entry sizes, which gives
            // the progress denominator.
            long totalSize = calculateUncompressedSize(file);
            Log.d(TAG, String.format("expected uncompress size %d", totalSize));
            
            long totalRead = 0;
            
            ZipEntry zipEntry;
            while ((zipEntry = zipInput.getNextEntry()) != null)
            {
                // Cancellation is checked only between entries, so an entry already started is
                // written in full first.
                if (isCancelled()) {
                    zipInput.close();
                    Log.d(TAG, "task cancelled, returning");
                    return false;
                }
                

                Log.d(TAG, String.format("writing %s to resources dir...", zipEntry.getName()));
                String path = dest.getAbsolutePath() + "/" + zipEntry.getName();
                String destCanonical = dest.getCanonicalPath();
                // The canonical path must lie under the destination plus a separator; an entry
                // such as ../x resolves outside it, and the throw ends the method with false.
                if (!new File(path).getCanonicalPath().startsWith(destCanonical + File.separator)) {
                    zipInput.close();
                    throw new IOException("zip entry outside of target directory: " + zipEntry.getName());
                }
                
                OutputStream fos = new BufferedOutputStream(new FileOutputStream(path), 8192);
                int bufferSize = 8192;
                byte[] buffer = new byte[bufferSize];
                int read;
                // Restarts at 0 for each entry, so the first write of every entry republishes the
                // overall percent whenever it is above 0.
                int lastProgress = 0;
                try {
                    while ((read = zipInput.read(buffer)) >= 0) {
                        fos.write(buffer, 0, read);
                        totalRead += read;
                        
                        final int progress = (int) ((totalRead / (float) totalSize) * 100);
                        this.progress = progress;
                        if (progress > lastProgress) {
                            this.progressText = String.format(uncompressingText, progress);
                            if (progress % 5 == 0) {
                                Log.d(TAG, String.format("uncompressed bytes: %d", totalRead));
                                Log.d(TAG, String.format("[%d %s] uncompress progress: %s%%",
                                        Thread.currentThread().getId(),
                                        Thread.currentThread().getName(),
                                        progress));
                            }
                            publishProgress(this.progressText, progress);
                        }
                        lastProgress = progress;
                    }
                    fos.flush();
                }
                finally {
                    try {
                        fos.close();
                    } catch (IOException ex) { }
                    
                    zipInput.closeEntry();
                    
                    // Recorded in finally, so a partly written entry is deleted on cancel too.
                    addFileToDelete(path);
                }
                
                Log.d(TAG, "done");
            }
            
            Log.d(TAG, String.format("deleting zip file %s...", zipPath));
            // The ZIP is removed only after all entries are written; a failed delete is logged,
            // not treated as an error.
            if (!file.delete()) {
                Log.w(TAG, "could not delete : " + file);
            }
            
            long endTime = System.currentTimeMillis();
            Log.d(TAG, String.format("Uncompressing done. Time: %d [ms]", (endTime - startTime)));
            
            return true;
        }
        catch (Exception ex) {
            Log.e(TAG, "error downloading resource package", ex);
        }
        finally {
            if (zipInput != null) {
                try {
                    zipInput.close();
                } catch (IOException ex) { }
            }
        }
        return false;
    }

    @Override
    protected void onCancelled()
    {
        // Runs on the UI thread once the background work has stopped; it deletes zipPath and all
        // recorded files while holding the lock that addFileToDelete takes.
        super.onCancelled();
        synchronized (this) {
            Log.d(TAG, "Download cancelled, deleting incomplete files...");
            deleteFile(zipPath);
            for (String file : filesToDelete) {
                deleteFile(file);
            }
            Log.d(TAG, "done deleting files");
        }
    }
    
    @Override
    protected void onPreExecute()
    {
        // The listener must be set before execute, since it is called here without a null check.
        listener.onTaskStarted();
    }

    @Override
    protected void onProgressUpdate(Object... values)
    {
        // After detach, getProgress and getProgressText still hold the latest values for a
        // listener that attaches later.
        if (listener == null) {
            return;
        }
        
        // The casts match the order of the publishProgress calls in both loops.
        String message = (String) values[0];
        int progress = (Integer) values[1];
        listener.onProgress(message, progress);
    }
    
    public int getProgress() {
        return this.progress;
    }
    
    /**
     * Sums getSize over all entries; ZIP and I/O errors are rethrown unchecked, which makes
     * uncompress return false.
     */
    private long calculateUncompressedSize(File zipFile)
    {
        ZipFile zf = null;
        long totalSize = 0;
        try {
            zf = new ZipFile(zipFile);
            Enumeration<? extends ZipEntry> enu = zf.entries();
            while (enu.hasMoreElements()) {
                ZipEntry ze = enu.nextElement();
                totalSize += ze.getSize();
            }
        } catch (ZipException ex) {
            throw new RuntimeException(ex);
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        } finally {
            if (zf != null) {
                try {
                    zf.close();
                } catch (IOException ex) { }
            }
        }
        return totalSize;
    }
    
    protected synchronized void addFileToDelete(String f) {
        filesToDelete.add(f);
    }
    
    /**
     * The new listener must also be an Activity, because it is cast for the weak reference.
     */
    public void setListener(DownloadListener listener) {
        this.listener = listener;
        activityRef = new WeakReference<Activity>((Activity) listener);
    }
    
    /**
     * Clears both references, so no further callback reaches the old listener.
     */
    public void detach() {
        this.listener = null;
        this.activityRef.clear();
    }
}
