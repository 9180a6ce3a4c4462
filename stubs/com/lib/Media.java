// Stand-in for the device SDK (com.lib): media sessions behind the player handles — the window a
// handle draws into, pause / sound / attributes, and the snapshots and recordings it writes as
// real (small) files. No video is decoded or drawn.
package com.lib;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Media {

    private Media() {
    }

    static final class Session {
        int handle;
        /** The user id whose listener gets this handle's answers (0: none known). */
        int user;
        String devId;
        /** The stream asked for: 0 main (HD), 1 extra (SD). */
        int stream;
        Object view;
        boolean paused;
        int volume;
        /** Play speed: 0 normal, 1.. faster, -1.. slower. */
        int speed;
        String recordPath;
        long recordStart;
        long playStart = System.currentTimeMillis();
        final Map<Integer, Integer> attrs = new HashMap<>();
    }

    static final Map<Integer, Session> SESSIONS = new ConcurrentHashMap<>();

    /** A live stream's user data (arg2: its type), e.g. the lens of a fish-eye camera. */
    static final int FRAME_USER_DATA = 5526;
    /** A live stream shows its first picture. */
    static final int FIRST_PICTURE = 5517;

    /** Attribute 10014 names the user id (the player's seq) that this handle answers to. */
    static final int ATTR_OWNER = 10014;

    static Session session(int handle) {
        return SESSIONS.computeIfAbsent(handle, h -> {
            Session s = new Session();
            s.handle = h;
            return s;
        });
    }

    private static int owner(Session s) {
        Integer o = s.attrs.get(ATTR_OWNER);
        return o != null ? o : s.user;
    }

    private static void post(Session s, int what, int arg1, String str, int seq) {
        MsgContent c = SdkState.content(str, null, seq);
        c.sender = s.handle;
        SdkState.post(owner(s), what, arg1, 0, c);
    }

    /** The window the handle draws into; answers that the handle plays, with its current time. */
    static int setView(int handle, Object view, int seq) {
        Session s = session(handle);
        s.view = view;
        post(s, EUIMSG.MEDIA_PLAY, view == null ? EFUN_ERROR.EE_PARAM_ERROR : 0, s.devId, seq);
        if (view != null && !s.paused) {
            post(s, EUIMSG.MEDIA_PLAY_INFO, 0, SdkState.formatTime(System.currentTimeMillis() / 1000), seq);
        }
        return 0;
    }

    /** The device shows no live picture while it sleeps on its timer or has its video masked. */
    static final int REFUSED_ASLEEP_OR_MASKED = -70127;

    private static boolean refusesPreview(SdkState.Device d) {
        return isSet(d.configs.get("General.TimingSleep"), "InSleeping") || isSet(d.configs.get("General.OneKeyMaskVideo"), "Enable");
    }

    /** key of a document held as one object, or as an array (channel 0's element). */
    private static boolean isSet(Object doc, String key) {
        if (doc instanceof com.alibaba.fastjson.JSONArray) {
            doc = ((com.alibaba.fastjson.JSONArray) doc).isEmpty() ? null : ((com.alibaba.fastjson.JSONArray) doc).get(0);
        }
        return doc instanceof com.alibaba.fastjson.JSONObject && ((com.alibaba.fastjson.JSONObject) doc).getBooleanValue(key);
    }

    /**
     * Opens a live stream of devId's channel for user: a new handle whose answers go to user.
     * MEDIA_PLAY arrives with 0 when the device is known, online, takes the app's login and is awake, else with its error
     * (EE_DEV_NOT_EXIST, EE_DEV_NOT_ONLINE, EE_DEV_PASSWORD_NOT_VALID, REFUSED_ASLEEP_OR_MASKED); then the play info (the current time) while it plays.
     * Stream -1 is a card recording, which plays while the device sleeps on its timer or masks its live picture;
     * stream -2 a cloud recording, which the cloud plays whether the device is online or asleep.
     */
    static int open(int user, String devId, int channel, int stream, Object view, int seq) {
        int handle = SdkState.NEXT_ID.getAndIncrement();
        Session s = session(handle);
        s.user = user;
        s.devId = devId;
        s.stream = stream;
        s.view = view;
        s.attrs.put(10015, 1);
        SdkState.Device d = SdkState.findDevice(devId);
        int result = 0;
        if (d == null) {
            result = EFUN_ERROR.EE_DEV_NOT_EXIST;
        } else if (stream != -2 && (!d.online || d.sleeping)) {
            result = EFUN_ERROR.EE_DEV_NOT_ONLINE;
        } else if (stream != -2 && FunSDK.refusesLogin(d, devId)) {
            result = EFUN_ERROR.EE_DEV_PASSWORD_NOT_VALID;
        } else if (channel < 0 || channel >= d.channels) {
            result = EFUN_ERROR.EE_PARAM_ERROR;
        } else if (stream >= 0 && refusesPreview(d)) {
            result = REFUSED_ASLEEP_OR_MASKED;
        }
        post(s, EUIMSG.MEDIA_PLAY, result, devId, seq);
        if (result == 0 && view != null) {
            post(s, EUIMSG.MEDIA_BUFFER_END, 0, devId, seq);
            post(s, EUIMSG.MEDIA_PLAY_INFO, 0, SdkState.formatTime(System.currentTimeMillis() / 1000), seq);
            Integer lens = d.abilities.get("FishEye/LensType");
            if (lens != null && lens > 0) {
                // A fish-eye stream tells its lens in its user data (type 4: a lens the app dewarps).
                com.lib.sdk.struct.SDK_FishEyeFrameSW frame = new com.lib.sdk.struct.SDK_FishEyeFrameSW();
                frame.st_1_lensType = lens.byteValue();
                byte[] packed = app.codec.ByteCodec.pack(frame);
                byte[] data = new byte[8 + packed.length];
                System.arraycopy(packed, 0, data, 8, packed.length);
                MsgContent c = SdkState.content(devId, data, seq);
                c.sender = handle;
                SdkState.post(owner(s), FRAME_USER_DATA, 0, 4, c);
            }
            post(s, FIRST_PICTURE, 0, devId, seq);
        }
        if (result != 0) {
            SESSIONS.remove(handle);
            return 0;
        }
        return handle;
    }

    /**
     * Plays back devId's recordings of channel from "from" (seconds) to "to" from the card (stream -1) or the cloud
     * (-2): a new handle like open; the play info reports the time of the first recording found. MEDIA_PLAY arrives with
     * EE_NO_DATA when the range holds none.
     */
    static int openRecord(int user, String devId, int channel, int stream, long from, long to, Object view, int seq) {
        SdkState.Device d = SdkState.findDevice(devId);
        java.util.List<SdkState.Record> hits = d == null ? null : Records.find(d, channel, from, to, "video");
        if (hits != null && hits.isEmpty()) {
            Session s = new Session();
            s.user = user;
            s.devId = devId;
            post(s, EUIMSG.MEDIA_PLAY, EFUN_ERROR.EE_NO_DATA, devId, seq);
            return 0;
        }
        int handle = open(user, devId, channel, stream, null, seq);
        if (handle != 0 && view != null) {
            Session s = session(handle);
            s.view = view;
            post(s, EUIMSG.MEDIA_BUFFER_END, 0, devId, seq);
            post(s, EUIMSG.MEDIA_PLAY_INFO, 0, SdkState.formatTime(Math.max(from, hits.get(0).start)), seq);
            post(s, FIRST_PICTURE, 0, devId, seq);
        }
        return handle;
    }

    /** Writes devId's recording from begin to end (seconds) to file, as a recording of this stand-in. */
    static boolean writeRecord(File file, String devId, long begin, long end) {
        Session s = new Session();
        s.devId = devId;
        s.recordStart = begin * 1000;
        return writeMp4(file, s, end * 1000);
    }

    static int pause(int handle, boolean pause, int seq) {
        Session s = session(handle);
        boolean was = s.paused;
        s.paused = pause;
        if (was && !pause) {
            post(s, EUIMSG.MEDIA_RESUME, 0, s.devId, seq);
        }
        return 0;
    }

    static int snap(int handle, String path, int seq) {
        Session s = session(handle);
        if (path == null) {
            post(s, EUIMSG.MEDIA_SNAP, EFUN_ERROR.EE_PARAM_ERROR, null, seq);
            return 0;
        }
        SdkState.Device d = SdkState.findDevice(s.devId);
        Integer lens = d == null ? null : d.abilities.get("FishEye/LensType");
        boolean ok = writeJpeg(new File(path), 320, 180, lens == null || lens <= 0 ? null : lens);
        post(s, EUIMSG.MEDIA_SNAP, ok ? 0 : EFUN_ERROR.EE_FILE_NOT_FOUND, path, seq);
        return 0;
    }

    static int startRecord(int handle, String path, int seq) {
        Session s = session(handle);
        if (path == null || s.recordPath != null) {
            post(s, EUIMSG.MEDIA_RECORD_START, EFUN_ERROR.EE_PARAM_ERROR, path, seq);
            return 0;
        }
        s.recordPath = path;
        s.recordStart = System.currentTimeMillis();
        boolean ok = writeMp4(new File(path), s, s.recordStart);
        post(s, EUIMSG.MEDIA_RECORD_START, ok ? 0 : EFUN_ERROR.EE_FILE_NOT_FOUND, path, seq);
        return 0;
    }

    /** Closes the recording: the file gets its end time; arg1 is its length in seconds. */
    static int stopRecord(int handle, int seq) {
        Session s = session(handle);
        String path = s.recordPath;
        if (path == null) {
            post(s, EUIMSG.MEDIA_RECORD_STOP, EFUN_ERROR.EE_PARAM_ERROR, null, seq);
            return 0;
        }
        long end = System.currentTimeMillis();
        boolean ok = writeMp4(new File(path), s, end);
        s.recordPath = null;
        post(s, EUIMSG.MEDIA_RECORD_STOP, ok ? (int) ((end - s.recordStart) / 1000) : EFUN_ERROR.EE_FILE_NOT_FOUND, path, seq);
        return 0;
    }

    static void stop(int handle) {
        Session s = SESSIONS.remove(handle);
        if (s == null) {
            return;
        }
        if (s.recordPath != null) {
            writeMp4(new File(s.recordPath), s, System.currentTimeMillis());
        }
        JSONObject line = new JSONObject(true);
        line.put("devId", s.devId);
        line.put("seconds", (System.currentTimeMillis() - s.playStart) / 1000);
        FunSDK.addPlayStatistics(line.toJSONString());
    }

    /** A small JPEG; with lens, a comment segment "lens=N" after the start marker. */
    static boolean writeJpeg(File file, int width, int height, Integer lens) {
        try {
            File dir = file.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bmp.eraseColor(Color.DKGRAY);
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
            byte[] data = jpeg.toByteArray();
            try (OutputStream out = new FileOutputStream(file)) {
                if (lens != null && data.length > 2 && (data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xD8) {
                    byte[] text = ("lens=" + lens).getBytes(StandardCharsets.US_ASCII);
                    out.write(data, 0, 2);
                    out.write(new byte[]{(byte) 0xFF, (byte) 0xFE, (byte) ((text.length + 2) >> 8), (byte) (text.length + 2)});
                    out.write(text);
                    out.write(data, 2, data.length - 2);
                } else {
                    out.write(data);
                }
            }
            return file.length() > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /** The lens number of a "lens=N" comment segment at the start of a JPEG, else 0. */
    static int readLensMark(String path) {
        if (path == null) {
            return 0;
        }
        try (InputStream in = new FileInputStream(path)) {
            byte[] head = new byte[64];
            int n = in.read(head);
            if (n < 6 || (head[0] & 0xFF) != 0xFF || (head[1] & 0xFF) != 0xD8
                    || (head[2] & 0xFF) != 0xFF || (head[3] & 0xFF) != 0xFE) {
                return 0;
            }
            int len = ((head[4] & 0xFF) << 8) | (head[5] & 0xFF);
            String text = new String(head, 6, Math.max(0, Math.min(len - 2, n - 6)), StandardCharsets.US_ASCII);
            return text.startsWith("lens=") ? Integer.parseInt(text.substring(5)) : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /** An ISO media file: an "ftyp" box and a "free" box holding what was recorded. */
    static boolean writeMp4(File file, Session s, long until) {
        try {
            File dir = file.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            JSONObject info = new JSONObject(true);
            info.put("devId", s.devId);
            info.put("start", s.recordStart);
            info.put("end", until);
            byte[] body = info.toJSONString().getBytes(StandardCharsets.UTF_8);
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(box("ftyp", "isom\0\0\2\0isommp41".getBytes(StandardCharsets.US_ASCII)));
                out.write(box("free", body));
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static byte[] box(String type, byte[] body) {
        int size = body.length + 8;
        byte[] out = new byte[size];
        out[0] = (byte) (size >>> 24);
        out[1] = (byte) (size >>> 16);
        out[2] = (byte) (size >>> 8);
        out[3] = (byte) size;
        System.arraycopy(type.getBytes(StandardCharsets.US_ASCII), 0, out, 4, 4);
        System.arraycopy(body, 0, out, 8, body.length);
        return out;
    }

    /** "mp4" for an ISO media file ("ftyp" box first), null otherwise. */
    static String container(String path) {
        if (path == null) {
            return null;
        }
        try (InputStream in = new FileInputStream(path)) {
            byte[] head = new byte[8];
            if (in.read(head) == 8 && "ftyp".equals(new String(head, 4, 4, StandardCharsets.US_ASCII))) {
                return "mp4";
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }
}
