/*
 * Plugin that connects Umeng analytics to the manager: setData takes appKey and channelName from
 * config, init starts the SDK with them, and onResume, onPause and onDestroy report session state,
 * while the other callbacks do nothing. jsbHelper turns a "youmeng|{json}" string into a custom
 * event through onEvent. The activity is kept in a static field set by init, so jsbHelper needs
 * init to have run first.
 */
package com.zenraren.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class UMSDK implements MySDKInterface {
    /**
     * Holds the last string passed to jsbHelper.
     */
    private static String cocosString = "";
    private Context mainContext = null;
    /**
     * Static so the static jsbHelper can reach it; the latest init call sets it.
     */
    private static AppActivity app;
    public Context getContext(){
        return mainContext;
    }

    /**
     * Both stay null until setData; getString throws if either key is missing, so the config must
     * carry both.
     */
    private String appKey = null;
    private String channelName = null;
    @Override
    public void setData(JSONObject json) throws JSONException {
        appKey = json.getString("appKey");
        channelName = json.getString("channelName");
    }

    /**
     * Input containing "youmeng" must look like
     * "youmeng|{\"eventId\":\"lv\",\"param\":{\"n\":3}}". Only the text between the first and
     * second '|' is parsed. With no '|', parts[1] throws ArrayIndexOutOfBoundsException, and bad JSON
     * throws to the caller.
     */
    public static String jsbHelper(String str) throws JSONException {
        cocosString = str;
        Log.e("jsbHelper",cocosString);
        // Matches "youmeng" anywhere in the string, not only as a prefix.
        if (str.indexOf("youmeng") != -1) {
            // The regex class [|] splits on a literal pipe, which a bare "|" would not do.
            String[] parts = str.split("[|]");
            JSONObject json = new JSONObject(parts[1]);
            onEvent(app, json);
        }
        //-------------- 返回给栈顶的内容
        JSONObject json = new JSONObject();
        try {
            json.put("res", "1");
            json.put("act", str);//这里先把act拿出来一用
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * setData must have run first so the key and channel are set. The stored activity is what
     * jsbHelper passes to onEvent.
     */
    @Override
    public void init(Context context, AppActivity appActivity) {
        // Both the analytics calls below and the later resume and pause calls use this context.
        mainContext = context;
        app = appActivity;
        UMConfigure.init( mainContext, appKey,channelName, UMConfigure.DEVICE_TYPE_PHONE,null);
        UMGameAgent.init(mainContext);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onResume() {
        // Resume and pause are reported to MobclickAgent and UMGameAgent in matching pairs with
        // the same context.
        MobclickAgent.onResume(mainContext);
        UMGameAgent.onResume(mainContext);
    }

    @Override
    public void onPause() {
        MobclickAgent.onPause(mainContext);
        UMGameAgent.onPause(mainContext);
    }

    @Override
    public void onDestroy() {
        MobclickAgent.onProfileSignOff();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onStart() {

    }

    /**
     * Sends map.toString() as the event value, not the map itself:
     * {"eventId":"lv","param":{"n":3}} becomes onEvent(context, "lv", "{n=3}"); a missing eventId
     * becomes null and is only logged.
     */
    private static void onEvent(Context context, JSONObject json) {
        String eventId;
        try {
            eventId = json.getString("eventId");
        } catch (JSONException e) {
            e.printStackTrace();
            eventId = null;
        }
        Map<String, Object> map = null;
        try {
            // The map is created before "param" is read, so a missing or malformed param leaves it
            // empty rather than null.
            map = new HashMap<>();
            JSONObject param = json.getJSONObject("param");
            Iterator iterator = param.keys();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                map.put(key, param.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Since map is never null here, this branch depends only on eventId.
        if (eventId != null && map != null) {
            Log.e("友盟上传", map.toString());
            MobclickAgent.onEvent(context, eventId, map.toString());
        } else {
            Log.e("友盟数据缺失,eventId=", "" + eventId);
            Log.e("友盟数据缺失,map=", "" + map.toString());
        }
    }

    @Override
    public void setGLSurfaceView(GLSurfaceView surfaceView) {

    }
}
