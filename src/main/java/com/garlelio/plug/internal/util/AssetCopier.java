/*
 * Streams a named asset from the app's assets into dest through a 4096-byte buffer, overwriting
 * dest. Every error is logged at debug level and swallowed, so callers get no failure signal and
 * dest may be partial or absent.
 */
package com.garlelio.plug.internal.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetCopier {

    public static void copyAsset(Context ctx, String name, File dest) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = ctx.getApplicationContext().getAssets().open(name);
            // copy asset
            out = new FileOutputStream(dest.getAbsolutePath());
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (Throwable t) {
            Logger.debug("File", "getAssets.open error", t);
        } finally {
            // Both streams are closed in one try, so an exception from in.close() skips
            // out.close().
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Throwable t) {
                Logger.debug("File", "getAssets.finally error", t);
            }
        }
    }

}
