/*
 * Presenter that loads four device documents into the advanced door-lock screen and writes the
 * edited values back. getConfig fires four independent reads, whose answers may come in any order.
 * The three editable documents are kept as read, so a save changes only the keys this screen owns
 * and sends every other key back untouched. setConfig edits those kept objects, then writes
 * Simplify.Encode, NetWork.PMS and Consumer.DoorLockAdvanced in a chain, each write starting only
 * after the previous one succeeded.
 */
package app.core.devset.doorlock.advanced;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.lib.MsgContent;

import app.codec.ByteCodec;
import app.main.devset.doorlock.DoorLockConfigClient;
import app.module.device.devconfig.ConfigCallback;

/**
 * Where the values live on the device: the record quality is the main stream's Video.Quality in
 * Simplify.Encode (1..6), the push interval NetWork.PMS's PushInterval, the storage cards
 * StorageInfo; the rest are the door lock's own document Consumer.DoorLockAdvanced. A save writes
 * the three documents one after the other.
 */
public class DoorlockAdvancedPresenterImpl implements DoorlockAdvancedPresenter {

    private static final String ENCODE = "Simplify.Encode";
    private static final String PMS = "NetWork.PMS";
    private static final String STORAGE = "StorageInfo";
    private static final String ADVANCED = "Consumer.DoorLockAdvanced";

    private final Context context;
    private final DoorlockAdvancedView view;
    private final DoorLockConfigClient client = new DoorLockConfigClient();
    /**
     * Parsed documents as last read. Each stays null until its read succeeds, and a null document
     * is skipped on save.
     */
    private Object encode;
    private JSONObject pms;
    private JSONObject advanced;

