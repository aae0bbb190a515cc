/*
 * Status values of the playlist manager's load, expand and save steps, with their outcomes.
 */
package com.soltadex.fanskorean;

/**
 * Last state of Audio116780_PlaylistManager; its name() travels in the ERROR broadcast's STATUS extra.
 */
public enum PlaylistStatus {
    NONE, LOADING, LOADED, NOT_LOADED, EXPANDING, EXPANDED, ERROR_EXPANDING, SAVING, SAVED, ERROR_SAVING
}
