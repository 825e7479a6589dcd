// 替身：FileDownloader 库（仓库里没有）的配置
package org.wlf.filedownloader;

import android.content.Context;

public class FileDownloadConfiguration {

    String downloadDir;
    int downloadTaskSize;
    int connectTimeout;

    public static class Builder {

        private final FileDownloadConfiguration configuration = new FileDownloadConfiguration();

        public Builder(Context context) {
        }

        public void configFileDownloadDir(String downloadDir) {
            configuration.downloadDir = downloadDir;
        }

        public void configDownloadTaskSize(int downloadTaskSize) {
            configuration.downloadTaskSize = downloadTaskSize;
        }

        // 替身不在库里重试
        public void configRetryDownloadTimes(int retryDownloadTimes) {
        }

        public void configConnectTimeout(int connectTimeout) {
            configuration.connectTimeout = connectTimeout;
        }

        public FileDownloadConfiguration build() {
            return configuration;
        }
    }

}
