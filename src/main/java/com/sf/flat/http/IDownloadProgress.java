package com.sf.flat.http;

/**
 * Told by a content handler each time more of the content has been stored.
 */
public interface IDownloadProgress {
    /**
     * HttpContentFileHandler calls this only when the total length is known and above zero.
     */
    void updateSize();
}
