/*
 * Encrypts request text with an RSA public key that is built once, when the class loads, from the
 * decimal modulus and exponent in IXAppConfigs. The text's bytes are split into chunks that fit
 * one PKCS#1 v1.5 block. Each chunk is encrypted, and the upper-case hex of all blocks is joined
 * in order. Any failure, including a key that could not be built, is logged and gives an empty
 * string.
 */
package com.ixbevan.pay.core2;

import com.ixbevan.pay.app.IXAppConfigs;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RSAUtils {
    /**
     * Built by the static initializer. If the modulus or exponent does not parse, this stays null
     * for the life of the process and every encrypt call returns an empty string.
     */
    private final static RSAPublicKey PUBLIC_KEY = loadPublicKey();

    /**
     * A null plain text throws inside encryptChunks and also results in an empty string.
     */
    public static String encrypt(String plain) {
        String encrypted = "";
        try {
            // the plain text carries the token and the session key, so only its length is logged
            Logger.debug("RSAUtils", "original length: " + (plain == null ? 0 : plain.length()));
            encrypted = encryptChunks(plain, PUBLIC_KEY);
            Logger.debug("RSAUtils", "encode: " + encrypted);
        } catch (Exception e) {
            Logger.logException("RSAUtils", e);
        } catch (Error e) {
            Logger.logError("RSAUtils", e);
        }
        return encrypted;
    }

    private static String encryptChunks(String plain, RSAPublicKey key)
            throws InvalidKeyException, NoSuchAlgorithmException,
                   BadPaddingException, IllegalBlockSizeException,
                   NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        int bitlength = key.getModulus().bitLength();
        // chunks are cut from the bytes: a multibyte character would push a chunk cut by chars past the limit
        byte[] data = plain.getBytes();
        // PKCS#1 v1.5 padding takes 11 bytes of each block. With a 1024-bit key a chunk holds at
        // most 128 - 11 = 117 bytes, so 300 bytes become chunks of 117, 117 and 66, each encrypted
        // to a full 128-byte block.
        int l = bitlength / 8 - 11;
        String mi = "";
        for (int k = 0; k < data.length; k += l)
        {
            // Every byte becomes two hex characters, so with a 1024-bit key each chunk adds 256
            // characters to the output.
            mi += toHex(cipher.doFinal(data, k, Math.min(l, data.length - k)));
        }
        return mi;
    }

    private static String toHex(byte[] b)
    {
        char[] buf = new char[b.length * 2];
        for (int i = 0; i < b.length; i++) {
            // The high nibble comes first. 48 is '0' and 65 is 'A', so the byte 0x3F becomes "3F"
            // and the letters are upper case.
            int c = (b[i] & 0xf0) >> 4 & 0xf;
            buf[(i * 2)] = (char) (c > 9 ? c + 65 - 10 : c + 48);
            c = b[i] & 0xf;
            buf[(i * 2 + 1)] = (char) (c > 9 ? c + 65 - 10 : c + 48);
        }
        return new String(buf);
    }

    private static RSAPublicKey loadPublicKey() {
        return buildPublicKey(IXAppConfigs.getIxbevanModulus(), IXAppConfigs.getIxbevanPubexp());
    }

    private static RSAPublicKey buildPublicKey(String modulus, String exponent) {
        RSAPublicKey key = null;
        try {
            // Both strings are parsed as base-ten integers; any parse or key-spec failure is
            // caught below and leaves the key null.
            BigInteger m = new BigInteger(modulus);
            BigInteger e = new BigInteger(exponent);
            RSAPublicKeySpec spec = new RSAPublicKeySpec(m, e);
            KeyFactory factory = KeyFactory.getInstance("RSA");
            key = (RSAPublicKey) factory.generatePublic(spec);
        } catch (Exception e) {
            Logger.logException("RSAUtils", e);
        }
        return key;
    }
}
