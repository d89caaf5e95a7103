/*
 * Starts the shared ExtActivity host and tells it, through Intent extras, which IActivityLifeCycle
 * class to run and how to show it. startH5Page packs the web page arguments into a Bundle and
 * hands off to launchExtActivity. launchExtActivityForResult is the variant for callers that need
 * a request code back. The lifecycle class travels only as its class-name string under "TA", and
 * the title travels under "TB".
 */
package com.garlelio.plug.internal.webpage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garlelio.absdk.activity.ExtActivity;
import com.garlelio.absdk.api.IActivityLifeCycle;

public class ActivityLauncher {

    public static void startH5Page(
            Context context,
            String url,
            String se,
            String testId,
            String title,
            boolean showCloseBtn,
            String pageType,
            String callbackId) {
        // These single-letter keys are the ones H5PageLifeCycle.onCreateContent reads back, so
        // renaming a key on one side alone loses that value; the title is not put in the bundle
        // but goes out as the "TB" extra.
        Bundle bundle = new Bundle();
        bundle.putString("a", url); // 启动的URL
        bundle.putString("b", se);
        bundle.putString("c", testId);
        bundle.putBoolean("g", showCloseBtn);
        bundle.putString("h", pageType);
        bundle.putString("i", callbackId);
        // Web pages are always launched opaque (transparent false) with finishAll set to true.
        launchExtActivity(context, H5PageLifeCycle.class, bundle, title, false, true);
    }

    public static void launchExtActivity(
            Context context,
            Class<? extends IActivityLifeCycle> lifeCycleClass,
            Bundle bundle,
            String title,
            boolean transparent,
            boolean finishAll) {
        Intent intent = new Intent(context, ExtActivity.class);
        // Starting an activity from a non-Activity context, such as the application context,
        // requires FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // The bundle is copied in before the T-prefixed extras, so a bundle entry under one of
        // those keys would be overwritten by them.
        intent.putExtras(bundle);
        intent.putExtra("TA", lifeCycleClass.getName());
        intent.putExtra("TB", title);
        intent.putExtra("TC", transparent);
        intent.putExtra("TD", finishAll);
        context.startActivity(intent);
    }

    /**
     * Needs an Activity because startActivityForResult is an Activity method; the "TC" and "TD"
     * extras are not set on this path, so ExtActivity finds them absent.
     */
    public static void launchExtActivityForResult(
            Activity activity,
            Class<? extends IActivityLifeCycle> lifeCycleClass,
            Bundle bundle,
            String title,
            int requestCode) {
        Intent intent = new Intent(activity, ExtActivity.class);
        intent.putExtras(bundle);
        intent.putExtra("TA", lifeCycleClass.getName());
        intent.putExtra("TB", title);
        activity.startActivityForResult(intent, requestCode);
    }
}
