/*
 * Matches AsyncTask's cancel signature, so AsyncTask subclasses satisfy it without extra code.
 */
package com.soltadex.fanskorean;

/**
 * A running track-info load, as Audio116780 holds it to cancel it.
 */
public interface TrackInfoTask {
    boolean cancel(boolean mayInterruptIfRunning);
}
