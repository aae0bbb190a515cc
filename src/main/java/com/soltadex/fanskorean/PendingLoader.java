package com.soltadex.fanskorean;

/**
 * The type of the activity's pendingLoader field, which nothing reads or writes.
 */
public class PendingLoader {
}
