/*
 * Symmetric encryption for the server exchange, plus hex digests. encrypt draws a fresh IV per
 * message and puts it in front, decrypt splits it off again, and the key string's own bytes are
 * the AES key. SHA256 with length 32 gives exactly the 32-character key this AES-256 scheme needs,
 * which is how ServerRequest derives its key.
 */
package com.velvaza.utils.encryption;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256-CBC with PKCS5 padding: the key is the 32 UTF-8 bytes given, and a message is
 * Base64(random IV + cipher text).
 */
public class CryptLib {

    /**
     * One Cipher is re-initialised by every call, so calls on the same instance must not overlap
     * across threads.
     */
    private final Cipher cipher;

    public CryptLib() throws NoSuchAlgorithmException, NoSuchPaddingException {
        cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    }

    public String encrypt(String text, String key) throws Exception {
        // The IV is new on every call, so the same text under the same key encrypts differently
        // each time.
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        // E.g. 5 bytes of text pad to one 16-byte block, giving 16 + 16 = 32 bytes and 44 Base64
        // characters.
        byte[] message = Arrays.copyOf(iv, iv.length + encrypted.length);
        System.arraycopy(encrypted, 0, message, iv.length, encrypted.length);
        return Base64.encodeToString(message, Base64.NO_WRAP);
    }

    public String decrypt(String text, String key) throws Exception {
        // DEFAULT decoding also accepts the unwrapped output of encrypt.
        byte[] message = Base64.decode(text, Base64.DEFAULT);
        // The first 16 bytes are the IV, so a message shorter than 16 bytes throws here.
        cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(message, 0, 16));
        // With the wrong key the padding check usually fails, and doFinal throws instead of
        // returning text.
        return new String(cipher.doFinal(message, 16, message.length - 16), StandardCharsets.UTF_8);
    }

    private static SecretKeySpec secretKey(String key) {
        // AES takes only 16, 24 or 32 key bytes, and other lengths fail at init. A 32-character
        // hex string gives 32 bytes, i.e. AES-256.
        return new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
    }

    /**
     * Hex SHA-256 of text, cut to length characters.
     */
    public static String SHA256(String text, int length) throws NoSuchAlgorithmException {
        String hex = hexDigest("SHA-256", text);
        // The full hex is 64 characters. A length of 32 keeps the first half, and 64 or more
        // returns it whole.
        return length < hex.length() ? hex.substring(0, length) : hex;
    }

    public static String SHA512(String text) throws NoSuchAlgorithmException {
        return hexDigest("SHA-512", text);
    }

    private static String hexDigest(String algorithm, String text) throws NoSuchAlgorithmException {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8)))
            hex.append(String.format("%02x", b));
        return hex.toString();
    }
}
