// 替身：FileDownloader 库（仓库里没有）的监听
package org.wlf.filedownloader.listener.simple;

import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;

/**
 * Unlike the library's, supplies no empty callbacks.
 */
public abstract class OnSimpleFileDownloadStatusListener implements OnFileDownloadStatusListener {
}
