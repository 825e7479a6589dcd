/*
 * Reads and writes the installed script version in the private "config" preferences, reached
 * through Free's context.
 */
package killer.elfin.config;

import android.content.Context;
import android.content.SharedPreferences;

import killer.elfin.Free;

public class GlobalConfig {

    private static SharedPreferences preferences() {
        return Free.getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public static Long getScriptVersion() {
        // Gives null when the key was never written, so a stored 0 stays distinct from "no
        // version".
        return preferences().contains("script_version") ? preferences().getLong("script_version", 0) : null;
    }

    public static void setScriptVersion(long version) {
        preferences().edit().putLong("script_version", version).apply();
    }

}
