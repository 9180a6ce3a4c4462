/*
 * Holds a data string paired with a user id, with plain getters and setters and no logic.
 */
package com.sydevia.data;

public class EmailResult {

    public String data;
    public String userId;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
