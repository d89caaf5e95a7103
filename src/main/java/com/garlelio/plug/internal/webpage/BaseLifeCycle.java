/*
 * Base adapter that a host drives through IActivityLifeCycle. Most callbacks are empty hooks, and
 * a few forward to overridable handlers: onCreate to onCreateContent, onDestroy to
 * releaseResources, the activity and permission results to the handle methods, and key and menu
 * dispatch to onKeyDown and onOptionsItemSelected. The host object arrives via setHost and is
 * reached only by reflection, by looking up its declared methods by name. Because of that, setHost
 * must run before getActivity, addFragment or the invoke helpers can do anything.
 */
package com.garlelio.plug.internal.webpage;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.garlelio.absdk.api.IActivityLifeCycle;

import java.lang.reflect.Method;

public abstract class BaseLifeCycle implements IActivityLifeCycle {

    public Object host;
    public AppCompatActivity activity;

    /**
     * Throws if no activity can be reached through the host. executePendingTransactions runs the
     * commit at once, so the fragment is already attached when this method returns.
     */
    public void addFragment(Fragment fragment, int container) throws NullPointerException {
        AppCompatActivity activity = getActivity();
        if (activity == null) {
            throw new NullPointerException("getActivity() from loader return null");
        }
        FragmentManager manager = activity.getSupportFragmentManager();
        FragmentTransaction tran = manager.beginTransaction();
        tran.add(container, fragment).show(fragment).commit();
        manager.executePendingTransactions();
    }

    public void handleActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    }

    public void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Returning false means the key was not consumed, so the host keeps its own handling;
     * subclasses return true to claim it.
     */
    public boolean onKeyDown(int keyCode) {
        return false;
    }

    public boolean onOptionsItemSelected(@Nullable MenuItem item) {
        return false;
    }

    public void onError(Throwable throwable) {
    }

    @Override
    public void setHost(Object object) {
        host = object;
    }

    public void releaseResources() {
    }

    public void onCreate(Bundle savedInstanceState) {
        onCreateContent(savedInstanceState);
    }

    public abstract void onCreateContent(Bundle savedInstanceState);

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        releaseResources();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        handlePermissionResult(requestCode, permissions, grantResults);
    }

    public void onRestart() {
    }

    public void onNewIntent() {
    }

    @Override
    public boolean dispatchKeyDown(int keyCode) {
        return onKeyDown(keyCode);
    }

    public void onSaveInstanceState() {
    }

    @SuppressWarnings("EmptyMethod")
    public void onConfigurationChanged() {
    }

    @SuppressWarnings("EmptyMethod")
    public void onLowMemory() {
    }

    @SuppressWarnings("EmptyMethod")
    public void onPostCreate() {
    }

    /**
     * Any argument that is not a MenuItem arrives in onOptionsItemSelected as null, so overrides
     * must accept null.
     */
    public boolean dispatchOptionsItemSelected(Object item) {
        return onOptionsItemSelected(item instanceof MenuItem ? ((MenuItem) item) : null);
    }

    /**
     * Every failure is swallowed, including a null host or a host without a showActionBar method,
     * so the page still opens without an action bar.
     */
    public void invokeShowActionBar() {
        try {
            Method method = host.getClass().getDeclaredMethod("showActionBar");
            method.setAccessible(true);
            method.invoke(host);
        } catch (Throwable ignored) {
        }
    }

    /**
     * The activity is cached after the first successful lookup. While the lookup fails (null host,
     * missing method, wrong type), this returns null and tries again on the next call.
     */
    public AppCompatActivity getActivity() {
        if (activity == null) {
            try {
                Method method = host.getClass().getDeclaredMethod("getActivity");
                method.setAccessible(true);
                activity = (AppCompatActivity) method.invoke(host);
            } catch (Throwable ignored) {
            }
        }
        return activity;
    }

    public void invokeShowCloseBtn() {
        try {
            Method method = host.getClass().getDeclaredMethod("showCloseBtn");
            method.setAccessible(true);
            method.invoke(host);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Declared final so that every error report reaches onError by the same route.
     */
    public final void reportError(Throwable throwable) {
        onError(throwable);
    }
}
