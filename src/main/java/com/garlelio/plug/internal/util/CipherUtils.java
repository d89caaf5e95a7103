/*
 * Decrypts Base64 input with transformation names, keys and IVs built at runtime from numeric seed
 * arrays. Three bit transforms turn seed arrays into strings: intsToString, longsToString or
 * longRangeToString, and xorIntsToString. Each decrypt method pads or truncates the password to 32
 * bytes, decodes the input with NO_WRAP and returns the plaintext in the default charset. On any
 * failure it logs a warning and returns null.
 */
package com.garlelio.plug.internal.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.LinkedList;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CipherUtils {
    /**
     * Each seed getter builds a new array on every call, so a caller may modify the result without
     * affecting later calls.
     */
    public static int[] getSeedIntsA() {
        return new int[] {208,444,928,1632,3360,240};
    }

    public static int[] getSeedIntsB() {
        return new int[] {206,440,840,1600,3200,194,320,440,1200,2560,164,336,536,1328,2208,130};
    }

    public static long[] getSeedLongsA() {
        // 密钥数据占位
        return new long[32];
    }

    public static long[] getSeedLongsB() {
        return new long[] {8158462L,16316904L,32632984L,65267424L,130531552L,261062656L,522126080L,
                1044277760L,2088512512L,4177014784L,8354027520L,16708116480L,33417060352L,66832482304L,
                133665554432L,267330846720L,534661824512L,1069322600448L,2138657783808L,4277307179008L
        };
    }

    public static int[] getSeedIntsC() {
        return new int[] {18422170,36844320,73688808,147376640,294754912,589509824,1179019392,
                -1936933888,421103616,842233856,1684449280,-926138368,-1852465152,
                590495744,1182629888,-1929445376,435159040,869269504,1736441856,-813694976
        };
    }

    public static int[] getSeedIntsD() {
        return new int[] {230,400,856,736,3392,230,444,880};
    }

    public static int[] getSeedIntsE() {
        return new int[] {130,276,664,752,2144,168,328,376,1280,2400,134,332,424,1280,3104,200,400,
                840,1760,3296
        };
    }

    public static long[] getSeedLongsC() {
        // 密钥数据占位
        return new long[32];
    }

    public static int[] getSeedIntsF() {
        return new int[] {18422264,36844420,73688952,147378096,294756032,589512576,1179021312,-1936916992,421121536};
    }

    public static long[] getSeedLongsD() {
        return new long[] {8158364L,16316736L,32633240L,65266304L,130533056L,261065344L,522130816L,
                1044261632L,2088528384L,4177110016L,8354074624L,16708247552L,33416323072L,66832646144L
        };
    }

    public static int[] getSeedIntsG() {
        return new int[] {110,204,776,1584,1824,104,212,456,800,3104,110,392,432,800,3136,108};
    }

    public static int[] getSeedIntsH() {
        return new int[] {18422128,36844284,73688536,147377056,294753344,589511872,1179023744,
                -1936940032,421129728,842258432,1684340736,-926224384,-1852497920,
                591380480,1182760960,-1929445376
        };
    }

    public static long[] getSeedLongsE() {
        return new long[] {8158462L,16316880L,32633128L,65265888L,130531584L,261064256L,522128128L,
                1044263680L,2088523264L,4177122304L,8354064384L,16708055040L,33416478720L,66833072128L,
                133665390592L,267331829760L,534671917056L,1069326532608L,2138637860864L,4277354364928L,
                8554591289344L,17109182578688L,34218214162432L,68436461879296L,136875440340992L,
                273747927891968L,547500956057600L,1094983390068736L,2190004897972224L,4380010869686272L,
                8759918660157440L,17519790075674624L
        };
    }

    public static int[] getSeedIntsI() {
        return new int[] {194,400,920};
    }

    public static String intsToString(int[] arr) {
        byte[] bytes = new byte[arr.length];
        for (int i = 0; i < arr.length; i++) {
            // The shift binds after + and %, so the amount is (i % 5) + 1 and cycles through 1 to
            // 5. At index 2, a value of 200 becomes 200 >> 3 = 25, and only the low 8 bits are
            // kept.
            bytes[i] = (byte) (arr[i] >> i % 5 + 1);
        }
        return new String(bytes);
    }

    public static String longsToString(long[] arr) {
        byte[] bytes = new byte[arr.length];
        // Only the low byte of key matters after the byte cast, so the effective XOR byte rises by
        // one per element and wraps at 256.
        int key = 0x3e3e3e;
        for (int i = 0; i < arr.length; i++) {
            long x = arr[i];
            bytes[i] = (byte) ((x >> (i + 1)) ^ (key++));
        }
        return new String(bytes);
    }

    /**
     * Applies the longsToString transform to indices start up to line. The key restarts at its
     * initial value and the shift uses the absolute index, so with start 0 the result equals the
     * first line characters of longsToString. Slots past arr.length stay 0, and line < start
     * throws.
     */
    public static String longRangeToString(long[] arr, int start, int line) {
        int key = 0x3e3e3e;
        byte[] bytes = new byte[line - start];
        for (int i = start; i < Math.min(arr.length, line); i++) {
            long x = arr[i];
            bytes[i - start] = (byte) ((x >> (i + 1)) ^ (key++));
        }
        return new String(bytes);
    }

    public static String xorIntsToString(int[] arr) {
        byte[] bytes = new byte[arr.length];
        int key = 0x8c8c8c;
        for (int i = 0; i < arr.length; i++) {
            int x = arr[i];
            // An int shift uses only the low 5 bits of i + 1, so the shift would wrap at index 31;
            // the seed arrays used here are at most 20 long.
            bytes[i] = (byte) ((key++) ^ (x >> (i + 1)));
        }
        return new String(bytes);
    }

    public static int[] getSeedIntsJ() {
        return new int[] {18422234,36844532,73689072,147377408,294755968,589511936,1179022080,-1936920064,421132800,842261504};
    }

    /**
     * The IV string comes from the first 16 entries of the same seed array as the key, so it
     * matches the key string's first 16 characters.
     */
    public static String decrypt(String data) {
        String pwd = CipherUtils.longsToString(CipherUtils.getSeedLongsA());
        String iv = CipherUtils.longRangeToString(CipherUtils.getSeedLongsA(), 0, 16);

        return CipherUtils.decryptWithIv(data, pwd, iv);
    }

    public static String decryptWithIv(String data, String pwd, String iv) {
        return decryptAes(data, pwd, iv.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Returns [cipherText, key, iv] in that order. Input with no "::" makes arr[1] throw, and
     * this returns null.
     */
    public static LinkedList<String> parseEnvelope(String envelope) {
        try {

            // The key comes from a fixed seed, not from the envelope, so it is the same for every
            // call.
            String key = CipherUtils.longsToString(CipherUtils.getSeedLongsC());

            String payload = Base64Utils.decodeBase64String(envelope);

            // The limit of 2 keeps any later "::" inside the IV, so "abc::d::e" gives cipher text
            // "abc" and IV "d::e".
            String[] arr = payload.split("::", 2);
            String cipherText = arr[0];
            String iv = arr[1];

            LinkedList<String> parts = new LinkedList<>();
            parts.add(cipherText);
            parts.add(key);
            parts.add(iv);

            return parts;

        } catch (Throwable t) {
            Logger.warn("GarleLio", Logger.format("Cipher", "unknown error"));
            return null;
        }
    }

    public static String decryptAes(String base64Data, String pwd, byte[] iv) {
        try {
            // The password's UTF-8 bytes are copied into a zeroed 32-byte array: a 10-byte
            // password leaves 22 trailing zeros, and bytes past 32 are dropped.
            byte[] keyBytes = new byte[16 * 2];
            byte[] pwdBytes = pwd.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(pwdBytes, 0, keyBytes, 0, Math.min(keyBytes.length, pwdBytes.length));

            Cipher cipher = Cipher.getInstance(xorIntsToString(getSeedIntsC()));

            SecretKey secretKey = new SecretKeySpec(keyBytes, xorIntsToString(getSeedIntsC()).substring(0, 2));
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);

            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec);
            byte[] decodedBytes = Base64.decode(base64Data, Base64.NO_WRAP);
            return new String(cipher.doFinal(decodedBytes));
        } catch (Throwable t) {
            Logger.warn("GarleLio", Logger.format("Cipher", "de error"));
            return null;
        }
    }

    /**
     * Same flow as decryptAes, but with the transformation from intsToString of seed E and a key
     * algorithm from a fixed byte array.
     */
    public static String decryptAesFixed(String base64Data, String pwd, byte[] iv) {
        try {
            byte[] keyBytes = new byte[16 * 2];
            byte[] pwdBytes = pwd.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(pwdBytes, 0, keyBytes, 0, Math.min(keyBytes.length, pwdBytes.length));

            Cipher cipher = Cipher.getInstance(intsToString(getSeedIntsE()));

            SecretKey secretKey = new SecretKeySpec(keyBytes, new String(new byte[] {65, 69, 83}));
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);

            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec);
            // 解码 base64
            byte[] decodedBytes = Base64.decode(base64Data, Base64.NO_WRAP);
            return new String(cipher.doFinal(decodedBytes));
        } catch (Throwable t) {
            Logger.warn("GarleLio", Logger.format("Cipher", "de error"));
            return null;
        }
    }

    public static String decryptWithKey(String data, String key) {
        // The IV is fixed, from seed B, and only the password varies; ConfigFileStore passes the
        // config file's name.
        return CipherUtils.decryptAesFixed(data, key, intsToString(CipherUtils.getSeedIntsB()).getBytes(StandardCharsets.UTF_8));
    }
}
