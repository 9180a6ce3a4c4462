/*
 * Keeps a persisted list of device serial numbers flagged by fixed hardware and build-date rules.
 * init sets the file path under the app's internal files directory and loads the saved JSON array.
 * addIfKnownModel matches a device against the rules and adds and saves its serial, while
 * isWhitelisted checks membership. Before init, storagePath is null, so saving runs with no path
 * set and any exception is ignored.
 */
package app.misc;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class DewarpWhitelist {
    public static DewarpWhitelist instance;
    /**
     * Rules match by prefix, and the same model may appear with several build dates.
     */
    public static List<DewarpRule> knownModels = new ArrayList<DewarpRule>();

    static {
        knownModels.add(new DewarpRule("HI3518E_RA50H10L", "2017-02-15"));
        knownModels.add(new DewarpRule("HI3518E_RA53H13", "2017-01-03"));
        knownModels.add(new DewarpRule("HI3518EV200_RC50H20", "2017-03-02"));
        knownModels.add(new DewarpRule("HI3518EV200_RC50H20", "2016-12-23"));
        knownModels.add(new DewarpRule("HI3518EV200_RC50H20", "2016-11-26"));
        knownModels.add(new DewarpRule("HI3518E_50H10L", "2016-12-14"));
        knownModels.add(new DewarpRule("HI3518E_53H13", "2017-01-12"));
    }

    public static DewarpWhitelist getInstance() {
        if (instance == null) {
            instance = new DewarpWhitelist();
        }
        return instance;
    }

    // 如果模式符合，则添加到白名单中
    public void addIfKnownModel(String hard, String built, String sn) {
        if (matchesKnownModel(hard, built)) {
            addToWhitelist(sn);
        }
    }

    public static class DewarpRule {
        public String model;
        public String date;

        public DewarpRule(String model, String built) {
            this.model = model;
            this.date = built;
        }
    }

    // 指定需要关闭透视矫正的硬件型号和生产时间
    public boolean matchesKnownModel(String hard, String built) {
        for (DewarpRule rule : knownModels) {
            // Both strings are prefix-matched. For example, hard "HI3518EV200_RC50H20_X" built
            // "2016-11-26 10:00" matches. A null hard or built throws, and that is not caught
            // here.
            if (hard.startsWith(rule.model) && built.startsWith(rule.date)) {
                return true;
            }
        }
        return false;
    }

    public List<String> whitelist = new ArrayList<String>();
    public String storagePath = null;

    public DewarpWhitelist() {
    }

    public void init(Context context) {
        storagePath = context.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "special_dontdewarp";
        loadWhitelist();
    }

    public boolean isWhitelisted(String sn) {
        return whitelist.contains(sn);
    }

    /**
     * Appends to the current list without clearing it. A missing file or bad JSON stops the load
     * and keeps whatever entries were added before the failure.
     */
    public final void loadWhitelist() {
        try {
            byte[] buffer = FileUtils2.readBytes(storagePath);
            String json = new String(buffer);
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                String sn = array.getString(i);
                whitelist.add(sn);
            }
        } catch (Exception ignore) {
        }
    }

    public void addToWhitelist(String sn) {
        // A serial already present is skipped, so the file is rewritten only when the list
        // actually grows.
        if (!whitelist.contains(sn)) {
            whitelist.add(sn);
            saveWhitelist();
        }
    }

    /**
     * Writes the whole list as one JSON array, replacing the file's earlier contents.
     */
    public final void saveWhitelist() {
        try {
            JSONArray array = new JSONArray();
            for (String sn : whitelist) {
                array.put(sn);
            }
            String json = array.toString();
            FileUtils2.writeString(storagePath, json);
        } catch (Exception ignore) {
        }
    }

}
