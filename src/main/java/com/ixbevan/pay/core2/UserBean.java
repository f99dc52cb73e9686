/*
 * Holds the result of a token check, filled in by parse from the server's JSON reply. The result
 * code is stored first and then picks one of two branches. On the first branch the data field is
 * decrypted with the request's sign key, and the user's id, names, age, profile fields and verify
 * flag are copied in. On the other branch data is read as plain JSON, and only the verify flag and
 * a reason are taken. Fields are parsed one at a time, so an exception midway keeps the fields
 * already set; it is logged and swallowed. An empty userId is how ServerApi and LoginTask detect
 * failure.
 */
package com.ixbevan.pay.core2;

import android.text.TextUtils;

import org.json.JSONObject;

public class UserBean {
	
    private static String TAG = "APUserBean";

    /**
     * Set before the branch is chosen, so it is kept on both branches. It stays empty when the
     * reply is empty or not valid JSON.
     */
    public String resultCode = "";

    public String userId = "";
    public String openId = "";
    public String name = "";
    public String channelAccount = "";
    public String age = "";

    public String nick = "";
    public String area = "";
    public String avatar = "";

    /**
     * Starts true, so a reply with no verify field counts as verified; only an explicit false from
     * the server changes it.
     */
    public boolean verified = true;
    public String reason = "";

    public UserBean() {
    }

    /**
     * key must be the sign key sent with the request, because it decrypts the data field on the
     * first branch.
     */
    public void parse(String key, String buf) {
        try {
            if (!TextUtils.isEmpty(buf)) {
                JSONObject json = new JSONObject(buf);
                if (!json.isNull("")) {
                    resultCode = json.getString("");
                    if ("".equals(resultCode)) {
                        if (!json.isNull("data")) {
                            String data = DeviceUtils.decrypt(key, json.getString("data"));
                            Logger.debug(TAG, "info: " + data);

                            JSONObject info = new JSONObject(data);
                            if (!info.isNull("")) {
                                this.userId = info.getString("");
                            }
                            if (!info.isNull("")) {
                                this.openId = info.getString("");
                            }
                            if (!info.isNull("name")) {
                                this.name = info.getString("name");
                            }
                            if (!info.isNull("")) {
                                this.channelAccount = info.getString("");
                            }
                            if (!info.isNull("age")) {
                                this.age = info.getString("age");
                            }
                            if (!info.isNull("nick")) {
                                this.nick = info.getString("nick");
                            }
                            if (!info.isNull("area")) {
                                this.area = info.getString("area");
                            }
                            if (!info.isNull("avatar")) {
                                this.avatar = info.getString("avatar");
                            }
                            if (!info.isNull("verify")) {
                                // getBoolean accepts a JSON boolean or the strings "true" and
                                // "false" in any letter case; any other value throws. This is the
                                // last field read, so a throw here loses nothing that was already
                                // parsed.
                                this.verified = info.getBoolean("verify");
                            }
                        }
                    } else {
                        if (!json.isNull("data")) {
                            // Not decrypted on this branch, so data must already be JSON text, or
                            // the constructor below throws and verified and reason keep their
                            // defaults.
                            String data = json.getString("data");
                            Logger.debug(TAG, "info: " + data);

                            JSONObject info = new JSONObject(data);
                            if (!info.isNull("verify")) {
                                this.verified = info.getBoolean("verify");
                            }
                            if (!info.isNull("reason")) {
                                this.reason = info.getString("reason");
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }
}
