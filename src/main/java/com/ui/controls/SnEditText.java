/*
 * Parses its own text on every change and keeps the serial, password and type in fields that the
 * getters read. Text that is empty, or 8 to 32 letters and digits, is taken as the serial itself.
 * Anything else is passed to FunSDK.DecQRCodeDevInfo, and the result is read as &-separated
 * key=value pairs. The setters change the stored values without touching the text, and the next
 * edit parses again over them.
 */
package com.ui.controls;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.lib.FunSDK;

/**
 * Field for a device's serial number. The text is either the serial itself or the text of the
 * device's own QR code ("sn=...&type=...&pwd=..."), from which serial, type and password are
 * taken. Text that is neither marks the field invalid (isValid false) until setInvalid clears it.
 */
public class SnEditText extends EditText {

    private String devSn = "";
    private String devPsd = "";
    private int type = -1;
    private boolean invalid;

    public SnEditText(Context context) {
        this(context, null);
    }

    public SnEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimming keeps spaces around a pasted or scanned value from failing the serial
                // check.
                parse(s == null ? "" : s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private static boolean isSn(String text) {
        return text.matches("[A-Za-z0-9]{8,32}");
    }

    private void parse(String text) {
        // Empty text clears both the invalid flag and the serial; the password and type are kept.
        if (text.isEmpty() || isSn(text)) {
            invalid = false;
            devSn = text;
            return;
        }
        String plain = FunSDK.DecQRCodeDevInfo(text);
        String sn = null;
        for (String pair : plain.split("&")) {
            int eq = pair.indexOf('=');
            // Pairs with no key, such as "=x" or "abc", are skipped.
            if (eq <= 0) {
                continue;
            }
            String key = pair.substring(0, eq).trim();
            String value = pair.substring(eq + 1).trim();
            if ("sn".equals(key)) {
                sn = value;
            } else if ("type".equals(key)) {
                try {
                    // Integer.decode also takes hex with a 0x prefix, so "type=0x10" gives 16.
                    type = Integer.decode(value);
                } catch (NumberFormatException ignored) {
                    // type stays as it was
                }
            } else if ("pwd".equals(key) || "password".equals(key)) {
                devPsd = value;
            }
        }
        // Without a valid sn pair, the earlier devSn is kept and the flag is set; a password or
        // type read above is still stored.
        if (sn != null && isSn(sn)) {
            devSn = sn;
            invalid = false;
        } else {
            invalid = true;
        }
    }

    public boolean isValid() {
        return !invalid;
    }

    public void setInvalid(boolean invalid) {
        this.invalid = invalid;
    }

    public String getDevSn() {
        return devSn;
    }

    public void setDevSn(String devSn) {
        this.devSn = devSn == null ? "" : devSn;
    }

    public String getDevPsd() {
        return devPsd;
    }

    public void setDevPsd(String devPsd) {
        this.devPsd = devPsd == null ? "" : devPsd;
    }

    /** Device type read from a device QR text or set by the user; -1 when unknown. */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
