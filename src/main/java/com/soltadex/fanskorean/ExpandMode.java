/*
 * Single-value enum that PlaylistBuilder.build checks before it lists the asset folder.
 */
package com.soltadex.fanskorean;

/**
 * How PlaylistBuilder finds the tracks: AUTOMATIC takes every file in the asset folder.
 */
public enum ExpandMode {
    AUTOMATIC
}
