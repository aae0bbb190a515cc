/*
 * Carries a cache URI and its file path from the start of a delete to its end, then updates the
 * service's entry and broadcasts the outcome.
 */
package com.soltadex.fanskorean;

/**
 * Applies the end of a FileDeleteTask to the cache: a deleted file leaves its entry not cached
 * and READY and is reported as DELETED; a file that could not be deleted is reported as ERROR.
 */
public class FileDeleteCallback {
    private final AudioCacheService service;
    private final String fromUri;
    private final String toPath;

    public FileDeleteCallback(AudioCacheService service, String fromUri, String toPath) {
        this.service = service;
        this.fromUri = fromUri;
        this.toPath = toPath;
    }

    /**
     * Called on the main thread from FileDeleteTask.onPostExecute with the result of File.delete.
     */
    void onDeleted(boolean deleted) {
        if (deleted) {
            service.setCached(fromUri, false);
            service.setStatus(fromUri, CacheStatus.READY);
            service.broadcastDeleted(fromUri, toPath);
        } else {
            service.broadcastFileError(toPath);
        }
    }
}
