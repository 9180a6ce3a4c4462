/*
 * Runs a recording search on a device through FunSDK and turns the answer into a listener call.
 * init registers this object for results and must come before search. The DEV_FIND_FILE answer is
 * sorted by msg.arg1 into found files, a device error, or nothing found.
 */
package app.core.record.search;

import android.os.Message;

import com.lib.EFUN_ERROR;
import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.H264_DVR_FINDINFO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.codec.ByteCodec;

/**
 * Searches a device's recordings (its storage card) for a channel and time range and reports
 * them to its listener: a list of H264_DVR_FILE_DATA, or null when there is none; a device error
 * goes to onDeviceMessage instead.
 */
public class FileSearcher implements IFunSDKResult {

    /**
     * The most records one search asks the device for.
     */
    public static final int MAX_FILES = 512;

    private PlayBackFragmentBase.OnSelectionChangedListener listener;
    private int userId;

    public void init(PlayBackFragmentBase.OnSelectionChangedListener listener) {
        this.listener = listener;
        // Registers this object as the receiver of FunSDK results; search uses the handle it
        // returns.
        userId = FunSDK.GetId(userId, this);
    }

    public void search(String devId, H264_DVR_FINDINFO findInfo) {
        // findInfo is packed into the byte layout the SDK call expects.
        FunSDK.DevFindFile(userId, devId, ByteCodec.pack(findInfo), MAX_FILES, 10000, 0);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        if (msg.what != EUIMSG.DEV_FIND_FILE || listener == null) {
            return 0;
        }
        // A positive arg1 with data means files were found; ex.arg3 gives how many, and the array
        // is filled from pData in place.
        if (msg.arg1 > 0 && ex != null && ex.pData != null) {
            H264_DVR_FILE_DATA[] files = new H264_DVR_FILE_DATA[ex.arg3];
            for (int i = 0; i < files.length; i++) {
                files[i] = new H264_DVR_FILE_DATA();
            }
            ByteCodec.unpackObjects(files, ex.pData);
            List<H264_DVR_FILE_DATA> list = new ArrayList<>(Arrays.asList(files));
            listener.onSearchResult(list, true);
        } else if (msg.arg1 < 0 && msg.arg1 != EFUN_ERROR.EE_NO_DATA) {
            listener.onDeviceMessage(msg, ex);
        } else {
            listener.onSearchResult(null, false);
        }
        return 0;
    }
}
