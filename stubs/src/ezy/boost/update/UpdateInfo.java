/* Stand-in for the update checker (ezy.boost.update, not served): the update address's JSON reply. */
package ezy.boost.update;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This stub reads only hasUpdate and three strings; the library also reads the flags.
 */
public class UpdateInfo {
    public boolean hasUpdate, isIgnorable, isAutoInstall, isSilent;
    public String versionName, updateContent, url;

    public static UpdateInfo parse(String source) throws JSONException {
        JSONObject o = new JSONObject(source);
        if (o.has("data")) o = o.getJSONObject("data");
        UpdateInfo info = new UpdateInfo();
        info.hasUpdate = o.optBoolean("hasUpdate");
        info.versionName = o.optString("versionName");
        info.updateContent = o.optString("updateContent");
        info.url = o.optString("url");
        return info;
    }
}
