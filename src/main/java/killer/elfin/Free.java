/*
 * Keeps the application as a static context, which is null until onCreate runs, and then points
 * the shared script runner at assets/script.atc under the files directory. Other classes that call
 * getContext therefore rely on onCreate having run.
 */
package killer.elfin;

import android.app.Application;
import android.content.Context;

import com.cyjh.mq.sdk.MqRunner;

public class Free extends Application {

    private static Context context;
    public static MqRunner runner;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        initScript();
    }

    public static Context getContext() {
        return context;
    }

    public static void initScript() {
        runner = MqRunner.getInstance();
        runner.setScriptFile(context.getFilesDir() + "/assets/script.atc");
    }

}
