/*
 * A listener for one download, called with an int progress and then a success or failure end.
 */
package com.galmera.gameplus.network.sdp;

public interface IDownloadProgress {
    void downloadProgress(int progress);

    void downloadSuccess();

    void downloadFailure();
}
