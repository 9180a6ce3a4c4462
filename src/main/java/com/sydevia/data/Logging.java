/*
 * Pairs a date string with log text whose shown part ends at the "---END_SIGN" marker.
 */
package com.sydevia.data;

public class Logging {
    public String date;
    public String _log;

    public boolean _bFormat = true;

    public String getDate() {
        return date;
    }

    public String getLog() {

        // Trims once, then clears the flag. Example: "boot ok---END_SIGN x" becomes "boot ok", but
        // a marker at index 0 is kept.
        if (_bFormat) {

            _bFormat = false;

            int nIndex = _log.indexOf("---END_SIGN");

            if (nIndex > 0) {

                _log = _log.substring(0, nIndex);
            }
        }

        return _log;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Logging(String date, String log) {

        this._log = log;
        this.date = date;
    }
}
