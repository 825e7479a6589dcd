/*
 * Runs one hot update under Robolectric with the URL and version taken from system properties. It
 * then prints the last toast, the files under assets, the stored version and whether the script
 * runs. ScriptDownloadTest reuses update.
 */
package killer.elfin.update;

import java.io.File;
import java.util.Arrays;

import killer.core.entity.ScriptVersionInfo;
import killer.elfin.Free;
import killer.elfin.config.GlobalConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HotUpdateExample {

    @Test
    public void run() throws Exception {
        // Without a version property, Long.getLong returns null, and unboxing it for update
        // throws.
        update(System.getProperty("url"), Long.getLong("version"));
        File assets = new File(Free.getContext().getFilesDir(), "assets");
        System.out.println(ShadowToast.getTextOfLatestToast() + " " + Arrays.toString(assets.list()));
        System.out.println("version " + GlobalConfig.getScriptVersion() + ", started " + Free.runner.isScriptStarted());
    }

    // 脚本在跑时热更，等到更新结束、脚本重启
    static void update(String url, long version) throws InterruptedException {
        Free.runner.runScript();
        ScriptVersionInfo info = new ScriptVersionInfo();
        info.downloadUrl = url;
        info.version = version;
        ScriptDownload.get().download(info);
        // Download callbacks are posted to the main looper, which this blocked test thread would
        // never drain, so the loop idles it until the flag clears; after that, the script gets up
        // to 100 × 100 ms to restart.
        while (ScriptDownload.isDownloading) {
            ShadowLooper.idleMainLooper(100);
            Thread.sleep(10);
        }
        for (int i = 0; i < 100 && !Free.runner.isScriptStarted(); i++) {
            Thread.sleep(100);
        }
    }

}
