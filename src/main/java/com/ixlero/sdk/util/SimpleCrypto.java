/*
 * Encrypts and decrypts strings with AES under a key hashed from a passphrase, carrying ciphertext
 * as uppercase hex, and computes lowercase hex MD5 digests. encrypt turns text into
 * default-charset bytes, encrypts them with getRawKey's 16-byte key and hex-encodes the result.
 * decrypt runs the same steps backward through toByte and the same Cipher transformation, so a
 * round trip needs the same passphrase and the same platform charset on both sides.
 */
package com.ixlero.sdk.util;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class SimpleCrypto {

    private static final String HEX = "0123456789ABCDEF";

    private static void appendHex(StringBuffer sb, byte b) {
        // Masking after the shift undoes sign extension: for b = -1 (0xFF), b >> 4 is -1 and &
        // 0x0f gives 15, so the pair written is FF.
        sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
    }

    public static String decrypt(String key, String byteStr)
            throws InvalidKeyException, NoSuchAlgorithmException,
            NoSuchProviderException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        byte[] keyByte = getRawKey(key.getBytes());
        byte[] byteArr = toByte(byteStr);
        // The plaintext bytes become a String in the platform default charset, matching
        // content.getBytes() in encrypt.
        return new String(decrypt(keyByte, byteArr));
    }

    private static byte[] decrypt(byte[] rawKey, byte[] encrypted)
            throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        return cipher.doFinal(encrypted);
    }

    public static String encrypt(String key, String content)
            throws InvalidKeyException, NoSuchAlgorithmException,
            NoSuchProviderException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        byte[] keyByte = getRawKey(key.getBytes());
        byte[] contentByte = content.getBytes();
        return toHex(encrypt(keyByte, contentByte));
    }

    private static byte[] encrypt(byte[] rawKey, byte[] bytes)
            throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        return cipher.doFinal(bytes);
    }

    /**
     * Inverse of toHex(String): hex pairs become bytes, then a default-charset String.
     */
    public static String fromHex(String hex) {
        return new String(toByte(hex));
    }

    // 128-bit AES key derived from the seed by SHA-256 (the same seed always gives the same key)
    private static byte[] getRawKey(byte[] seed)
            throws NoSuchAlgorithmException, NoSuchProviderException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(seed);
        return Arrays.copyOf(digest, 16);
    }

    public static byte[] toByte(String hexString) {
        // Each pair of characters becomes one byte, and an odd trailing character is ignored, so
        // 0A1 yields the single byte 0x0A; a non-hex pair throws NumberFormatException.
        // Integer.valueOf parses a pair as 0 to 255 and byteValue wraps values above 127, so FF
        // becomes -1.
        int len = hexString.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++) {
            result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2),
                    16).byteValue();
        }
        return result;
    }

    public static String toHex(String txt) {
        return toHex(txt.getBytes());
    }

    public static String toHex(byte[] buf) {
        if (buf != null) {
            StringBuffer result = new StringBuffer(2 * buf.length);
            for (int i = 0; i < buf.length; i++) {
                appendHex(result, buf[i]);
            }
            return result.toString();
        }
        // A null array encodes to the empty string rather than throwing.
        return "";
    }

    public static String toMd5(String txt) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(txt.getBytes());
            byte[] md5Byte = md5.digest();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < md5Byte.length; i++) {
                int val = (md5Byte[i]) & 0xff;
                String str = Integer.toHexString(val);
                // Integer.toHexString drops the leading zero for values up to 15, so 5 is written
                // as 05 to keep two characters per byte and 32 in all; the output is lowercase,
                // unlike toHex.
                if (val > 15) {
                    sb.append(str);
                } else {
                    sb.append("0").append(str);
                }
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

}
