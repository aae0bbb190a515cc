package com.soltadex.fanskorean;

// SKELETON
public class PendingLoader {
}
