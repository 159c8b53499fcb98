/*
 * Game activity that fills the MySDKManager singleton from the config asset at creation. After the
 * superclass handles each lifecycle, result, intent, configuration and state callback, the
 * activity forwards that callback to the manager. The manager passes each call on to the listed
 * plugins in list order, so a plugin sees the same sequence Android gives the activity. Back
 * presses differ: the superclass is skipped and the manager alone decides.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.zenraren.sdk.MySDKManager;

import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: it loads the plugins listed in sdkConfig.json and hands every Activity
 * callback to MySDKManager, which hands it to each plugin.
 */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Entries read here go after any already in the singleton, which is how tests list
            // their own plugins first; a missing or unreadable asset is only printed, and init
            // still runs for whatever was listed.
            MySDKManager.getInstance().readConfig(getAssets().open(MySDKManager.jsonFile));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The activity is passed both as Context and as AppActivity, and this follows readConfig
        // so the entries just read are among those initialised.
        MySDKManager.getInstance().init(this, this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MySDKManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onStart() {
        super.onStart();
        MySDKManager.getInstance().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MySDKManager.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MySDKManager.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        MySDKManager.getInstance().onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        MySDKManager.getInstance().onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MySDKManager.getInstance().onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        MySDKManager.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MySDKManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        MySDKManager.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        MySDKManager.getInstance().onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        MySDKManager.getInstance().onRestoreInstanceState(savedInstanceState);
    }

    // 退出由 MySDKManager 的提示决定
    @Override
    public void onBackPressed() {
        // super is not called, so the activity does not finish here; the tests show a first press
        // only toasts a prompt and leaves the activity running.
        MySDKManager.getInstance().onBackPressed();
    }
}
