/*
 * Keeps a weak reference to the Activity most recently created, started or resumed, once start()
 * has registered this tracker with the Application. When that reference is empty, finishing or
 * destroyed, getCurrentActivity reads ActivityThread's activity records by reflection instead. The
 * static current field is shared by every caller and is replaced by a new WeakReference on each
 * change. Before start() succeeds, only the reflective path can find an activity.
 */
package com.garlelio.plug.internal.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.garlelio.plug.internal.app.AppContextProvider;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Map;

/**
 * Follows the app's activities, so the channels that need one find the live Activity.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Holder idiom: INSTANCE is built when Holder is first touched, and class loading makes that
     * happen once.
     */
    public static class Holder {
        public static final ActivityTracker INSTANCE = new ActivityTracker();
    }

    /**
     * Volatile so that a reference written by a lifecycle callback is seen by callers on other
     * threads. Weak so that a tracked Activity can still be collected.
     */
    public static volatile WeakReference<Activity> current = new WeakReference<>(null);
    public boolean started = false;

    /**
     * Registers with the Application once; later calls do nothing.
     */
    public synchronized void start() {
        Context context = getContext();
        // If the context is not an Application, for example null, nothing registers and started
        // stays false, so a later call can try again.
        if (!started && context instanceof Application) {
            ((Application) context).registerActivityLifecycleCallbacks(this);
            started = true;
        }
    }

    /**
     * The application context.
     */
    public Context getContext() {
        return AppContextProvider.Holder.getInstance().getContext();
    }

    /**
     * The last created, started or resumed Activity while it lives; else a resumed one the app
     * started before start() ran; else null.
     */
    public static Activity getCurrentActivity() {
        Activity activity = current.get();
        // For example, if the last resumed Activity is finishing, isLive is false and the
        // reflective lookup decides the result.
        return isLive(activity) ? activity : findResumedActivity();
    }

    public static boolean isLive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Asks ActivityThread's activity records for a resumed, live Activity.
     */
    public static Activity findResumedActivity() {
        try {
            Class<?> type = Class.forName("android.app.ActivityThread");
            Field records = type.getDeclaredField("mActivities");
            records.setAccessible(true);
            // currentActivityThread is static, hence invoke(null).
            Object thread = type.getMethod("currentActivityThread").invoke(null);
            for (Object record : ((Map<?, ?>) records.get(thread)).values()) {
                Field paused = record.getClass().getDeclaredField("paused");
                Field activity = record.getClass().getDeclaredField("activity");
                paused.setAccessible(true);
                activity.setAccessible(true);
                Activity a = (Activity) activity.get(record);
                // The first record that is not paused and whose Activity is live wins. When
                // several qualify, the map's iteration order decides which one.
                if (!paused.getBoolean(record) && isLive(a)) {
                    return a;
                }
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        current = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        current = new WeakReference<>(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        current = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clears only when the destroyed Activity is the tracked one, so destroying a background
        // Activity leaves current alone. Paused and stopped leave current unchanged, so it may
        // hold a paused Activity.
        if (current.get() == activity) {
            current = new WeakReference<>(null);
        }
    }
}
