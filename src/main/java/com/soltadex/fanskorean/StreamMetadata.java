/*
 * Holds one status-page snapshot as immutable fields. parse turns the page text into an instance,
 * and every failure maps to the single shared EMPTY object. Because of that, callers can test for
 * failure by identity with empty() instead of by comparing values.
 */
package com.soltadex.fanskorean;

/**
 * The values on a SHOUTcast-style server's /7.html status page: "currentListeners,status,
 * peakListeners,maxListeners,uniqueListeners,bitrate,songTitle". The shared empty() instance
 * stands for a missing or unreadable page.
 */
public class StreamMetadata {
    /**
     * One shared instance, so StreamMetadataCallback's == check against empty() recognises every
     * failed load.
     */
    private static final StreamMetadata EMPTY = new StreamMetadata(0, 0, 0, 0, 0, 0, "");
    private final int currentListeners;
    private final int status;
    private final int peakListeners;
    private final int maxListeners;
    private final int uniqueListeners;
    private final int bitrate;
    private final String songTitle;

    StreamMetadata(int currentListeners, int status, int peakListeners, int maxListeners,
                   int uniqueListeners, int bitrate, String songTitle) {
        this.currentListeners = currentListeners;
        this.status = status;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        this.songTitle = songTitle;
    }

    public static StreamMetadata empty() {
        return EMPTY;
    }

    /**
     * Reads a status page. The page's HTML tags are dropped, and the song title keeps any commas
     * it contains. A page without six numbers and a title gives empty().
     */
    static StreamMetadata parse(String page) {
        // The tags are stripped and the page is trimmed before splitting. The limit of 7 stops
        // splitting after the sixth comma. For example, "<body>12,1,40,100,9,128,Artist - Song,
        // Live</body>" gives six numbers and the title "Artist - Song, Live".
        String[] values = page.replaceAll("<[^>]*>", "").trim().split(",", 7);
        // Fewer than six commas leaves fewer than seven parts, which counts as unreadable.
        if (values.length < 7) {
            return EMPTY;
        }
        try {
            // Each number is trimmed, but the title is not, so a space after the sixth comma stays
            // at the start of songTitle. A non-integer or blank number field, such as
            // "12,x,40,100,9,128,Song", throws and falls through to EMPTY.
            return new StreamMetadata(Integer.parseInt(values[0].trim()), Integer.parseInt(values[1].trim()),
                    Integer.parseInt(values[2].trim()), Integer.parseInt(values[3].trim()),
                    Integer.parseInt(values[4].trim()), Integer.parseInt(values[5].trim()), values[6]);
        } catch (NumberFormatException e) {
            return EMPTY;
        }
    }

    public String getSongTitle() {
        return songTitle;
    }

    public int getStatus() {
        return status;
    }

    public int getCurrentListeners() {
        return currentListeners;
    }

    public int getUniqueListeners() {
        return uniqueListeners;
    }

    public int getPeakListeners() {
        return peakListeners;
    }

    public int getMaxListeners() {
        return maxListeners;
    }

    public int getBitrate() {
        return bitrate;
    }
}
