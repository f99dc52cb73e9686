/*
 * Static helpers that read device, network and package facts and decrypt server answers. They
 * share no state apart from the log tag and the key alphabet, and need no call order. decrypt must
 * be given the same key that getSignKey produced for that request. Every method except getSignKey,
 * describe and formatValue catches all exceptions, logs them through Logger and falls back to ""
 * or false.
 */
package com.ixbevan.pay.core2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Device facts for the proxy's server requests and stats. No method throws or returns null.
 */
public class DeviceUtils {
    private static String tag = "DeviceUtils";

    private static final String KEY_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    /**
     * Without the network-state permission a SecurityException lands in the catch; that case, a
     * missing service and no active network all give false.
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = manager.getActiveNetworkInfo();
            return network != null && network.isConnected();
        } catch (Exception e) {
            Logger.logException(tag, e);
        }
        return false;
    }

    /**
     * The IMEI, or ANDROID_ID where the IMEI can't be read.
     */
    public static String getDeviceId(Context context) {
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId can throw without phone-state permission, or return null on devices
            // without telephony; either way id stays empty and the ANDROID_ID fallback runs.
            id = tm.getDeviceId();
        } catch (Exception e) {
            Logger.logException(tag, e);
        }
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // ANDROID_ID itself may be null, so the result becomes "" rather than null.
        return id == null ? "" : id;
    }

    /**
     * A fresh 16-character session key: sent inside the encrypted request and used to decrypt its answer.
     */
    public static String getSignKey() {
        SecureRandom random = new SecureRandom();
        StringBuilder builder = new StringBuilder();
        // Each of the 16 characters is drawn uniformly from the 62 in KEY_CHARS, about 16 × 5.95 ≈
        // 95 bits. As ASCII that is exactly 16 bytes, the AES-128 key length decrypt needs.
        for (int i = 0; i < 16; i++) {
            builder.append(KEY_CHARS.charAt(random.nextInt(KEY_CHARS.length())));
        }
        return builder.toString();
    }

    public static String getSimOperator(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String operator = tm.getSimOperator();
            if (operator != null) {
                return operator;
            }
        } catch (Exception e) {
            Logger.logException(tag, e);
        }
        return "";
    }

    /**
     * The first IPv4 address that is not loopback.
     */
    public static String getIpAddress(Context context) {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // getNetworkInterfaces can return null when no interface exists, so the loop checks it
            // before calling hasMoreElements.
            while (interfaces != null && interfaces.hasMoreElements()) {
                Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    // A length of 4 bytes keeps IPv4 only, since IPv6 addresses are 16 bytes.
                    // Interfaces are tried in system order, so with both Wi-Fi and mobile data up,
                    // either one may be returned.
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException(tag, e);
        }
        return "";
    }

    public static String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionName is optional in the manifest and may be null; a missing package throws
            // NameNotFoundException, which is caught below.
            if (info.versionName != null) {
                return info.versionName;
            }
        } catch (Exception e) {
            Logger.logException(tag, e);
        }
        return "";
    }

    /**
     * Model and system version, e.g. "Nexus_5_4.4", with no characters that need escaping.
     */
    public static String describe(Context context) {
        String text = Build.MODEL + "_" + Build.VERSION.RELEASE;
        // Every character other than letters, digits, dot, underscore and hyphen becomes "_". For
        // example, model "AB-12 (X)" with release "9" gives "AB-12__X__9".
        return text.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    /**
     * The package's channel id (qudaoId of assets/zConfig/pps_packetid.properties), or def.
     */
    public static String getChannel(Context context, String def) {
        try {
            InputStream in = context.getAssets().open("zConfig/pps_packetid.properties");
            Properties p = new Properties();
            p.load(in);
            in.close();
            // A missing file, an unreadable asset and a blank qudaoId all fall through to def, and
            // a null def becomes "".
            String channel = p.getProperty("qudaoId");
            if (!TextUtils.isEmpty(channel)) {
                return channel;
            }
        } catch (Exception e) {
            Logger.logException(tag, e);
        }
        return def == null ? "" : def;
    }

    /**
     * Decrypts the server's answer with the session key from getSignKey: Base64 of AES/ECB/PKCS5Padding.
     * Returns "" when it can't.
     */
    public static String decrypt(String key, String data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // The key string's UTF-8 bytes are the AES key, so it must be 16, 24 or 32 bytes long.
            // A 16-character key from getSignKey gives AES-128; any other length throws
            // InvalidKeyException and ends in "".
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
            // Base64.DEFAULT accepts line breaks in data. Bad Base64 throws
            // IllegalArgumentException and a wrong key or damaged data throws BadPaddingException;
            // both are caught.
            return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), "UTF-8");
        } catch (Exception e) {
            Logger.logException(tag, e);
        }
        return "";
    }

    /**
     * A value for the stats agent: null becomes "", others are trimmed.
     */
    public static String formatValue(String value) {
        return value == null ? "" : value.trim();
    }
}
