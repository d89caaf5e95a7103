// Stand-in for the host ad SDK (com.garlelio.absdk) that loads this plug-in: only what the plug-in calls.
package com.garlelio.absdk.api;

import android.content.Intent;
import android.os.Bundle;

/** A page the plug-in runs inside the host's ExtActivity; the activity forwards its calls here. */
public interface IActivityLifeCycle {
    /** Receives the ExtActivity, which declares getActivity(), showActionBar() and showCloseBtn(). */
    void setHost(Object host);

    void onCreate(Bundle savedInstanceState);

    void onPostCreate();

    void onStart();

    void onRestart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onNewIntent();

    void onSaveInstanceState();

    void onConfigurationChanged();

    void onLowMemory();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    /** True when the page consumed the key. */
    boolean dispatchKeyDown(int keyCode);

    /** The argument is the android.view.MenuItem; true when the page consumed it. */
    boolean dispatchOptionsItemSelected(Object item);
}
