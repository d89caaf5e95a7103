/*
 * Provides SHA-256 hex digests, char-scrambling transforms that feed them, and an encryptor that
 * outputs Base64 with NO_WRAP. The transformation name and default IV come from byte arrays.
 * encryptAes builds its key the same way as CipherUtils.decryptAes: the password's UTF-8 bytes,
 * zero-padded or truncated to 32. Hashing failures give "" and encryption failures give null,
 * after logging.
 */
package com.garlelio.plug.internal.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {

    public static String toHex(byte[] bytes) {
        StringBuilder ret = new StringBuilder();
        for (byte aByte : bytes) {
            // Each byte becomes two lowercase hex digits, so byte -1 gives "ff" and the output is
            // twice the input length.
            String hex = String.format("%02x", aByte & 0xFF);
            ret.append(hex);
        }
        return ret.toString();
    }

    public static String sha256Hex(String s) {
        String str = "";
        try {

            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(s.getBytes(StandardCharsets.UTF_8));
            return toHex(messageDigest.digest());

        } catch (Throwable t) {
            Logger.logError("Str", "SHA-256 error", t);
            return str;
        }
    }

    public static String sha256Middle(String s) {
        String ss = sha256Hex(s);
        // Catches the "" that sha256Hex returns on error; otherwise the middle 32 of the 64 hex
        // characters are kept.
        if (ss.length() != 64) {
            return "";
        }
        return ss.substring(16, 48);
    }

    /**
     * Each char swaps its bytes: the low byte XOR key becomes the high byte, and the high byte XOR
     * key+1 becomes the low byte. key then rises by 2, and only its low 8 bits survive the byte
     * casts.
     */
    public static String deriveKeyHash(String s) {
        int key = 0x8e8e8e;
        char[] bytes = s.toCharArray();
        for (int i = 0; i < bytes.length; i++) {
            char b = bytes[i];
            int next = key + 1;
            byte high = (byte) ((b & 0xff) ^ key);
            key += 2;
            // 高低字节互换并分别异或
            bytes[i] = (char) ((byte) ((b >> 8) ^ next) | high << 8);
        }
        return CryptoUtils.sha256Middle(new String(bytes));
    }

    public static byte[] getTransformName() {
        return new byte[] {65, 69, 83, 47, 67, 84, 82, 47, 80, 75, 67, 83, 53, 80, 97, 100, 100, 105, 110, 103};
    }

    public static byte[] getDefaultIv() {
        return new byte[] {103, 110, 105, 100, 100, 97, 80, 55, 75, 80, 82, 84, 67, 83, 69, 65};
    }

    public static String encryptDefault(String data, String pwdPart) {
        String ivStr = new String(getDefaultIv());
        // Every value in the IV array is below 128, so the round trip through String and UTF-8
        // keeps the same 16 bytes.
        byte[] iv = ivStr.getBytes(StandardCharsets.UTF_8);
        return CryptoUtils.encryptAes(data, pwdPart, iv);
    }

    public static String encryptAes(String data, String pwd, byte[] iv) {
        try {
            byte[] keyBytes = new byte[16 * 2];
            byte[] pwdBytes = pwd.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(pwdBytes, 0, keyBytes, 0, Math.min(keyBytes.length, pwdBytes.length));

            Cipher cipher = Cipher.getInstance(new String(CryptoUtils.getTransformName()));

            SecretKey secretKey = new SecretKeySpec(keyBytes, new String(new byte[] {65, 69, 83}));
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);

            cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec);

            byte[] baData = data.getBytes(StandardCharsets.UTF_8);
            byte[] encryptedData = cipher.doFinal(baData);

            return Base64.encodeToString(encryptedData, Base64.NO_WRAP);
        } catch (Throwable t) {
            Logger.logError("Cipher", "en error", t);
            return null;
        }
    }

    /**
     * Scrambles each char with shifts of 4 and a key rising by 2, then hashes characters 16 to 31
     * only. An input shorter than 32 chars throws StringIndexOutOfBoundsException, which is not
     * caught.
     */
    public static String hashSeedPart(String s) {
        int key = 0xf1f2f3;

        char[] bytes = s.toCharArray();
        for (int i = 0; i < bytes.length; i++) {
            char b = bytes[i];
            int next = key + 1;
            byte high = (byte) ((b & 0xfe) ^ key);
            key += 2;
            bytes[i] = (char) ((byte) ((b >> 4) ^ next) | high << 4);
        }

        return sha256Hex(new String(bytes).substring(16, 32));
    }
}
