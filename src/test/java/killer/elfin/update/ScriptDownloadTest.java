/*
 * Drives ScriptDownload through local file: URLs and judges each update by its last toast. A valid
 * zip must land in assets, store the new version and restart the script. A missing or broken
 * archive must keep the stored version and name it in the failure message.
 */
package killer.elfin.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import killer.elfin.Free;
import killer.elfin.config.GlobalConfig;

import net.lingala.zip4j.ZipFile;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScriptDownloadTest {

    private final File files = Free.getContext().getFilesDir();

    // 返回最后一条提示
    private String update(String name, long version) throws InterruptedException {
        // After the reset, an update that shows no toast yields null rather than an earlier
        // update's text.
        ShadowToast.reset();
        HotUpdateExample.update(new File(files, name).toURI().toString(), version);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void updateInstallsScriptAndRestartsIt() throws Exception {
        FileUtils.touch(new File(files, "main.ui"));
        FileUtils.touch(new File(files, "script.atc"));
        new ZipFile(new File(files, "update.zip")).addFile(new File(files, "main.ui"));
        GlobalConfig.setScriptVersion(1);
        assertEquals("脚本热更成功", update("update.zip", 7));
        assertTrue(new File(files, "assets/main.ui").exists());
        assertTrue(new File(files, "assets/script.atc").exists());
        assertEquals(Long.valueOf(7), GlobalConfig.getScriptVersion());
        assertTrue(Free.runner.isScriptStarted());
        // The rollback message names 7, the version just installed, not the 1 stored before.
        assertEquals("脚本热更失败，已回退到版本: 7", update("missing.zip", 8));
    }

    @Test
    public void failedUpdateKeepsTheVersion() throws Exception {
        // When no version was ever stored, the failure asks for a manual check instead of naming a
        // version.
        assertEquals("脚本热更失败，请手动检查版本", update("missing.zip", 2));
        GlobalConfig.setScriptVersion(3);
        FileUtils.writeStringToFile(new File(files, "no.zip"), "no zip", "UTF-8");
        assertTrue(update("no.zip", 4).startsWith("脚本热更失败-"));
        assertEquals(Long.valueOf(3), GlobalConfig.getScriptVersion());
        assertEquals("脚本热更失败，已回退到版本: 3", update("missing.zip", 5));
        // This counts only the last update's toasts, since update resets them first.
        assertEquals(5, ShadowToast.shownToastCount());
    }

}
