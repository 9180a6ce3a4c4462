/*
 * Parses a space-separated credential string into a user name and password, read from tokens
 * p1:value and p2:value.
 */
package com.sydevia.data;

import com.lib.sdk.bean.StringUtils;

public class PasswordBean {
    public String user;
    public String pwd;

    public static PasswordBean decEncode(String netPassword) {
        PasswordBean passwordBean = new PasswordBean();

        try {
            //用空格作为分隔符解析
            String[] user = netPassword.split(" ");
            // Example: "p1:admin p2:secret" gives user admin and password secret. Any exception,
            // such as null input or a bare "p1:", is caught and the bean is returned as filled so
            // far.
            for (String s : user) {
                String str = s.trim();
                if (str.contains(":")) {
                    //用：号做分隔符
                    String[] s1 = str.split(":");
                    // Keeps only the text after the first colon and before any second one, so
                    // "p2:a:b" stores "a".
                    if ("p1".equals(s1[0])) {
                        passwordBean.setUser(s1[1]);
                    } else if ("p2".equals(s1[0])) {
                        passwordBean.setPwd(s1[1]);
                    }

                    // Checked after each colon token; "p1:admin p2:abc" clears both fields.
                    if (!StringUtils.isStringNULL(passwordBean.getPwd())) {
                        if (passwordBean.getPwd().length() <= 3) {
                            passwordBean.setPwd("");
                            passwordBean.setUser("");
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return passwordBean;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    @Override
    public String toString() {
        return "PasswordBean{" +
                "user='" + user + '\'' +
                ", pwd='" + pwd + '\'' +
                '}';
    }
}
