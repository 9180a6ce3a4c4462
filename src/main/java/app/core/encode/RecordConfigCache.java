/*
 * Holds what a record or encode settings screen has read and works out limits from the encode
 * capability. The per-channel power, bounded by the device total, decides which resolutions are
 * allowed, the highest fps, and the extra stream that fits beside the main one. A power of 0 or
 * below means unknown and lifts the limit. The fields are public and filled by the screen; every
 * method reads them as they are when it is called.
 */
package app.core.encode;

import com.lib.sdk.bean.EncodeCapabilityBean;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.NetCommon;
import com.lib.sdk.bean.RecordParamBean;
import com.lib.sdk.bean.SimplifyEncodeBean;
import com.lib.sdk.bean.SystemInfoBean;
import com.lib.sdk.entity.ResolutionInfo;

import java.util.List;

import app.codec.ByteCodec;

/**
 * The record and encode configs a settings screen has read, and the limits worked out from the
 * encode capability: an encode power is pixels per second (width x height x fps), so a resolution
 * is allowed at an fps when its power fits in the channel's power.
 */
public class RecordConfigCache {

    /** Bits of a node or channel mask. */
    public static final int MAX_COUNT = 32;
    private static final int MAX_FPS = 30;
    /** Names of the resolution indexes 0 to 20 ("" for an index with no resolution). */
    public static final String[] RESOLUTION_NAMES = new String[21];

    static {
        // Filled once when the class loads, from ResolutionInfo's names for each index.
        for (int i = 0; i < RESOLUTION_NAMES.length; i++) {
            RESOLUTION_NAMES[i] = ResolutionInfo.GetString(i);
        }
    }

    public HandleConfigData configData;
    public List<RecordParamBean> recordParamList;
    public RecordParamBean recordParam;
    public List<SimplifyEncodeBean> encodeList;
    public SimplifyEncodeBean encodeBean;
    public SimplifyEncodeBean currentEncode;
    public EncodeCapabilityBean encodeCapability;
    public NetCommon netCommon;
    public SystemInfoBean systemInfo;

    /** The power one channel may use: its own, bounded by the device's total when known. */
    public int getMaxEncodePower(int encodePower, int channel) {
        // Takes the device total when it is known and the channel's own power is unknown or
        // larger. With 5,000,000 against 3,000,000 the result is 3,000,000; with no device total,
        // encodePower comes back unchanged.
        if (encodeCapability != null && encodeCapability.MaxEncodePower > 0
                && (encodePower <= 0 || encodeCapability.MaxEncodePower < encodePower)) {
            return encodeCapability.MaxEncodePower;
        }
        return encodePower;
    }

    /** Encode nodes that can be used: one node for each power the capability lists. */
    public long getNodeAbility() {
        int count = encodeCapability == null || encodeCapability.MaxEncodePowerPerChannel == null
                ? 1 : Math.max(1, encodeCapability.MaxEncodePowerPerChannel.length);
        // Sets the low count bits: three listed powers give 0b111 (7), and 32 or more give all 32
        // bits. A missing list still counts as one node, giving 1.
        return count >= MAX_COUNT ? 0xFFFFFFFFL : (1L << count) - 1;
    }

    /** Channels a node encodes: node i encodes channel i. */
    public long getChannelMask(int node) {
        // Node 3 gives 8; only the node's own bit is ever set.
        return 1L << node;
    }

    /** Power per frame of the channel's current main resolution (0 when unknown). */
    public int getCompressRate(int channel) {
        SimplifyEncodeBean encode = encodeOf(channel);
        if (encode == null || encode.MainFormat == null || encode.MainFormat.Video == null) {
            return 0;
        }
        // The resolution's name is turned into an index and then a size; 1920×1080 gives
        // 2,073,600.
        int[] size = ResolutionInfo.GetSize(ResolutionInfo.GetIndex(encode.MainFormat.Video.Resolution));
        return size == null ? 0 : size[0] * size[1];
    }

    /** Bit mask of the resolution indexes that fit in maxPower at fps. */
    public int getResolutionMask(int maxPower, int fps, long nodeAbility) {
        int mask = 0;
        if (nodeAbility == 0) {
            return mask;
        }
        // Walks indexes until ResolutionInfo has no size for one, so the mask covers every known
        // resolution.
        for (int i = 0; ResolutionInfo.GetSize(i) != null; i++) {
            int[] size = ResolutionInfo.GetSize(i);
            // The product is taken in long so it cannot overflow, and an fps below 1 counts as 1.
            // At 25 fps, 1920×1080 needs 51,840,000, so it fits in 52,000,000.
            if ((long) size[0] * size[1] * Math.max(1, fps) <= maxPower) {
                mask |= 1 << i;
            }
        }
        return mask;
    }

