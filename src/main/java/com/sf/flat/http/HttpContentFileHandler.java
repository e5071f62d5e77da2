package com.sf.flat.http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the response body to a file, made anew on each attempt, and tells progress after each
 * chunk when the length is known.
 */
public class HttpContentFileHandler extends HttpContentOutputStreamHandler {

    private final File file;
    private final IDownloadProgress progress;

    public HttpContentFileHandler(File file, IDownloadProgress progress) {
        // There is no stream until openOutput. closeStream is true, so each file stream is closed
        // after the body.
        super(null, true);
        this.file = file;
        this.progress = progress;
    }

    @Override
    protected OutputStream openOutput() throws IOException {
        File parent = file.getParentFile();
        // The folders are made first, so a destination like files/apk works on the first download.
        if (parent != null) parent.mkdirs();
        // A new stream truncates the file, so a retry starts the file over instead of appending.
        return new FileOutputStream(file);
    }

    @Override
    protected void onContentRead() {
        // the percentage needs a known, non-zero length
        if (totalSize > 0 && progress != null) progress.updateSize();
    }
}