    public DoorlockAdvancedPresenterImpl(Context context, DoorlockAdvancedView view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void getConfig(String devId, int channel) {
        client.get(devId, ENCODE, new Reply() {
            @Override
            public void onSuccess(String json) {
                encode = json == null ? null : JSON.parse(json);
                JSONObject video = mainVideo(encode);
                if (video != null && video.containsKey("Quality")) {
                    // The device keeps quality as 1..6 and the view as 0..5. A device value of 3
                    // shows as 2; 9 is clamped to 5, and 0 to 0.
                    view.onRecordQuality(Math.max(0, Math.min(5, video.getIntValue("Quality") - 1)));
                }
            }
        });
        client.get(devId, PMS, new Reply() {
            @Override
            public void onSuccess(String json) {
                Object value = json == null ? null : JSON.parse(json);
                pms = value instanceof JSONObject ? (JSONObject) value : null;
                if (pms != null && pms.containsKey("PushInterval")) {
                    view.onPushInterval(pms.getIntValue("PushInterval"));
                }
            }
        });
        client.get(devId, STORAGE, new Reply() {
            @Override
            public void onSuccess(String json) {
                view.onSdCardStatus(countCards(json == null ? null : JSON.parse(json)));
            }

            @Override
            public void onFailed(Message msg, MsgContent msgContent, String errMsg) {
                // Only the storage read reports a failure, shown as no cards.
                view.onSdCardStatus(0);
            }
        });
        client.get(devId, ADVANCED, new Reply() {
            @Override
            public void onSuccess(String json) {
                Object value = json == null ? null : JSON.parse(json);
                advanced = value instanceof JSONObject ? (JSONObject) value : null;
                if (advanced == null) {
                    return;
                }
                // fastjson reads a missing key as 0 or false, so a key the document lacks shows
                // that field as 0 or off.
                view.onRecordType(advanced.getIntValue("RecordType"));
                view.onPirRecordLength(advanced.getIntValue("RecordLength"));
                view.onRecordLocalSave(advanced.getBooleanValue("RecordLocalSave"));
                view.onCaptureQuality(advanced.getIntValue("CaptureQuality"));
                view.onCapturePriority(advanced.getIntValue("CapturePriority"));
                view.onCaptureLocalSave(advanced.getBooleanValue("CaptureLocalSave"));
                view.onWifiWake(advanced.getIntValue("WifiWake"));
                view.onLowBatteryPush(advanced.getBooleanValue("LowBatteryPush"));
            }
        });
    }

    @Override
    public void setConfig(String devId, int channel, DoorlockAdvancedSettings settings) {
        view.showProgress(true);
        JSONObject video = mainVideo(encode);
        // video is the object nested inside encode, so this put edits the kept Simplify.Encode
        // that is written below. A view index of 2 goes back as device quality 3.
        if (video != null && settings.recordSettings != null) {
            video.put("Quality", settings.recordSettings.quality + 1);
        }
        if (pms != null && settings.powerSettings != null) {
            pms.put("PushInterval", settings.powerSettings.pushInterval);
        }
        // When no document was read, a new ordered one holds only the keys this screen sets.
        JSONObject doc = advanced != null ? advanced : new JSONObject(true);
        if (settings.recordSettings != null) {
            doc.put("RecordType", settings.recordSettings.type);
            doc.put("RecordLength", settings.recordSettings.length);
            doc.put("RecordLocalSave", settings.recordSettings.localSave);
        }
        if (settings.captureSettings != null) {
            doc.put("CaptureQuality", settings.captureSettings.quality);
            doc.put("CapturePriority", settings.captureSettings.priority);
            doc.put("CaptureLocalSave", settings.captureSettings.localSave);
        }
        if (settings.powerSettings != null) {
            doc.put("WifiWake", settings.powerSettings.wifiWake);
            doc.put("ExternalPower", settings.powerSettings.externalPower);
            doc.put("LowBatteryPush", settings.powerSettings.lowBatteryPush);
        }
        // Each write runs the next one only on success. advanced takes the saved document, and
        // progress ends, only after all three writes succeed.
        write(devId, ENCODE, encode, () -> write(devId, PMS, pms, () -> write(devId, ADVANCED, doc, () -> {
            advanced = doc;
            view.showProgress(false);
            view.onSaveSuccess();
        })));
    }

    /** Writes value as name (nothing to write when the device never sent it), then next. */
    private void write(String devId, String name, Object value, Runnable next) {
        // A document the device never sent is not written, and the chain moves on to the next one.
        if (value == null) {
            next.run();
            return;
        }
        client.set(devId, name, value, new Reply() {
            @Override
            public void onSuccess(String json) {
                next.run();
            }

            @Override
            public void onFailed(Message msg, MsgContent msgContent, String errMsg) {
                // A failed write ends the chain: later documents are not written, progress is
                // hidden, and the device's message is shown, or Save_Failed when it gives none.
                view.showProgress(false);
                Toast.makeText(context, TextUtils.isEmpty(errMsg) ? FunSDK.TS("Save_Failed") : errMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /** The Video of the main stream of channel 0 in Simplify.Encode. */
    private static JSONObject mainVideo(Object encode) {
        // Simplify.Encode may arrive as an array or as a single object. An empty array has no
        // first element, so no Video is found.
        Object first = encode instanceof JSONArray && !((JSONArray) encode).isEmpty() ? ((JSONArray) encode).get(0) : encode;
        if (!(first instanceof JSONObject)) {
            return null;
        }
        JSONObject main = ((JSONObject) first).getJSONObject("MainFormat");
        return main == null ? null : main.getJSONObject("Video");
    }

    /** The disks of StorageInfo that have space. */
    private static int countCards(Object storage) {
        if (!(storage instanceof JSONArray)) {
            return 0;
        }
        // Example: a disk whose partitions read a TotalSpace of 0 and then one above 0 counts
        // once, because of the break; a disk without Partition is skipped.
        int count = 0;
        for (Object disk : (JSONArray) storage) {
            JSONArray parts = disk instanceof JSONObject ? ((JSONObject) disk).getJSONArray("Partition") : null;
            if (parts == null) {
                continue;
            }
            for (Object part : parts) {
                if (part instanceof JSONObject && space(((JSONObject) part).getString("TotalSpace")) > 0) {
                    count++;
                    break;
                }
            }
        }
        return count;
    }

    private static long space(String hex) {
        try {
            // A missing or unparsable size counts as 0, so such a partition never counts as a
            // card.
            return hex == null ? 0 : ByteCodec.parseLongLiteral(hex);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** A read that leaves its row as it is when the device has no such document. */
    private abstract static class Reply implements ConfigCallback<String> {
        @Override
        public void onFailed(Message msg, MsgContent msgContent, String errMsg) {
        }
    }
}
