// 替身：FileDownloader 库（仓库里没有）的监听
package org.wlf.filedownloader.listener;

import org.wlf.filedownloader.DownloadFileInfo;

/**
 * Lacks the library's waiting, preparing, paused and retrying callbacks.
 */
public interface OnFileDownloadStatusListener {

    void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed, long remainingTime);

    void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo);

    void onFileDownloadStatusFailed(String url, DownloadFileInfo downloadFileInfo, FileDownloadStatusFailReason failReason);

    class FileDownloadStatusFailReason extends Exception {

        public FileDownloadStatusFailReason(Throwable cause) {
            super(cause);
        }
    }

}
