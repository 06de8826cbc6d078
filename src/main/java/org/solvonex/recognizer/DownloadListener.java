/*
 * Callbacks for a background download task: start, progress text with percent, messages,
 * cancellation and completion.
 */
package org.solvonex.recognizer;

public interface DownloadListener
{
    public void onTaskStarted();
    
    public void onProgress(String message, int progress);
    
    public void onMessage(String op, String result);

    public void onTaskCancelled();
    
    public void onTaskFinished();
}
