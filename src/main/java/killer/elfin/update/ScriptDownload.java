/*
 * Downloads a hot-update script archive, installs it, and restarts the script engine, retrying
 * failed downloads before restoring the recorded version. download() records the pre-update
 * version once, sets up the downloader on first use, and registers a one-shot listener. On
 * completion the listener unzips into the app's assets folder, stores the new version,
 * reinitializes the script, and clears state through endUpdate(). On failure it calls
 * retryDownload(), which runs download() again after a delay, or rollbackVersion() once the retry
 * budget is spent. retryCount, previousVersion and isDownloading are shared by every attempt of
 * one update and are reset only by endUpdate().
 */
package killer.elfin.update;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.cyjh.mq.sdk.MqRunner;

import java.io.File;
import java.io.IOException;

import killer.core.entity.ScriptVersionInfo;
import killer.elfin.Free;
import killer.elfin.config.GlobalConfig;
import killer.elfin.util.ToastUtil;

import net.lingala.zip4j.ZipFile;

import org.apache.commons.io.FileUtils;
import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloadConfiguration;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;
import org.wlf.filedownloader.listener.simple.OnSimpleFileDownloadStatusListener;

/**
 * 负责脚本的下载（增加重试与回退机制）
 */
public class ScriptDownload {

    /**
     * Created lazily by get() and shared, so the retry counter and saved version carry over
     * between attempts.
     */
    private static ScriptDownload instance;
    public static int HOT_SCRIPT_DOWNLOAD_IMMEDIATELY_AND_ENGINE_RUNNING = 1003;
    /**
     * Set true when an attempt starts and cleared only by endUpdate(), so it stays true through
     * delayed retries.
     */
    public static boolean isDownloading = false;
    
    // 重试相关变量
    private int retryCount = 0;
    private static final int MAX_RETRY_COUNT = 3;
    /**
     * Stays null between updates; the null check in download() keeps it from being overwritten on
     * retries.
     */
    private Long previousVersion = null;

