/*
 * Keeps a map from remote audio URIs to local cached files, and drives three helper services (a
 * file downloader, a cache saver and a cache loader) by starting them with intents and listening
 * for their result broadcasts. The service implements the cache store interface itself by
 * forwarding each call to the map in `cache`, and falls back to empty defaults once onDestroy has
 * nulled it. Saving and loading each track one job by file name in savingFileName and
 * loadingFileName, and the receivers act only on results naming that file. Switching cache files
 * goes save-then-load: loadCacheWhenReady records pendingFileName, saves the current file, and the
 * saver receiver starts the pending load when that save ends. Most downloader, saver and loader
 * results are re-broadcast under this service's own action names.
 */
package com.soltadex.fanskorean;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Clients either bind, getting a ServiceBinder, or send actions through onStartCommand; both paths
 * end in the same public methods below.
 */
public class AudioCacheService extends Service implements AudioCacheStore {
    private FileDownloaderReceiver downloaderReceiver;
    /**
     * Replaced wholesale when a cache file finishes loading and set to null in onDestroy, which is
     * why every forwarding method checks it first.
     */
    AudioCacheStore cache = new AudioCacheMap();
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    private final Handler handler = new Handler();
    /**
     * Set by saveCache and cleared when the saver receiver sees a result for savingFileName;
     * savingFileName also stops a second save of the same name while one is running.
     */
    boolean saving;
    String savingFileName;
    /**
     * Same pairing for the loader: set by loadCache, cleared by the loader receiver on a matching
     * LOADED, CANCELLED or ERROR.
     */
    boolean loading;
    String loadingFileName;
    /**
     * Name of the file the current map was loaded from; it stays empty until the first LOADED, so
     * loadCacheWhenReady loads directly and onDestroy's save is skipped.
     */
    String cacheFileName = "";
    /**
     * File to load once the running save finishes; empty means nothing is waiting.
     */
    String pendingFileName = "";
    CacheListener listener;


