/*
 * Keeps a persistent map from audio URLs to cached file paths and cache states, and hands the slow
 * work to other services: FileDownloader fetches files, while AudioCacheSaver and AudioCacheLoader
 * write and read the map file. Requests arrive either as start-command intents or as direct calls
 * through the binder. The helper services report back by broadcast to three receivers registered
 * in onCreate, and the service announces results in its own AudioCache broadcasts. The file-name
 * fields and the saving/loading flags coordinate switching: a switch records the new name in
 * pendingFileName while the current file is saved. onDestroy unregisters the receivers, saves, and
 * drops the map, after which every CacheStore method returns an empty default.
 */
package com.mivorio.dev315366.app310943;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements CacheStore by forwarding each call to the inner cache, guarding against the null it
 * becomes after onDestroy.
 */
public class AudioCacheService extends Service implements CacheStore {

	/**
	 * A no-argument Handler binds to the looper of the thread that constructs the service.
	 */
	private final Handler handler = new Handler();
	private AudioCacheService_FileDownloaderReceiver downloaderReceiver;
	private AudioCacheService_AudioCacheSaverReceiver saverReceiver;
	private AudioCacheService_AudioCacheLoaderReceiver loaderReceiver;
	/**
	 * The real store. It is null once the service is destroyed, so every method that touches it
	 * checks for null first.
	 */
	CacheStore cache;
    /**
     * Set by addListener below; the inner cache's own listener is the ServiceCacheListener added
     * in onCreate.
     */
    CacheListener listener;

	/**
	 * An empty value means no cache file is current, so switchCache loads directly instead of
	 * saving first.
	 */
	String cacheFileName = "";
	/**
	 * Target of a switch that waits for the current file's save; loadCache clears it once that
	 * file is being loaded.
	 */
	String pendingFileName = "";
	/**
	 * The name of the last save started. saveCache skips a request for the same name until this is
	 * reset.
	 */
	String currentSaveFile;
	boolean saving;
	/**
	 * Plays the same role for loads as currentSaveFile does for saves.
	 */
	String currentLoadFile;
	boolean loading;

	/**
	 * Creates a fresh map; onCreate replaces it again if it is the shared default instance.
	 */
	public AudioCacheService() {
		cache = new AudioCacheMap();
	}

	@Override
	public void onCreate() {
		// Avoids writing into AudioCacheMap.defaultInstance, so state loaded here stays separate
		// from any other user of that instance.
		if (cache == null || cache == AudioCacheMap.defaultInstance) {
			cache = new AudioCacheMap();
		}
		((AudioCacheMap) cache).setCacheDirectory(this);
		cache.addListener(new ServiceCacheListener(this));

		// listener for notifications from FileDownloader
		if (downloaderReceiver == null) {
			IntentFilter dlFilter = new IntentFilter(
					"com.mivorio.dev315366.app310943" +
					".FileDownloader.broadcast.DOWNLOADED");
			dlFilter.addAction(
					"com.mivorio.dev315366.app310943" +
					".FileDownloader.broadcast.DOWNLOADING");
			dlFilter.addAction(
					"com.mivorio.dev315366.app310943" +
					".FileDownloader.broadcast.CANCELLED");
			dlFilter.addAction(
					"com.mivorio.dev315366.app310943" +
					".FileDownloader.broadcast.ERROR");
			dlFilter.addCategory(
					"android.intent.category.DEFAULT");
			downloaderReceiver =
					new AudioCacheService_FileDownloaderReceiver(this);
			if (downloaderReceiver != null) {
				registerOwnReceiver(downloaderReceiver, dlFilter);
			}
		}

		// listener for notifications from AudioCacheSaver
		if (saverReceiver == null) {
			IntentFilter saverFilter = new IntentFilter(
					"com.mivorio.dev315366.app310943" +
					".AudioCacheSaver.broadcast.SAVED");
			saverFilter.addAction(
					"com.mivorio.dev315366.app310943" +
					".AudioCacheSaver.broadcast.CANCELLED");
			saverFilter.addAction(
					"com.mivorio.dev315366.app310943" +
					".AudioCacheSaver.broadcast.ERROR");
			saverFilter.addCategory(
					"android.intent.category.DEFAULT");
			saverReceiver =
					new AudioCacheService_AudioCacheSaverReceiver(this);
			if (saverReceiver != null) {
				registerOwnReceiver(saverReceiver, saverFilter);
				// The save state starts clear only once the receiver that reports a save's end is
				// in place.
				saving = false;
				currentSaveFile = "";
			}
		}

		// listener for notifications from AudioCacheLoader
		if (loaderReceiver == null) {
			IntentFilter loaderFilter = new IntentFilter(
					"com.mivorio.dev315366.app310943" +
					".AudioCacheLoader.broadcast.LOADED");
			loaderFilter.addAction(
					"com.mivorio.dev315366.app310943" +
					".AudioCacheLoader.broadcast.CANCELLED");
			loaderFilter.addAction(
					"com.mivorio.dev315366.app310943" +
					".AudioCacheLoader.broadcast.ERROR");
			loaderFilter.addCategory(
					"android.intent.category.DEFAULT");
			loaderReceiver =
					new AudioCacheService_AudioCacheLoaderReceiver(this);
			if (loaderReceiver != null) {
				registerOwnReceiver(loaderReceiver, loaderFilter);
				loading = false;
				currentLoadFile = "";
			}
		}
	}

