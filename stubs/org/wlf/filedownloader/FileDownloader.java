// 替身：下载库 FileDownloader（仓库里没有），真下载，在主线程回调
package org.wlf.filedownloader;

import android.os.Handler;
import android.os.Looper;

import org.apache.commons.io.FileUtils;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener.FileDownloadStatusFailReason;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

public class FileDownloader {

    private static FileDownloadConfiguration configuration;
    private static Executor executor;
    private static final CopyOnWriteArrayList<OnFileDownloadStatusListener> listeners = new CopyOnWriteArrayList<>();

    public static boolean isInit() {
        return configuration != null;
    }

    public static void init(FileDownloadConfiguration configuration) {
        FileDownloader.configuration = configuration;
        executor = Executors.newFixedThreadPool(configuration.downloadTaskSize);
    }

    /**
     * The listener argument is ignored here, so no delete callback ever fires, while the library
     * reports the deletion through that listener.
     */
    public static void delete(String url, boolean deleteDownloadedFile, Object listener) {
        if (deleteDownloadedFile) {
            fileOf(url).delete();
        }
    }

    public static void registerDownloadStatusListener(OnFileDownloadStatusListener listener) {
        listeners.add(listener);
    }

    public static void unregisterDownloadStatusListener(OnFileDownloadStatusListener listener) {
        listeners.remove(listener);
    }

    public static void start(String url) {
        DownloadFileInfo info = new DownloadFileInfo();
        info.url = url;
        info.filePath = fileOf(url).getPath();
        executor.execute(() -> {
            try {
                URLConnection connection = new URL(info.getUrl()).openConnection();
                connection.setConnectTimeout(configuration.connectTimeout);
                try (InputStream in = connection.getInputStream(); OutputStream out = FileUtils.openOutputStream(new File(info.getFilePath()))) {
                    long total = connection.getContentLengthLong(), begin = System.currentTimeMillis(), done = 0;
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        float speed = done / Math.max(System.currentTimeMillis() - begin, 1f);
                        long remaining = (long) (Math.max(total - done, 0) / speed / 1000);
                        post(listener -> listener.onFileDownloadStatusDownloading(info, speed, remaining));
                    }
                }
                post(listener -> listener.onFileDownloadStatusCompleted(info));
            } catch (Exception e) {
                post(listener -> listener.onFileDownloadStatusFailed(info.getUrl(), info, new FileDownloadStatusFailReason(e)));
            }
        });
    }

    private static File fileOf(String url) {
        return new File(configuration.downloadDir, url.substring(url.lastIndexOf('/') + 1));
    }

    private static void post(Consumer<OnFileDownloadStatusListener> callback) {
        new Handler(Looper.getMainLooper()).post(() -> listeners.forEach(callback));
    }

}
