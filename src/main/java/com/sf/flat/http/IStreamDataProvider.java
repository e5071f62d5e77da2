package com.sf.flat.http;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A request body written on demand (@DATA); a negative length sends no Content-Length.
 */
public interface IStreamDataProvider {
    /**
     * The length is asked first, so the header can be set before the body is written.
     */
    long provideDataLengthToStream();

    void provideDataToStream(OutputStream os) throws IOException;
}
