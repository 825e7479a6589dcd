/*
 * Holds the download URL and version of one script update.
 */
package killer.core.entity;

public class ScriptVersionInfo {

    public String downloadUrl;
    public long version;

}