    /**
     * Called for the first attempt and again by retryDownload(); each call registers a fresh
     * listener that unregisters itself when it finishes.
     */
    public void download(final ScriptVersionInfo scriptVersionInfo){
        if (Free.getContext() == null) return;
        isDownloading = true;

        // 记录当前版本（用于回退）
        if (previousVersion == null) {
            // Only the first attempt of an update captures this, so rollback restores the value
            // that was in place before any retry.
            previousVersion = GlobalConfig.getScriptVersion();
        }

        final File downloadDir = new File(Free.getContext().getExternalCacheDir(),"script");

        // Configuration is applied once per process: a single concurrent task, one internal retry
        // and a 5-second connect timeout, saving into the cache "script" folder.
        if (!FileDownloader.isInit()){
            // 创建默认的配置对象的构建者
            FileDownloadConfiguration.Builder builder = new FileDownloadConfiguration.Builder(Free.getContext());
            // 配置下载文件的保存目录
            builder.configFileDownloadDir(downloadDir.getAbsolutePath());
            // 配置允许同时执行的任务数量
            builder.configDownloadTaskSize(1);
            // 配置失败时尝试重试的次数
            builder.configRetryDownloadTimes(1);
            // 配置连接网络超时时间
            builder.configConnectTimeout(5 * 1000);
            // 构建出配置对象
            FileDownloadConfiguration configuration = builder.build();
            // 初始化
            FileDownloader.init(configuration);
        }

        // 删除已有的文件
        FileDownloader.delete(scriptVersionInfo.downloadUrl, true, null);

        // 注册监听器
        final OnSimpleFileDownloadStatusListener simpleFileDownloadStatusListener = new OnSimpleFileDownloadStatusListener() {
            public void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed, long remainingTime) {
                // Called repeatedly while bytes arrive, so the toast shows a live countdown of the
                // remaining seconds.
                ToastUtil.toast(String.format("脚本更新中,剩余(%d)秒",remainingTime),500,10,10);
            }

            @Override
            public void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo) {
                try {
                    // 下载完成
                    String path = Free.getContext().getFilesDir().getAbsolutePath()+ File.separator+"assets";
                    ZipFile zipFile = new ZipFile(new File(downloadFileInfo.getFilePath()));//压缩文件的路径
                    zipFile.extractAll(path);
                    File scriptFile = new File(path,"script.atc");
                    if (!scriptFile.exists()){
                        // If the archive held no script.atc, the copy from the files root is
                        // placed there so initScript() still finds a script.
                        FileUtils.copyFile(new File(Free.getContext().getFilesDir().getAbsolutePath(),"script.atc"),scriptFile,false);
                    }
                    // Read before stop(), since the stop call would end a running script and lose
                    // this information.
                    boolean isScriptRun =  Free.runner.isScriptStarted(); // 先判断脚本是否在跑
                    MqRunner.getInstance().stop();
                    GlobalConfig.setScriptVersion(scriptVersionInfo.version);
                    Free.initScript();

                    if (isScriptRun){
                        // 如果脚本在跑，要重新跑脚本
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on its own thread so the five-second wait does not block
                                // the download callback.
                                SystemClock.sleep(5000);
                                Free.runner.runScript();
                            }
                        }).start();
                    }

                    ToastUtil.toast("脚本热更成功",2000,10,10);

                } catch (Exception e) {
                    Log.e("ScriptDownload","onFileDownloadStatusCompleted",e);
                    ToastUtil.toast("脚本热更失败-" + e.getMessage(),2000,10,10);
                } finally {
                    // Runs whether installation succeeded or threw, so each finished download
                    // leaves no record, listener or cached file behind.
                    FileDownloader.delete(downloadFileInfo.getUrl(),true,null);
                    FileDownloader.unregisterDownloadStatusListener(this);
                    try {
                        FileUtils.deleteDirectory(downloadDir);
                    } catch (IOException e) {
                    }
                    endUpdate();
                }
            }

            @Override
            public void onFileDownloadStatusFailed(String url, DownloadFileInfo downloadFileInfo, OnFileDownloadStatusListener.FileDownloadStatusFailReason failReason) {
                Log.e("ScriptDownload","onFileDownloadStatusFailed",failReason);
                FileDownloader.unregisterDownloadStatusListener(this);
                try {
                    FileUtils.deleteDirectory(downloadDir);
                } catch (IOException e) {
                }

                // 下载失败，检查是否需要重试
                if (getRetryCount() < MAX_RETRY_COUNT) {
                    // 还有重试次数，延迟重试
                    ToastUtil.toast("脚本热更失败（" + (getRetryCount() + 1) + "/" + MAX_RETRY_COUNT + "）- " + failReason.getMessage() + "，正在重试...", 2000, 10, 10);
                    retryDownload(scriptVersionInfo);
                } else {
                    // 重试次数已用完，回退版本号
                    ToastUtil.toast("脚本热更失败（已重试" + MAX_RETRY_COUNT + "次），版本号已回退", 3000, 10, 10);
                    rollbackVersion();
                }
            }
        };
        FileDownloader.registerDownloadStatusListener(simpleFileDownloadStatusListener);

        FileDownloader.start(scriptVersionInfo.downloadUrl);
    }

    /**
     * The second null check, made inside the lock, stops two threads that both saw null from each
     * creating an instance.
     */
    public static ScriptDownload get(){
        if (instance == null){
            synchronized (ScriptDownload.class){
                if (instance == null){
                    instance = new ScriptDownload();
                }
            }
        }
        return instance;
    }

    /**
     * 重试下载
     */
    void retryDownload(final ScriptVersionInfo scriptVersionInfo) {
        // Incremented before the check, so the value passed to the next download() equals the
        // number of retries already begun.
        retryCount++;
        if (retryCount <= MAX_RETRY_COUNT) {
            // 延迟1秒后重试
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    download(scriptVersionInfo);
                }
            }, 1000);
        } else {
            // 达到最大重试次数，回退版本
            rollbackVersion();
        }
    }

    /**
     * 回退版本号到更新前的版本
     */
    void rollbackVersion() {
        if (previousVersion != null) {
            // Writes back the version read at the first attempt; the failure path never stores the
            // new one.
            GlobalConfig.setScriptVersion(previousVersion);
            ToastUtil.toast("脚本热更失败，已回退到版本: " + previousVersion, 3000, 10, 10);
        } else {
            ToastUtil.toast("脚本热更失败，请手动检查版本", 3000, 10, 10);
        }
        // Clears the counter and saved version so the next update begins with a full retry budget.
        endUpdate();
    }

    /**
     * 更新结束，清掉本次更新的状态
     */
    private void endUpdate() {
        isDownloading = false;
        retryCount = 0;
        previousVersion = null;
    }
    
    /**
     * 获取当前重试次数
     */
    int getRetryCount() {
        return retryCount;
    }

}