    @Override
    public void onCreate() {
        // A null map or the shared AudioCacheMap.EMPTY instance is swapped for a fresh map, so the
        // listener below is never attached to the shared one.
        if (cache == null || cache == AudioCacheMap.EMPTY) {
            cache = new AudioCacheMap();
        }
        cache.setListener(new ServiceCacheListener(this));
        // Gives NetworkChecker its static context before download or deleteCachedFile can call
        // NetworkChecker.isAvailable.
        NetworkChecker.context = getApplicationContext();
        // Each receiver is created and registered only while its field is null, so a receiver is
        // never registered twice; onDestroy nulls the fields again after unregistering.
        if (downloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.soltadex.fanskorean.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.soltadex.fanskorean.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.soltadex.fanskorean.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.soltadex.fanskorean.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver(this);
            if (downloaderReceiver != null) registerAppReceiver(downloaderReceiver, filter);
        }
        if (saverReceiver == null) {
            IntentFilter filter = new IntentFilter("com.soltadex.fanskorean.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.soltadex.fanskorean.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.soltadex.fanskorean.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver(this);
            if (saverReceiver != null) {
                registerAppReceiver(saverReceiver, filter);
                // A newly registered saver receiver starts with no save in flight, so the first
                // saveCache call is not blocked by a leftover name.
                saving = false;
                savingFileName = "";
            }
        }
        if (loaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.soltadex.fanskorean.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.soltadex.fanskorean.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.soltadex.fanskorean.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver(this);
            if (loaderReceiver != null) {
                registerAppReceiver(loaderReceiver, filter);
                loading = false;
                loadingFileName = "";
            }
        }
    }

    /**
     * From API 33 (TIRAMISU) on, RECEIVER_NOT_EXPORTED keeps broadcasts from other apps away from
     * these receivers; older versions lack the flag and use the two-argument form.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        // Receivers are unregistered before cache is nulled, so their handlers, which use
        // service.cache without a null check, no longer run once the map is gone.
        if (downloaderReceiver != null) {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;
            saving = false;
            savingFileName = "";
        }
        if (loaderReceiver != null) {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loading = false;
            loadingFileName = "";
        }
        // Must run before cache is set to null, because saveCache returns early on a null map.
        // savingFileName was just reset, so this save starts even if one for the same file was
        // running; its result is not handled here because the saver receiver is already
        // unregistered.
        saveCache(cacheFileName);
        if (cache != null) {
            // The listener is detached before the reference is dropped; afterwards every store
            // method answers with its empty default.
            cache.setListener(null);
        }
        cache = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind, not onBind, when clients bind again.
        return true;
    }

    /**
     * START and SET_ITEM are accepted but do nothing. SAVE_CACHE and LOAD_CACHE fall back to
     * "com.soltadex.fanskorean_cache.dat" when the file name is missing or empty.
     * START_NOT_STICKY keeps the system from restarting the service with these intents after it is
     * killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        // Actions are matched one by one; an unknown action is ignored and still returns
        // START_NOT_STICKY.
        if (action.equals("com.soltadex.fanskorean.AudioCache.action.START")) {
            // nothing to do
        } else if (action.equals("com.soltadex.fanskorean.AudioCache.action.SAVE_CACHE")) {
            String fileName = intent.getStringExtra("com.soltadex.fanskorean.extra.FILENAME");
            saveCache(fileName == null || fileName.length() == 0 ? "com.soltadex.fanskorean_cache.dat" : fileName);
        } else if (action.equals("com.soltadex.fanskorean.AudioCache.action.LOAD_CACHE")) {
            String fileName = intent.getStringExtra("com.soltadex.fanskorean.extra.FILENAME");
            loadCache(fileName == null || fileName.length() == 0 ? "com.soltadex.fanskorean_cache.dat" : fileName);
        } else if (action.equals("com.soltadex.fanskorean.AudioCache.action.SET_ITEM")) {
            // nothing to do
        } else if (action.equals("com.soltadex.fanskorean.AudioCache.action.DOWNLOAD")) {
            String fromUri = intent.getStringExtra("com.soltadex.fanskorean.extra.FROM_URI");
            boolean overwrite = intent.getBooleanExtra("com.soltadex.fanskorean.extra.OVERWRITE", false);
            boolean autoplay = intent.getBooleanExtra("com.soltadex.fanskorean.extra.AUTOPLAY", false);
            // The boolean result is dropped, so a started caller learns the outcome only from
            // broadcasts, and a false return sends none.
            download(fromUri, overwrite, autoplay);
        } else if (action.equals("com.soltadex.fanskorean.AudioCache.action.DELETE")) {
            String fromUri = intent.getStringExtra("com.soltadex.fanskorean.extra.FROM_URI");
            deleteCachedFile(fromUri);
        }
        return START_NOT_STICKY;
    }


    @Override
    public final void setListener(CacheListener l) {
        listener = l;
    }

    /**
     * Skips a null or empty name, a destroyed service, and a name already being saved. A save for
     * a different name overwrites savingFileName, so after saveCache("a") then saveCache("b") a
     * SAVED result for "a" is ignored by the receiver.
     */
    private void saveCache(String fileName) {
        if (fileName == null || fileName.length() <= 0 || cache == null || fileName.equals(savingFileName)) return;
        Intent intent = new Intent(this, AudioCacheSaver.class);
        // The whole current map travels to the saver as an extra, so cache must hold an
        // AudioCacheMap at this point.
        intent.putExtra("com.soltadex.fanskorean.extra.AUDIO_CACHE", (AudioCacheMap) cache);
        intent.putExtra("com.soltadex.fanskorean.extra.FILENAME", fileName);
        // The in-flight state is recorded before the saver starts, so a result can never arrive
        // ahead of it.
        saving = true;
        savingFileName = fileName;
        startService(intent);
    }


    void loadCache(String fileName) {
        // Uses the same guards as saveCache; a non-null map is required even though a successful
        // load replaces it.
        if (fileName == null || fileName.length() <= 0 || cache == null || fileName.equals(loadingFileName)) return;
        Intent intent = new Intent(this, AudioCacheLoader.class);
        intent.putExtra("com.soltadex.fanskorean.extra.FILENAME", fileName);
        loading = true;
        loadingFileName = fileName;
        startService(intent);
        // the requested file is being loaded now, so it is no longer pending
        if (fileName.equals(pendingFileName)) pendingFileName = "";
    }

    /**
     * Three cases. With no file loaded yet, the file loads at once. With "a.dat" loaded and
     * "b.dat" requested, pendingFileName becomes "b.dat" and "a.dat" is saved; whichever SAVED,
     * CANCELLED or ERROR result the saver sends for "a.dat" then starts loadCache("b.dat").
     * Requesting the loaded file clears any pending load.
     */
    public final void loadCacheWhenReady(String fileName) {
        if (fileName == null || fileName.length() <= 0) return;
        if (cacheFileName == null || cacheFileName.length() == 0) loadCache(fileName);
        else if (!fileName.equals(cacheFileName)) {
            pendingFileName = fileName;
            // If a save of cacheFileName is already running, this call returns early, but the
            // pending name is still set and that running save's result triggers the load.
            saveCache(cacheFileName);
        }
        else pendingFileName = "";
    }

    /**
     * Returns false for a destroyed service, an empty URI or no network. Returns true when the
     * clip is already on disk, with an ALREADY_IN_CACHE broadcast sent at once, or when a download
     * has been started.
     */
    public final boolean download(String fromUri, boolean overwrite, boolean autoplay) {
        if (cache == null || fromUri == null || fromUri.length() <= 0) {
            return false;
        }
        // A cache hit needs both the cached flag and an existing file; a flagged entry whose file
        // is gone falls through to a fresh download.
        if (!overwrite && cache.isCached(fromUri)) {
            String toPath = cache.getFilePath(fromUri);
            if (new File(toPath).exists()) {
                cache.setStatus(fromUri, CacheStatus.READY);
                Intent intent = new Intent();
                intent.setAction("com.soltadex.fanskorean.AudioCache.broadcast.ALREADY_IN_CACHE");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("com.soltadex.fanskorean.extra.FROM_URI", fromUri);
                intent.putExtra("com.soltadex.fanskorean.extra.TO_PATH", toPath);
                intent.putExtra("com.soltadex.fanskorean.extra.AUTOPLAY", autoplay);
                sendBroadcast(intent);
                return true;
            }
        }
        // The network is checked only after the cache lookup, so clips already on disk are still
        // reported while offline.
        if (!NetworkChecker.isAvailable()) return false;
        // The entry stays QUEUED until the downloader's DOWNLOADING broadcast moves it on.
        cache.setStatus(fromUri, CacheStatus.QUEUED);
        (new File(cache.getCacheDirectory())).mkdirs();
        // A new path is generated on every download and overwrites the stored one; the extra below
        // reads it back from the map.
        String toPath = cache.createFilePath(fromUri);
        cache.setFilePath(fromUri, toPath);
        Intent intent = new Intent(this, FileDownloader.class);
        intent.putExtra("com.soltadex.fanskorean.extra.FROM_URI", fromUri);
        intent.putExtra("com.soltadex.fanskorean.extra.TO_PATH", cache.getFilePath(fromUri));
        intent.putExtra("com.soltadex.fanskorean.extra.ACCEPT_HEADER", "audio/*");
        intent.putExtra("com.soltadex.fanskorean.extra.AUTOPLAY", autoplay);
        // The caller's overwrite flag only decides whether the cache check above is skipped; the
        // downloader always receives false here.
        intent.putExtra("com.soltadex.fanskorean.extra.OVERWRITE", false);
        ArrayList<String> unacceptableMimeTypes = new ArrayList<String>();
        unacceptableMimeTypes.add("text/html");
        intent.putStringArrayListExtra("com.soltadex.fanskorean.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);
        startService(intent);
        return true;
    }

    /**
     * Only a DOWNLOADING entry gets a CANCEL request; QUEUED and every other status are left as
     * they are. The status becomes CANCELLED only when the downloader's CANCELLED broadcast
     * reaches the receiver.
     */
    public final void cancelDownload(String fromUri) {
        if (cache == null || fromUri == null || fromUri.length() <= 0) return;
        CacheStatus status = cache.getStatus(fromUri);
        if (status == CacheStatus.QUEUED) {
            // queued downloads are left as they are
        } else if (status == CacheStatus.DOWNLOADING) {
            // Sent to the FileDownloader component with the CANCEL action so it can match the
            // request by FROM_URI.
            Intent intent = new Intent("com.soltadex.fanskorean.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
            intent.putExtra("com.soltadex.fanskorean.extra.FROM_URI", fromUri);
            startService(intent);
        }
    }

    public final boolean deleteCachedFile(String fromUri) {
        // Returns false for a destroyed service, an empty URI, no network, or an entry not marked
        // cached; otherwise true, even when the stored path is empty and nothing changes.
        if (cache == null || fromUri == null || fromUri.length() <= 0 || !NetworkChecker.isAvailable() || !cache.isCached(fromUri)) return false;
        String toPath = cache.getFilePath(fromUri);
        if (toPath != null && toPath.length() > 0) {
            if ((new File(toPath)).exists()) {
                // The file is deleted by a background FileDeleteTask; the callback carries the
                // service, URI and path for when it finishes.
                FileDeleteCallback callback = new FileDeleteCallback(this, fromUri, toPath);
                FileDeleteTask fileDeleteTask = new FileDeleteTask(callback);
                fileDeleteTask.execute(new String[]{toPath});
            } else {
                // The file is already gone, so the entry is marked uncached and READY right away,
                // without any broadcast.
                cache.setCached(fromUri, false);
                cache.setStatus(fromUri, CacheStatus.READY);
            }
        }
        return true;
    }

    /**
     * From here on, the store methods forward to the current map. Once onDestroy has nulled it,
     * they return an empty item, an empty string, false or NONE, or do nothing.
     */
    @Override
    public final CacheItem getItem(String uri) {
        return cache != null ? cache.getItem(uri) : CacheItem.empty();
    }

    /**
     * Gets the directory where cached files are saved to
     *
     * @return Fully qualified path to the cache directory.
     */
    @Override
    public final String getCacheDirectory() {
        return cache != null ? cache.getCacheDirectory() : "";
    }


    @Override
    public final boolean contains(String fromUri) {
        return cache != null ? cache.contains(fromUri) : false;
    }

    /**
     * Checks if an audio clip identified by the given remote URI is cached or not.
     *
     * @param fromUri The remote URI of the audio clip to check if is in cache or not.
     * @return True if the audio clip is in cache. False if not.
     */
    @Override
    public final boolean isCached(String fromUri) {
        return cache != null ? cache.isCached(fromUri) : false;
    }

    @Override
    public final void setProgress(String fromUri, int progress) {
        if (cache != null) cache.setProgress(fromUri, progress);
    }

    @Override
    public final CacheStatus getStatus(String fromUri) {
        return cache != null ? cache.getStatus(fromUri) : CacheStatus.NONE;
    }

    @Override
    public final void setStatus(String fromUri, CacheStatus status) {
        if (cache != null) cache.setStatus(fromUri, status);
    }

    @Override
    public final void setStatus(String fromUri, int progress, CacheStatus status) {
        if (cache != null) cache.setStatus(fromUri, progress, status);
    }

    @Override
    public final String getFilePath(String fromUri) {
        return cache != null ? cache.getFilePath(fromUri) : "";
    }

    @Override
    public final void setFilePath(String fromUri, String toUri) {
        if (cache != null) cache.setFilePath(fromUri, toUri);
    }

    @Override
    public final String getTempPath(String fromUri) {
        return cache != null ? cache.getTempPath(fromUri) : "";
    }

    @Override
    public final String createFilePath(String fromUri) {
        return cache != null ? cache.createFilePath(fromUri) : "";
    }

    @Override
    public final void setCached(String fromUri, boolean value) {
        if (cache != null) cache.setCached(fromUri, value);
    }

    @Override
    public final void setResumePosition(String fromUri, int position) {
        if (cache != null) cache.setResumePosition(fromUri, position);
    }

    /**
     * Result broadcasts are implicit intents with CATEGORY_DEFAULT, so they reach any receiver
     * whose filter lists the action and that category.
     */
    final void broadcastSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.soltadex.fanskorean.AudioCache.broadcast.SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.soltadex.fanskorean.extra.FILENAME", fileName);
        sendBroadcast(intent);
    }

    final void broadcastCancelled(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.soltadex.fanskorean.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.soltadex.fanskorean.extra.FILENAME", fileName);
        sendBroadcast(intent);
    }

    /**
     * Error broadcasts carry the file under the FILE key rather than FILENAME.
     */
    final void broadcastFileError(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.soltadex.fanskorean.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.soltadex.fanskorean.extra.FILE", fileName);
        sendBroadcast(intent);
    }

    final void broadcastErrorMessage(String fileName, String errorMessage) {
        Intent intent = new Intent();
        intent.setAction("com.soltadex.fanskorean.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.soltadex.fanskorean.extra.ERROR_MESSAGE", errorMessage);
        intent.putExtra("com.soltadex.fanskorean.extra.FILE", fileName);
        sendBroadcast(intent);
    }

    /**
     * An empty FILE marks an error that is tied to no particular file.
     */
    final void broadcastError() {
        Intent intent = new Intent();
        intent.setAction("com.soltadex.fanskorean.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.soltadex.fanskorean.extra.FILE", "");
        sendBroadcast(intent);
    }

    final void broadcastDeleted(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.soltadex.fanskorean.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.soltadex.fanskorean.extra.FROM_URI", fromUri);
        intent.putExtra("com.soltadex.fanskorean.extra.TO_PATH", toPath);
        sendBroadcast(intent);
    }

    final void broadcastLoaded(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.soltadex.fanskorean.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.soltadex.fanskorean.extra.FILENAME", fileName);
        sendBroadcast(intent);
    }

    final void broadcastDownloaded(String fromUri, String toPath, boolean autoplay) {
        Intent intent = new Intent();
        intent.setAction("com.soltadex.fanskorean.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.soltadex.fanskorean.extra.FROM_URI", fromUri);
        intent.putExtra("com.soltadex.fanskorean.extra.TO_PATH", toPath);
        intent.putExtra("com.soltadex.fanskorean.extra.AUTOPLAY", autoplay);
        sendBroadcast(intent);
    }

    final void broadcastDownloading(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.soltadex.fanskorean.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.soltadex.fanskorean.extra.FROM_URI", fromUri);
        intent.putExtra("com.soltadex.fanskorean.extra.TO_PATH", toPath);
        sendBroadcast(intent);
    }

    /**
     * The status is sent as the enum constant's name string.
     */
    final void broadcastStatusChange(String fileName, CacheStatus status) {
        Intent intent = new Intent();
        intent.setAction("com.soltadex.fanskorean.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.soltadex.fanskorean.extra.STATUS", status.name());
        intent.putExtra("com.soltadex.fanskorean.extra.FILE", fileName);
        sendBroadcast(intent);
    }


    /**
     * Turns downloader results into cache status changes and broadcasts of this service. Results
     * for URIs missing from the current map are dropped, for example after a load has replaced the
     * map.
     */
    public static class FileDownloaderReceiver extends BroadcastReceiver {
        final AudioCacheService service;

        public FileDownloaderReceiver(AudioCacheService service) {
            super();
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if ("com.soltadex.fanskorean.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String fromUri = intent.getStringExtra("com.soltadex.fanskorean.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && service.cache.contains(fromUri)) {
                    String toPath = intent.getStringExtra("com.soltadex.fanskorean.extra.TO_PATH");
                    // The entry leaves QUEUED only here, when the downloader reports that it has
                    // started.
                    service.cache.setStatus(fromUri, CacheStatus.DOWNLOADING);
                    service.broadcastDownloading(fromUri, toPath);
                }
            }

            if ("com.soltadex.fanskorean.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String fromUri = intent.getStringExtra("com.soltadex.fanskorean.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && service.cache.contains(fromUri)) {
                    String toPath = intent.getStringExtra("com.soltadex.fanskorean.extra.TO_PATH");
                    // The entry is marked cached before the DOWNLOADED broadcast goes out, so a
                    // listener that reacts to it sees isCached true.
                    service.cache.setCached(fromUri, true);
                    service.cache.setStatus(fromUri, CacheStatus.DOWNLOADED);
                    boolean autoplay = intent.getBooleanExtra("com.soltadex.fanskorean.extra.AUTOPLAY", false);
                    service.broadcastDownloaded(fromUri, toPath, autoplay);
                }
            }
            else if ("com.soltadex.fanskorean.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra("com.soltadex.fanskorean.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && service.cache.contains(fromUri)) {
                    // A cancelled download only changes the status; no broadcast follows.
                    service.cache.setStatus(fromUri, CacheStatus.CANCELLED);
                }
            }
            else if ("com.soltadex.fanskorean.FileDownloader.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.soltadex.fanskorean.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && service.cache.contains(fromUri)) {
                    service.cache.setStatus(fromUri, CacheStatus.ERROR);
                    String errorMessage = intent.getStringExtra("com.soltadex.fanskorean.extra.ERROR_MESSAGE");
					// A non-empty message goes out through broadcastFileError under the FILE key;
					// otherwise the plain error with an empty FILE is sent.
					if(errorMessage != null && errorMessage.length() > 0) {
						service.broadcastFileError(errorMessage);
					} else {
						service.broadcastError();
					}
					
                }
            }

        }
    }

    /**
     * Acts only on results for the file in savingFileName, so results of an older, superseded save
     * are dropped. SAVED, CANCELLED and ERROR each clear the save state and then start any pending
     * load, so a cache switch goes ahead even when the save fails.
     */
    public static class AudioCacheSaverReceiver extends BroadcastReceiver {
        final AudioCacheService service;

        public AudioCacheSaverReceiver(AudioCacheService service) {
            super();
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if ("com.soltadex.fanskorean.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String fileName = intent.getStringExtra("com.soltadex.fanskorean.extra.FILENAME");
                if (fileName != null && fileName.equals(service.savingFileName)) {
                    service.broadcastSaved(fileName);
                    service.saving = false;
                    service.savingFileName = "";
                    if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
                        // For a pending "b.dat" this starts the loader for "b.dat"; loadCache
                        // itself also clears pendingFileName when the names match.
                        service.loadCache(service.pendingFileName);
                        service.pendingFileName = "";
                    }
                }
            } else if ("com.soltadex.fanskorean.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String fileName = intent.getStringExtra("com.soltadex.fanskorean.extra.FILENAME");
                if (fileName != null && fileName.equals(service.savingFileName)) {
                    service.broadcastCancelled(fileName);
                    service.saving = false;
                    service.savingFileName = "";
                    if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
                        service.loadCache(service.pendingFileName);
                        service.pendingFileName = "";
                    }
                }
            } else if ("com.soltadex.fanskorean.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String fileName = intent.getStringExtra("com.soltadex.fanskorean.extra.FILENAME");
                if (fileName != null && fileName.equals(service.savingFileName)) {
                    // The error broadcast here carries an empty FILE, not the name of the file
                    // that failed to save.
                    service.broadcastError();
                    service.saving = false;
                    service.savingFileName = "";
                    if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
                        service.loadCache(service.pendingFileName);
                        service.pendingFileName = "";
                    }
                }
            }

        }
    }

    /**
     * Acts only on results for the file in loadingFileName. Only LOADED changes the map; CANCELLED
     * and ERROR keep the current map and cacheFileName and just clear the load state.
     */
    public static class AudioCacheLoaderReceiver extends BroadcastReceiver {
        final AudioCacheService service;

        public AudioCacheLoaderReceiver(AudioCacheService service) {
            super();
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.soltadex.fanskorean.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String fileName = intent.getStringExtra("com.soltadex.fanskorean.extra.FILENAME");
                if (fileName != null && fileName.equals(service.loadingFileName)) {
                    // The loaded file becomes the one that later switches and onDestroy save back
                    // to.
                    service.cacheFileName = fileName;
                    // The map parcelled back by the loader replaces the current one, so later
                    // store calls and downloader results act on the loaded entries.
                    service.cache = (AudioCacheMap) intent.getParcelableExtra("com.soltadex.fanskorean.extra.AUDIO_CACHE");
                    if (fileName.equals(service.pendingFileName)) {
                        service.pendingFileName = "";
                    }
                    // The replacement map gets its own listener; the one attached in onCreate
                    // stays on the old map object.
                    service.cache.setListener(new LoaderCacheListener(this));
                    service.broadcastLoaded(fileName);
                    service.loading = false;
                    service.loadingFileName = "";
                }
            } else if ("com.soltadex.fanskorean.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String fileName = intent.getStringExtra("com.soltadex.fanskorean.extra.FILENAME");
                if (fileName != null && fileName.equals(service.loadingFileName)) {
                    service.broadcastCancelled(fileName);
                    service.loading = false;
                    service.loadingFileName = "";
                }
            } else if ("com.soltadex.fanskorean.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String fileName = intent.getStringExtra("com.soltadex.fanskorean.extra.FILENAME");
                if (fileName != null && fileName.equals(service.loadingFileName)) {
                    service.broadcastError();
                    service.loading = false;
                    service.loadingFileName = "";
                }
            }
        }
    }
}