	// The receivers hear only this app's own broadcasts (Android 14 wants that said).
	private void registerOwnReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// The three-argument overload and the RECEIVER_NOT_EXPORTED flag exist from API level 33;
		// older versions fall back to the two-argument form.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	@Override
	public void onDestroy() {
		// Receivers are unregistered and currentSaveFile is reset before saveCache, so the final
		// save is not skipped as a duplicate. The save must also run before cache is nulled,
		// because saveCache does nothing without a cache. An empty cacheFileName skips the save.
		if (downloaderReceiver != null) {
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		if (saverReceiver != null) {
			unregisterReceiver(saverReceiver);
			saverReceiver = null;
			saving = false;
			currentSaveFile = "";
		}
		if (loaderReceiver != null) {
			unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loading = false;
			currentLoadFile = "";
		}
		saveCache(cacheFileName);
		if (cache != null) {
			// Detaches the ServiceCacheListener so the dropped map no longer calls back into this
			// service.
			cache.addListener(null);
		}
		cache = null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String action = intent.getAction();
		// Dispatches on the action string; any unmatched action is ignored and the service still
		// returns START_NOT_STICKY.
		if (action.equals("com.mivorio.dev315366.app310943" +
							".AudioCache.action.START")) {
			// starting the service is all that is needed
		} else if (action.equals("com.mivorio.dev315366.app310943" +
									".AudioCache.action.SAVE_CACHE")) {
			String f = intent.getStringExtra(
					"com.mivorio.dev315366.app310943.extra.FILENAME");
			// A missing or empty FILENAME extra falls back to the default cache file name, and
			// LOAD_CACHE below does the same.
			if (f == null || f.length() == 0) {
				f = "com.mivorio.dev315366.app310943_cache.dat";
			}
			saveCache(f);
		} else if (action.equals("com.mivorio.dev315366.app310943" +
									".AudioCache.action.LOAD_CACHE")) {
			String f = intent.getStringExtra(
					"com.mivorio.dev315366.app310943.extra.FILENAME");
			if (f == null || f.length() == 0) {
				f = "com.mivorio.dev315366.app310943_cache.dat";
			}
			loadCache(f);
		} else if (action.equals("com.mivorio.dev315366.app310943" +
									".AudioCache.action.SET_ITEM")) {
			//Set implemented by interface to the cache
		} else if (action.equals("com.mivorio.dev315366.app310943" +
									".AudioCache.action.DOWNLOAD")) {
			String fromUri = intent.getStringExtra(
					"com.mivorio.dev315366.app310943.extra.FROM_URI");
			// Both flags default to false when the extra is absent.
			boolean overwrite = intent.getBooleanExtra(
					"com.mivorio.dev315366.app310943.extra.OVERWRITE", false);
			boolean autoplay = intent.getBooleanExtra(
					"com.mivorio.dev315366.app310943.extra.AUTOPLAY", false);
			download(fromUri, overwrite, autoplay);
		} else if (action.equals("com.mivorio.dev315366.app310943" +
									".AudioCache.action.DELETE")) {
			String fromUri = intent.getStringExtra(
					"com.mivorio.dev315366.app310943.extra.FROM_URI");
			deleteItem(fromUri);
		}
		// If the system kills the service, it is not recreated just to resume this command.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind gets a new binder wrapping this service, which gives clients the direct
		// CacheStore calls.
		return new LocalBinder(this);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true asks the system to call onRebind when clients bind again later.
		return true;
	}

	/**
	 * For example, with cacheFileName "" a request for "b.dat" loads at once. With "a.dat"
	 * current, "b.dat" becomes pending and "a.dat" is saved. Asking for "a.dat" again only clears
	 * any pending switch.
	 */
	public final void switchCache(String fileName) {
		if (fileName == null || fileName.length() <= 0) {
			return;
		}

		if (cacheFileName == null || cacheFileName.length() == 0) {
			loadCache(fileName);
		} else if (!fileName.equals(cacheFileName)) {
			pendingFileName = fileName;
			saveCache(cacheFileName);
		} else {
			pendingFileName = "";
		}
	}

	/**
	 * A repeat request for the file in currentLoadFile is ignored until that field is reset. The
	 * flag and file name are set before startService so the loader's broadcasts find them.
	 */
	final void loadCache(String fileName) {
		if (fileName != null && fileName.length() > 0 &&
				cache != null) {
			if (!fileName.equals(currentLoadFile)) {
				Intent cacheLoaderIntent =
						new Intent(this, AudioCacheLoader.class);
				cacheLoaderIntent.putExtra(
						"com.mivorio.dev315366.app310943.extra.FILENAME",
						fileName);
				loading = true;
				currentLoadFile = fileName;
				this.startService(cacheLoaderIntent);
				// A pending switch to this file is now satisfied, so it is cleared.
				if (fileName.equals(pendingFileName)) {
					pendingFileName = "";
				}
			}
		}
	}

	/**
	 * The whole map travels as an intent extra, so AudioCacheMap must be Parcelable or
	 * Serializable for this putExtra overload to apply. A blank name or a destroyed cache makes
	 * this a no-op.
	 */
	private void saveCache(String fileName) {
		if (fileName != null && fileName.length() > 0 && cache != null) {
			if (!fileName.equals(currentSaveFile)) {
				Intent cacheSaverIntent =
						new Intent(this, AudioCacheSaver.class);
				cacheSaverIntent.putExtra(
						"com.mivorio.dev315366.app310943.extra.AUDIO_CACHE",
						(AudioCacheMap) cache);
				cacheSaverIntent.putExtra(
						"com.mivorio.dev315366.app310943.extra.FILENAME",
						fileName);
				// The state is recorded before the saver starts, so its completion broadcast can
				// be matched to this file.
				saving = true;
				currentSaveFile = fileName;
				this.startService(cacheSaverIntent);
			}
		}
	}

	/**
	 * Sets the cache state of a url.
	 */
	@Override
	public final void putItem(String url, CacheState status) {
		// These put methods silently drop writes after onDestroy.
		if (cache != null) {
			cache.putItem(url, status);
		}
	}

	@Override
	public final void putItemWithFlags(String url, int flags, CacheState status) {
		if (cache != null) {
			cache.putItemWithFlags(url, flags, status);
		}
	}

	/**
	 * Set or add a string object to the cache
	 */
	@Override
	public final void putString(String key, String val) {
		if (cache != null) {
			cache.putString(key, val);
		}
	}

	/**
	 * Set or add an int value to the cache
	 */
	@Override
	public final void putInt(String key, int val) {
		if (cache != null) {
			cache.putInt(key, val);
		}
	}

	/**
	 * Set or add a boolean object to the cache
	 */
	@Override
	public final void putBoolean(String key, boolean val) {
		if (cache != null) {
			cache.putBoolean(key, val);
		}
	}

	/**
	 * Returns the cache item for the key.
	 */
	@Override
	public final CacheItem getItem(String key) {
		CacheItem result;
		if (cache != null) {
			result = cache.getItem(key);
		} else {
			// After onDestroy, reads return CacheItem.empty(), NONE, "" or false instead of
			// failing.
			result = CacheItem.empty();
		}
		return result;
	}

	@Override
	public final boolean hasItem(String key) {
		boolean result = false;
		if (cache != null) {
			result = cache.hasItem(key);
		}
		return result;
	}

	/**
	 * Checks the cache for the url and returns the cache state
	 * for it.
	 */
	@Override
	public final CacheState getItemObject(String key) {
		CacheState result = CacheState.NONE;
		if (cache != null) {
			result = cache.getItemObject(key);
		}
		return result;
	}

	@Override
	public final String getString(String url) {
		String result = "";
		if (cache != null) {
			result = cache.getString(url);
		}
		return result;
	}

	@Override
	public final boolean containsKey(String key) {
		boolean result = false;
		if (cache != null) {
			result = cache.containsKey(key);
		}
		return result;
	}

	@Override
	public final String getCacheDirectory() {
		String result = "";
		if (cache != null) {
			result = cache.getCacheDirectory();
		}
		return result;
	}

	@Override
	public final String getFilePath(String fromUrl) {
		String result = "";
		if (cache != null) {
			result = cache.getFilePath(fromUrl);
		}
		return result;
	}

	@Override
	public final String getUrl(String path) {
		String result = "";
		if (cache != null) {
			result = cache.getUrl(path);
		}
		return result;
	}

	@Override
	public final void addListener(CacheListener listener) {
		// Only one listener is kept; a later call replaces the earlier one.
		this.listener = listener;
	}

	/**
	 * Each broadcast helper sends an implicit broadcast in the DEFAULT category. Success and
	 * cancel events carry FILENAME, while the error variants carry FILE instead.
	 */
	final void broadcastSaved(String filename) {
		Intent i = new Intent();
		i.setAction("com.mivorio.dev315366.app310943.AudioCache.broadcast.SAVED");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.mivorio.dev315366.app310943.extra.FILENAME", filename);
		sendBroadcast(i);
	}

	final void broadcastLoaded(String filename) {
		Intent i = new Intent();
		i.setAction("com.mivorio.dev315366.app310943.AudioCache.broadcast.LOADED");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.mivorio.dev315366.app310943.extra.FILENAME", filename);
		sendBroadcast(i);
	}

	final void broadcastCancelled(String filename) {
		Intent i = new Intent();
		i.setAction("com.mivorio.dev315366.app310943.AudioCache.broadcast.CANCELLED");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.mivorio.dev315366.app310943.extra.FILENAME", filename);
		sendBroadcast(i);
	}

	final void broadcastErrorFile(String filename) {
		Intent i = new Intent();
		i.setAction("com.mivorio.dev315366.app310943.AudioCache.broadcast.ERROR");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.mivorio.dev315366.app310943.extra.FILE", filename);
		sendBroadcast(i);
	}

	final void broadcastDownloading(String fromUri, String toPath) {
		Intent i = new Intent();
		i.setAction("com.mivorio.dev315366.app310943.AudioCache.broadcast.DOWNLOADING");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.mivorio.dev315366.app310943.extra.FROM_URI", fromUri);
		i.putExtra("com.mivorio.dev315366.app310943.extra.TO_PATH", toPath);
		sendBroadcast(i);
	}

	final void broadcastDownloaded(String fromUri, String toPath,
			boolean autoplay) {
		Intent i = new Intent();
		i.setAction("com.mivorio.dev315366.app310943.AudioCache.broadcast.DOWNLOADED");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.mivorio.dev315366.app310943.extra.FROM_URI", fromUri);
		i.putExtra("com.mivorio.dev315366.app310943.extra.TO_PATH",  toPath);
		i.putExtra("com.mivorio.dev315366.app310943.extra.AUTOPLAY", autoplay);
		sendBroadcast(i);
	}

	final void broadcastError() {
		Intent i = new Intent();
		i.setAction("com.mivorio.dev315366.app310943.AudioCache.broadcast.ERROR");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// FILE is sent as an empty string here, so receivers always find the extra present.
		i.putExtra("com.mivorio.dev315366.app310943.extra.FILE", "");
		sendBroadcast(i);
	}

	final void broadcastErrorMessage(String fromUri, String errorMessage) {
		Intent i = new Intent();
		i.setAction("com.mivorio.dev315366.app310943.AudioCache.broadcast.ERROR");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.mivorio.dev315366.app310943.extra.ERROR_MESSAGE", errorMessage);
		i.putExtra("com.mivorio.dev315366.app310943.extra.FILE", fromUri);
		sendBroadcast(i);
	}

	/**
	 * The state is sent as its enum name string, for example "READY", not as the enum itself.
	 */
	final void broadcastStatusChange(String url, CacheState status) {
		Intent i = new Intent();
		i.setAction("com.mivorio.dev315366.app310943.AudioCache.broadcast.STATUS_CHANGE");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.mivorio.dev315366.app310943.extra.STATUS", status.name());
		i.putExtra("com.mivorio.dev315366.app310943.extra.FILE", url);
		sendBroadcast(i);
	}

	final void broadcastDeleted(String fromUri, String toPath) {
		Intent i = new Intent();
		i.setAction("com.mivorio.dev315366.app310943.AudioCache.broadcast.DELETED");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.mivorio.dev315366.app310943.extra.FROM_URI", fromUri);
		i.putExtra("com.mivorio.dev315366.app310943.extra.TO_PATH",  toPath);
		sendBroadcast(i);
	}

	/**
	 * Download a file to the cache directory. The file download is done
	 * asynchronously. The result of the download is reported through
	 * broadcasts.
	 * 
	 * @param fromUrl
	 *            The source url to download.
	 * @param overwrite
	 *            If this is set to true, the file will be downloaded again even
	 *            if it is already cached.
	 * @return True if the file is already cached or its download was queued,
	 *         otherwise false.
	 */
	public final boolean download(String fromUrl, boolean overwrite, boolean autoPlay) {
		// Trace: a cached URL whose file still exists is marked READY, gets ALREADY_IN_CACHE, and
		// returns true with no download. If the map entry exists but the file is gone, the code
		// falls through and downloads it again. If external storage is not writable, nothing is
		// queued and the result stays false.
		boolean result = false;
		if (cache != null && fromUrl != null && fromUrl.length() > 0) {
			if (!overwrite && cache.containsKey(fromUrl)) {
				final String filePath = cache.getString(fromUrl);
				final File downloadedFile = new File(filePath);
				if (downloadedFile != null &&
						downloadedFile.exists()) {
					result = true;
					cache.putItem(fromUrl, CacheState.READY);
					final Intent intent = new Intent();
					intent.setAction(
							"com.mivorio.dev315366.app310943"
							+ ".AudioCache.broadcast.ALREADY_IN_CACHE");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra(
							"com.mivorio.dev315366.app310943" +
							".extra.FROM_URI", fromUrl);
					intent.putExtra(
							"com.mivorio.dev315366.app310943" +
							".extra.TO_PATH", filePath);
					intent.putExtra(
							"com.mivorio.dev315366.app310943" +
							".extra.AUTOPLAY", autoPlay);
					sendBroadcast(intent);
					return result;
				}
			}
			if (FileUtils.isExternalStorageWritable()) {
				result = true;
				// QUEUED is recorded before the downloader starts; cancelDownload treats this
				// state as not yet cancellable.
				cache.putItem(fromUrl, CacheState.QUEUED);
				final File cacheDirectory =
						new File(cache.getCacheDirectory());
				// Creates the cache directory if it is missing; the result of mkdirs is not
				// checked.
				cacheDirectory.mkdirs();
				final String filePath = cache.getFilePath(fromUrl);
				// The path is stored first, so TO_PATH below reads back the same value the cache
				// now holds.
				cache.putString(fromUrl, filePath);
				
				final Intent intent = new Intent(this, FileDownloader.class);
				intent.putExtra(
						"com.mivorio.dev315366.app310943" +
						".extra.FROM_URI", fromUrl);
				intent.putExtra(
						"com.mivorio.dev315366.app310943" +
						".extra.TO_PATH",
						cache.getString(fromUrl));
				intent.putExtra(
						"com.mivorio.dev315366.app310943" +
						".extra.ACCEPT_HEADER", "audio/*");
				intent.putExtra(
						"com.mivorio.dev315366.app310943" +
						".extra.AUTOPLAY", autoPlay);
				// The caller's overwrite only decides whether the cache check above is skipped;
				// the downloader always receives false here.
				intent.putExtra(
						"com.mivorio.dev315366.app310943" +
						".extra.OVERWRITE", false);
				ArrayList<String> unacceptableMimeTypes =
						new ArrayList<String>();
				// A response of type text/html, such as an error page, is refused in place of
				// audio.
				unacceptableMimeTypes.add("text/html");
				intent.putStringArrayListExtra(
						"com.mivorio.dev315366.app310943" +
						".extra.UNACCEPTABLE_MIME_TYPES",
						unacceptableMimeTypes);
				this.startService(intent);
			}
		}
		return result;
	}

	/**
	 * Cancel an active download. This only asks the downloader to stop the file
	 * download. If a download is queued for the url or there is no active
	 * download this has no effect.
	 * 
	 * @param url
	 *            The source url.
	 */
	public final void cancelDownload(String url) {
		if (cache != null && url != null && url.length() > 0) {
			final CacheState status = cache.getItemObject(url);
			// Only a DOWNLOADING state sends the cancel; any other state, including QUEUED, does
			// nothing.
			if (status != CacheState.QUEUED &&
					status == CacheState.DOWNLOADING) {
				// cancel current download
				Intent cancelDownloadIntent =
						new Intent(
								"com.mivorio.dev315366.app310943" +
								".FileDownloader.action.CANCEL")
						.setClass(this, FileDownloader.class);
				cancelDownloadIntent.putExtra(
						"com.mivorio.dev315366.app310943" +
						".extra.FROM_URI", url);
				// The cancel request reaches FileDownloader as a start command with its CANCEL
				// action and the URL.
				startService(cancelDownloadIntent);
			}
		}
	}

	/**
	 * Deletes a downloaded file.
	 * 
	 * @param fromUrl
	 *            The url of the file to delete.
	 */
	public final boolean deleteItem(final String fromUrl) {
		// Returns true as soon as storage is writable and the URL is in the cache, before any file
		// is removed. An empty stored path still returns true but deletes nothing.
		boolean result = false;
		if (cache != null && fromUrl != null && fromUrl.length() > 0) {
			if (FileUtils.isExternalStorageWritable() &&
					cache.containsKey(fromUrl)) {
				result = true;
				String filePath = cache.getString(fromUrl);
				if (filePath != null && filePath.length() > 0) {
					File file = new File(filePath);
					if (file.exists()) {
						// An existing file is deleted by CacheFileTask; CacheFileCallback holds
						// the URL and path needed to update the cache afterwards.
						new CacheFileTask(
								new CacheFileCallback(
										this, fromUrl, filePath)).execute(filePath);
					} else {
						// A file already missing from disk goes straight to the success callback,
						// so the cache entry is still cleaned up.
						new CacheFileCallback(this, fromUrl, filePath).onDeleted(true);
					}
				}
			}
		}
		return result;
	}

}
