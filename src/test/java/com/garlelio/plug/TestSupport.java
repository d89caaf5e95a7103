package com.garlelio.plug;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.garlelio.absdk.GarleLio;

import org.json.JSONObject;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.AdServer;

/** Shared test helpers: the backend stand-in, init through Api, and waiting on the main looper. */
public final class TestSupport {

    public static AdServer startServer() {
        return startServer(exampleData());
    }

    public static AdServer startServer(JSONObject data) {
        return AdServer.start(appId(), data);
    }

    /** A fresh copy of stubs/server/ad-config.json (tests run in the project directory). */
    public static JSONObject exampleData() {
        try {
            // Rereads the file on every call, so a caller can edit the result without touching
            // other tests. The relative path resolves against the working directory.
            return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/ad-config.json")), "UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String appId() {
        return exampleData().optString("app_id");
    }

    public static void initApi(Context ctx) {
        initApi(ctx, appId());
    }

    /** Calls new Api().init(ctx, appId, …) and waits for initSuccess; initFail fails the test. */
    public static void initApi(Context ctx, String appId) {
        AtomicReference<String> result = new AtomicReference<>();
        new Api().init(ctx, appId, new GarleLio.SdkInitListener() {
            @Override
            public void initSuccess() {
                // The empty string marks success. A failure is never empty because its text starts
                // with "init failed:".
                result.set("");
            }

            @Override
            public void initFail(int code, String msg) {
                result.set("init failed: " + code + " " + msg);
            }
        });
        waitFor("init", () -> result.get() != null);
        if (!result.get().isEmpty()) fail(result.get());
    }

    /** Idles the main looper and polls the condition for up to 10 s, then fails with what. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Callbacks posted to the main looper only run when it is idled here. Without this the
            // condition could never turn true.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // Checked after the condition, so a condition that turns true on the last poll still
            // passes.
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                // The short pause gives work on other threads time to progress between polls.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
