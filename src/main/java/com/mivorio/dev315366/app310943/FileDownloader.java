/*
 * Downloads a remote URL to a local file on the IntentService worker thread, holding a Wi-Fi lock
 * while it runs, and reports each stage as a broadcast that carries the source URI. onHandleIntent
 * reads the request extras and calls download, which announces DOWNLOADING and streams through
 * HttpFetcher, or announces ERROR on an IOException. onHandleIntent then announces DOWNLOADED or
 * CANCELLED. Cancelling works through onStartCommand, which runs before the intent is queued: it
 * sets the cancelled flags on the service and on currentTask, and currentTask is the object handed
 * to HttpFetcher.download.
 */
package com.mivorio.dev315366.app310943;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {

    /**
     * Written on the main thread by onStartCommand and onDestroy, and read on the worker thread
     * after download returns, hence volatile.
     */
    private volatile boolean cancelled;
    /**
     * URI of the request being handled; a CANCEL stops work only when its URI equals this value.
     */
    private volatile String sourceUri;
    volatile DownloadCallback currentTask;

    public FileDownloader() {
        super("FileDownloader");
    }

    private File download(String spec, String url, String acceptHeader, Collection<?> prohibitedContentTypes, boolean forced) {
        if (spec == null || url == null) {
            return null;
        }

        File out = new File(url);
        if (out.isDirectory()) {
            String filename = URLUtil.guessFileName(spec, null, null);
            if (filename == null) {
                throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
            }
            out = new File(out, filename);
        }
        // When overwriting is off and the file exists, it is returned with no network access and
        // no DOWNLOADING broadcast, so the caller still reports DOWNLOADED.
        if (!forced && out.exists()) {
            return out;
        }

        WifiLock wifiLock = null;
        WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
        wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "Builder-FileDownloader");
        
        try {
	        if (wifiLock != null) {
	            // With reference counting off, the single release in the finally block frees the
	            // lock however it was acquired.
	            wifiLock.setReferenceCounted(false);
	            try {
	            	wifiLock.acquire();
	            } catch (UnsupportedOperationException e) {
	                e.printStackTrace();	      
	            }                
	        }

	        // Set before DOWNLOADING is announced, so a cancel that follows the announcement reaches it.
	        currentTask = new DownloadCallback(this, spec);
	        Intent intent = null;
	        intent = new Intent();
	        intent.setAction("com.mivorio.dev315366.app310943.FileDownloader.broadcast.DOWNLOADING");
	        intent.addCategory(Intent.CATEGORY_DEFAULT);
	        intent.putExtra("com.mivorio.dev315366.app310943.extra.FROM_URI", spec);
	        intent.putExtra("com.mivorio.dev315366.app310943.extra.TO_PATH", out.getAbsolutePath());
	        sendBroadcast(intent);
	        
	        HttpURLConnection conn = null;
	        try {
	            if (spec == null) {
	                throw new IllegalArgumentException("spec cannot be null");
	            }
	            // Passes timeouts of 30 000 and 60 000 milliseconds.
	            conn = HttpFetcher.openConnection(spec, acceptHeader, null, 30 * 1000, 60 * 1000);
	            if (conn != null) {
	                // The content type is checked before anything is written. A rejection is
	                // thrown as FileNotFoundException so that it takes the IOException path and is
	                // broadcast as ERROR.
	                if (prohibitedContentTypes != null && HttpFetcher.isUnacceptableContentType(conn, prohibitedContentTypes)) {
	                    throw new FileNotFoundException("Unacceptable content-type.");
	                }
	                HttpFetcher.download(conn, out, currentTask); 
	            }        
	            return out;
	        }
	        catch (IOException ex) {
	        	ex.printStackTrace();
	        	broadcastError(spec, ex.getMessage());	            
	            return null;                
	        }
        } finally {
        	// Runs on every exit, including an IllegalArgumentException, so the lock is not left
        	// held.
        	if(wifiLock != null && wifiLock.isHeld()){
	        	wifiLock.release();
	        }
        }
    }

    private void broadcastCancelled(String uri) {
    	Intent intent = new Intent();
        intent.setAction("com.mivorio.dev315366.app310943.FileDownloader.broadcast.CANCELLED");
        intent.putExtra("com.mivorio.dev315366.app310943.extra.FROM_URI", uri);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);
    }

    private void broadcastError(String uri, String error) {
    	Intent intent = new Intent();
    	intent.setAction("com.mivorio.dev315366.app310943.FileDownloader.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev315366.app310943.extra.FROM_URI", uri);
        intent.putExtra("com.mivorio.dev315366.app310943.extra.ERROR_MESSAGE", error);
        sendBroadcast(intent);
    }
    
    /**
     * Package-visible so that other classes in this package can report bytes read against the
     * total size for the current URI.
     */
    final void broadcastProgress(String uri, long read, long total) {
    	Intent intent = new Intent();
    	intent.setAction("com.mivorio.dev315366.app310943.FileDownloader.broadcast.PROGRESS");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev315366.app310943.extra.FROM_URI", uri);
        intent.putExtra("com.mivorio.dev315366.app310943.extra.PROGRESS_BYTES", read);
        intent.putExtra("com.mivorio.dev315366.app310943.extra.TOTAL_BYTES", total);
        sendBroadcast(intent);
    }
    
    @Override
    public void onDestroy() {
        // Flags the task in progress so that a download still running on the worker thread can see
        // the cancel after the service is destroyed.
        cancelled = true;
        if (currentTask != null) {
        	currentTask.cancelled = true;
        }
        super.onDestroy();
    }

	@Override
    protected void onHandleIntent(Intent intent) {
        // A CANCEL was handled in onStartCommand; queued, it only keeps the stop bookkeeping right.
        if ("com.mivorio.dev315366.app310943.FileDownloader.action.CANCEL".equals(intent.getAction())) {
            return;
        }
    	sourceUri = intent.getStringExtra("com.mivorio.dev315366.app310943.extra.FROM_URI");
        String fileUri = intent.getStringExtra("com.mivorio.dev315366.app310943.extra.TO_PATH");
        String acceptHeader = intent.getStringExtra("com.mivorio.dev315366.app310943.extra.ACCEPT_HEADER");
        ArrayList<String> prohibitedContentTypes = intent.getStringArrayListExtra("com.mivorio.dev315366.app310943.extra.UNACCEPTABLE_MIME_TYPES");
        // Overwriting defaults to true, so an existing file is replaced unless the sender turns
        // this off.
        boolean forced = intent.getBooleanExtra("com.mivorio.dev315366.app310943.extra.OVERWRITE", true);
        
        if (sourceUri == null || fileUri == null) {
            broadcastError(sourceUri, getString(R.string.error_invalid_parameters));
            return;
        }
        
        File result = download(sourceUri, fileUri, acceptHeader, prohibitedContentTypes, forced);
        // Cancellation is checked first, so a download that was cancelled reports CANCELLED even
        // if a file came back.
        if (cancelled) {
        	broadcastCancelled(sourceUri);
        } else if (result != null) {
            String filePath = result.getAbsolutePath();
            boolean launchFile = intent.getBooleanExtra("com.mivorio.dev315366.app310943.extra.AUTOPLAY", false);
            
            Intent downloadedIntent = new Intent();
            downloadedIntent.setAction("com.mivorio.dev315366.app310943.FileDownloader.broadcast.DOWNLOADED");
            downloadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            downloadedIntent.putExtra("com.mivorio.dev315366.app310943.extra.FROM_URI", sourceUri);
            downloadedIntent.putExtra("com.mivorio.dev315366.app310943.extra.TO_PATH", filePath);
            downloadedIntent.putExtra("com.mivorio.dev315366.app310943.extra.AUTOPLAY", launchFile);
            sendBroadcast(downloadedIntent);
        }
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	if (intent != null) {
          String action = intent.getAction();
          if (action != null && action.equals("com.mivorio.dev315366.app310943.FileDownloader.action.CANCEL")) {
          	String uri = intent.getStringExtra("com.mivorio.dev315366.app310943.extra.FROM_URI");
          	if (uri == null || (uri.length() > 0 && uri.equals(sourceUri))) {              
              cancelled = true;
              if (currentTask != null) {
                currentTask.cancelled = true;
              }
              broadcastCancelled(sourceUri);
              stopSelf();
          	}
          }
    	}
        return super.onStartCommand(intent, flags, startId);
    }
}
