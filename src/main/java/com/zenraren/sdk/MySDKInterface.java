/*
 * Contract for a plugin that MySDKManager loads from the config list: it first gets its entry's
 * data, then init with the game activity, then each forwarded Activity callback, in the same order
 * as the other plugins.
 */
package com.zenraren.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A plugin listed in sdkConfig.json: it gets the entry's "data" object, then init and every
 * Activity callback that MySDKManager hands on.
 */
public interface MySDKInterface {

    /**
     * Runs before init, as the tests' Recorder shows by tagging its init call with the value read
     * here.
     */
    void setData(JSONObject json) throws JSONException;

    void init(Context context, AppActivity appActivity);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onResume();

    void onPause();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);

    void onRestart();

    void onStop();

    void onBackPressed();

    void onConfigurationChanged(Configuration newConfig);

    void onRestoreInstanceState(Bundle savedInstanceState);

    void onSaveInstanceState(Bundle outState);

    void onStart();

    void setGLSurfaceView(GLSurfaceView surfaceView);
}
