/*
 * The states of a download task; Finished, Error, Stopped and Canceled end it.
 */
package com.sf.flat.http;

public enum DownloadTaskStatus {
    Stopped, Started, Progressing, Finished, Error, Canceled
}
