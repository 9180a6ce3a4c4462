/*
 * Sends PTZ preset commands for one fixed device and channel and reports the outcome with a toast.
 * turnToPreset and addPreset only build the Parameter object. sendControl adds the channel, wraps
 * it as {"Name": "OPPTZControl", "OPPTZControl": {"Command": ..., "Parameter": ...}} and sends it
 * as command 1400 with the seq of its kind. A failure of either command shows Operation_Failed; a
 * successful save shows Save_Success, and a successful turn shows nothing.
 */
package app.core.device.preset.control;

import android.os.Message;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;

import app.runtime.context.AppContext;

/**
 * Preset keypad of a live view: turns the camera of a device channel to a preset number or saves
 * where it points now under that number ("OPPTZControl" GotoPreset / SetPreset). A failed command
 * is shown as a toast.
 */
public class PresetController implements IFunSDKResult {
    private static final String PTZ_CONTROL = "OPPTZControl";
    private static final int PTZ_CONTROL_CMD = 1400;
    private static final int TIMEOUT = 8000;
    private static final int SEQ_GOTO = 1;
    private static final int SEQ_SET = 2;

    private final String devId;
    private final int channel;
    private int userId;

    public PresetController(String devId, int channel) {
        this.devId = devId;
        this.channel = channel;
        userId = FunSDK.GetId(userId, this);
    }

    public void turnToPreset(int presetId) {
        JSONObject parameter = new JSONObject();
        parameter.put("Preset", presetId);
        sendControl("GotoPreset", parameter, SEQ_GOTO);
    }

    public void addPreset(int presetId) {
        JSONObject parameter = new JSONObject();
        parameter.put("Preset", presetId);
        // The name is the translated "preset" text followed by the number, so preset 3 is saved as
        // that text plus "3".
        parameter.put("PresetName", FunSDK.TS("preset") + presetId);
        sendControl("SetPreset", parameter, SEQ_SET);
    }

    private void sendControl(String command, JSONObject parameter, int seq) {
        // Without a device id nothing is sent, so no toast follows either.
        if (devId == null) {
            return;
        }
        parameter.put("Channel", channel);
        JSONObject control = new JSONObject();
        control.put("Command", command);
        control.put("Parameter", parameter);
        JSONObject request = new JSONObject();
        request.put("Name", PTZ_CONTROL);
        request.put(PTZ_CONTROL, control);
        FunSDK.DevCmdGeneral(userId, devId, PTZ_CONTROL_CMD, PTZ_CONTROL, -1, TIMEOUT,
                request.toJSONString().getBytes(), -1, seq);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // Any result reaching this handle with a negative arg1 counts as a failure, whichever
        // command it answers; without an application context no toast is shown at all.
        if (msg.arg1 < 0 && AppContext.getContext() != null) {
            Toast.makeText(AppContext.getContext(), FunSDK.TS("Operation_Failed"), Toast.LENGTH_SHORT).show();
        } else if (msgContent != null && msgContent.seq == SEQ_SET && AppContext.getContext() != null) {
            Toast.makeText(AppContext.getContext(), FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
        }
        return 0;
    }
}