    /** Highest fps the resolution at index allows, 1 to 30. */
    public int getMaxFps(int index) {
        int[] size = ResolutionInfo.GetSize(index);
        int power = channelPower();
        if (size == null || power <= 0) {
            return MAX_FPS;
        }
        // Power divided by pixels per frame, kept within 1..30: 1280×720 (921,600) with 20,000,000
        // gives 21.
        return Math.max(1, Math.min(MAX_FPS, power / (size[0] * size[1])));
    }

    /** Bit rate in kbit/s for the resolution at index and quality 1 (poor) to 6 (best). */
    public int getBitRate(int index, int quality) {
        int[] size = ResolutionInfo.GetSize(index);
        if (size == null) {
            return 0;
        }
        int q = Math.max(1, Math.min(6, quality));
        // About 0.5 bit per pixel-frame at 25 fps for the best quality, down to 1/6 of it.
        long kbps = (long) size[0] * size[1] * q / 6 * 25 / 2 / 1024 / 8;
        // Never below 64, so small resolutions still get a usable rate.
        return (int) Math.max(64, kbps);
    }

    /**
     * The extra stream for main resolution index: the largest resolution not above D1 whose power
     * fits in what the main stream leaves, at the extra stream's fps (slot 4 the resolution index,
     * slot 5 the fps). False when there is no extra stream or no resolution fits.
     */
    public boolean calcExtraFormat(int[] mainExtra, int mainIndex) {
        if (currentEncode == null || currentEncode.ExtraFormat == null || currentEncode.ExtraFormat.Video == null
                || currentEncode.MainFormat == null || currentEncode.MainFormat.Video == null) {
            return false;
        }
        int[] mainSize = ResolutionInfo.GetSize(mainIndex);
        if (mainSize == null) {
            return false;
        }
        int power = channelPower();
        // Power the main stream leaves: with 10,000,000 and 1280×720 at 10 fps, 784,000 is left.
        // Unknown power leaves no limit.
        int left = power <= 0 ? Integer.MAX_VALUE
                : power - mainSize[0] * mainSize[1] * currentEncode.MainFormat.Video.FPS;
        // The extra stream never runs faster than the main stream, and never slower than 1 fps.
        int fps = Math.max(1, Math.min(currentEncode.ExtraFormat.Video.FPS, currentEncode.MainFormat.Video.FPS));
        int d1 = ResolutionInfo.GetIndex("D1");
        // Starts at D1's index and goes down to 0, taking the first size that fits; when there is
        // no D1 index the loop never runs and the result is false.
        for (int i = d1; i >= 0; i--) {
            int[] size = ResolutionInfo.GetSize(i);
            if ((long) size[0] * size[1] * fps <= left) {
                // Slots 0 and 1 get the main index and fps, and slots 2 and 3 are never touched;
                // the array must have at least six slots.
                mainExtra[0] = mainIndex;
                mainExtra[1] = currentEncode.MainFormat.Video.FPS;
                mainExtra[4] = i;
                mainExtra[5] = fps;
                return true;
            }
        }
        return false;
    }

    private int channelPower() {
        int power = 0;
        if (encodeCapability != null && encodeCapability.MaxEncodePowerPerChannel != null
                && encodeCapability.MaxEncodePowerPerChannel.length > 0) {
            // Only the first listed per-channel power is used; ByteCodec.parseIntLiteral turns its
            // text into a number.
            power = ByteCodec.parseIntLiteral(encodeCapability.MaxEncodePowerPerChannel[0]);
        }
        // When no per-channel power is listed, the device total is used, and 0 is returned when
        // neither is known.
        return getMaxEncodePower(power, 0);
    }

    private SimplifyEncodeBean encodeOf(int channel) {
        if (encodeList != null && channel >= 0 && channel < encodeList.size()) {
            return encodeList.get(channel);
        }
        // Without a list entry, channel 0 falls back to the current encode config, and any other
        // channel gets null.
        return channel == 0 ? currentEncode : null;
    }
}
