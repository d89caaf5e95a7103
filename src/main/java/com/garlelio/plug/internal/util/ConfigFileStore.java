/*
 * Stores named config strings as encrypted text files in an ab_conf folder under the app files
 * directory, using the context from SdkCore. writeConfig encrypts with CryptoUtils.encryptDefault
 * and readConfig decrypts with CipherUtils.decryptWithKey, both keyed by the file name. A read
 * returns null on a missing, empty or length-prefixed file or on a decrypt failure, and a write
 * returns false, instead of throwing.
 */
package com.garlelio.plug.internal.util;

import android.content.Context;

import com.garlelio.plug.internal.core.SdkCore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ConfigFileStore {

    public static final String configDir = "ab_conf";

    public static String readConfig(String name) {
        String s = null;
        File file = configFile(name, false);
        // Reading never creates the folder or file; configFile only builds the path here.
        if (file == null || !file.exists() || file.length() == 0) {
            return null;
        }
        try (FileInputStream fs = new FileInputStream(file)){
            // The whole file is read into memory, and its length is cast to int.
            byte[] bytes = new byte[(int)file.length()];
            // 用一个变量去接 read 的非 0 返回值
            int read = fs.read(bytes);
            if (read > 0) {
                // 判断前两个字节是否为其余数据的长度
                if (bytes.length > 2) {
                    int high = bytes[0] & 0xff;
                    int low = bytes[1] & 0xff;
                    // Big-endian length header check: bytes 0x00 0x05 followed by five bytes give
                    // a declared length of 5, which equals 7 - 2, so the file is skipped.
                    int declaredLength = (high << 8) | low;
                    if (declaredLength == bytes.length - 2) {
                        // 带长度头的文件不解码
                        return null;
                    }
                }
                // 读取文件成功就解码
                s = CipherUtils.decryptWithKey(new String(bytes), name);
            }
        } catch (Exception e) {
            Logger.warn("File","Read config error", e);
        }

        return s;
    }

    public static boolean writeConfig(String name, String data) {
        boolean wrote = false;
        File file = configFile(name, true);
        if (file == null) {
            return false;
        }
        // Opening the stream truncates the file before encryption, so a null result from
        // encryptDefault leaves the file empty.
        try (FileOutputStream fs = new FileOutputStream(file)) {
            data = CryptoUtils.encryptDefault(data, name);
            if (data == null) {
                return false;
            }
            fs.write(data.getBytes());
            fs.flush();

            wrote = true;
        } catch (IOException e) {
            Logger.warn("File", "Write config error", e);
        }
        return wrote;
    }

    /**
     * In read mode, returns the path even when the file does not exist. In write mode, returns
     * null if the folder or file cannot be created.
     */
    public static File configFile(String config, boolean writeMode) {
        Context ctx = SdkCore.getInstance().getAppContext();
        File f = new File(ctx.getFilesDir(), configDir);
        if (!f.exists()) {
            if (writeMode) {
                if (!f.mkdirs()) {
                    return null;
                }
            }
        }
        f = new File(f, config);
        if (!f.exists() && writeMode) {
            try {
                f.createNewFile();
            } catch (IOException e) {
                Logger.warn("File", "Create file error", e);
                return null;
            }
        }
        return f;
    }

}
