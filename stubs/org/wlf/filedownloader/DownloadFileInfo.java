// 替身：FileDownloader 库（仓库里没有）的下载信息
package org.wlf.filedownloader;

public class DownloadFileInfo {

    String url;
    String filePath;

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return filePath;
    }

}
