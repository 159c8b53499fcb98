/*
 * Loads a list of plugin objects from a JSON config, then acts as one MySDKInterface that forwards
 * each Android activity lifecycle and result callback to every loaded plugin, in config order.
 * readConfig must run before init, because init and each forwarding method only walk the plugins
 * already in sdkList. init also stores the activity in a static field that jsbHelper and
 * customeExitGame dereference, so those need init first. Static helpers run JavaScript on the GL
 * thread after escaping CJK characters, and answer string requests with a small JSON reply.
 */
package com.zenraren.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySDKManager implements MySDKInterface {

    // sdk 配置文件名
    public static String jsonFile = "sdkConfig.json";

    /**
     * Created on the first getInstance call; later calls return the same object.
     */
    private static MySDKManager _instance;
    /**
     * Set by init; the static jsbHelper and customeExitGame reach the UI thread through it.
     */
    private static AppActivity app;
    private static MySDKManager me;
    /**
     * Holds the last string passed to jsbHelper.
     */
    private static String cocosString = "";
    /**
     * Filled by readConfig in config order; every forwarding method calls the plugins in this
     * order.
     */
    private ArrayList<MySDKInterface> sdkList = new ArrayList<>();

    private MySDKManager() {
        me = this;
    }

    public static MySDKManager getInstance() {
        if (_instance == null) {
            _instance = new MySDKManager();
        }
        return _instance;
    }

    // 读取配置
    public void readConfig( InputStream inputStream ) {
        try {
            String JsonContext;
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            // Decodes the bytes with the platform default charset.
            JsonContext = new String(buffer);
            //----
            JSONArray mArray = new JSONArray(JsonContext);
            int AllSize = mArray.length();
            for( int i = 0; i < AllSize; i++){
                JSONObject json = mArray.getJSONObject(i);
                Class mclass =  Class.forName(json.getString("name"));
                // The named class needs a public no-argument constructor and must implement
                // MySDKInterface, or an exception ends the loading.
                MySDKInterface instance = (MySDKInterface)mclass.newInstance();
                // setData runs before the plugin is listed and before any init, so a plugin can
                // rely on its config inside init.
                if( json.has("data")) {
                    instance.setData( json.getJSONObject("data"));
                }
                sdkList.add(instance);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // 把 \u4e00 及以上的字符转成 \\u 转义
    static public String chineaseToUnicode(String gbString) {
        String utfString = "";
        for (int i = 0; i < gbString.length(); i++) {
            int chr1 = gbString.charAt(i);
            if (chr1 >= 19968 && chr1 <= 171941) {
                utfString += "\\u" + Integer.toHexString(chr1);
            } else {
                utfString += gbString.charAt(i);
            }
        }
        return utfString;
    }
    // 在 GL 线程执行 js 代码
    public static void eval(Cocos2dxActivity activity, final String jscode) {
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                String unicode = chineaseToUnicode(jscode);
                Log.d("eval", unicode);
                Cocos2dxJavascriptJavaBridge.evalString(unicode);
            }
        });
    }

    /**
     * The manager takes no config of its own.
     */
    @Override
    public void setData(JSONObject json) throws JSONException {
    }

    @Override
    public void init(Context context, AppActivity appActivity) {
        // Stored before the plugins run, so jsbHelper and customeExitGame work once init returns.
        app = appActivity;
        int AllSize = sdkList.size();
        for( int i = 0; i < AllSize; i++){
            MySDKInterface instance = sdkList.get(i);
            instance.init(context,appActivity);
        }
        //默认不休眠
        appActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        int AllSize = sdkList.size();
        for( int i = 0; i < AllSize; i++){
            sdkList.get(i).onRequestPermissionsResult(requestCode,permissions,grantResults);
        }
    }

    @Override
    public void onResume() {
        int AllSize = sdkList.size();
        for( int i = 0; i < AllSize; i++){
            sdkList.get(i).onResume();
        }
    }

    @Override
    public void onPause() {
        int AllSize = sdkList.size();
        for( int i = 0; i < AllSize; i++){
            sdkList.get(i).onPause();
        }
    }

    @Override
    public void onDestroy() {
        int AllSize = sdkList.size();
        for( int i = 0; i < AllSize; i++){
            sdkList.get(i).onDestroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        int AllSize = sdkList.size();
        for( int i = 0; i < AllSize; i++){
            sdkList.get(i).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        int AllSize = sdkList.size();
        for( int i = 0; i < AllSize; i++){
            sdkList.get(i).onNewIntent(intent);
        }
    }

    @Override
    public void onRestart() {
        int AllSize = sdkList.size();
        for( int i = 0; i < AllSize; i++){
            sdkList.get(i).onRestart();
        }
    }

    @Override
    public void onStop() {
        int AllSize = sdkList.size();
        for( int i = 0; i < AllSize; i++){
            sdkList.get(i).onStop();
        }
    }

    @Override
    public void onBackPressed() {
        int AllSize = sdkList.size();
        for( int i = 0; i < AllSize; i++){
            sdkList.get(i).onBackPressed();
        }
        // Runs after every plugin has seen the back press.
        customeExitGame();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        int AllSize = sdkList.size();
        for( int i = 0; i < AllSize; i++){
            sdkList.get(i).onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        int AllSize = sdkList.size();
        for( int i = 0; i < AllSize; i++){
            sdkList.get(i).onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        int AllSize = sdkList.size();
        for( int i = 0; i < AllSize; i++){
            sdkList.get(i).onSaveInstanceState(outState);
        }
    }

    @Override
    public void onStart() {
        int AllSize = sdkList.size();
        for( int i = 0; i < AllSize; i++){
            sdkList.get(i).onStart();
        }
    }

    @Override
    public void setGLSurfaceView(GLSurfaceView surfaceView) {

    }

    // 处理来自 js 的调用
    public static String jsbHelper(String str) throws JSONException {
        cocosString = str;
        Log.e("jsbHelper",cocosString);
        if (str.equals("shock")) {// 这里是震动的流程
            app.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Vibrator vib = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
                    vib.vibrate(100);
                }
            });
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
     * Time of the last exit prompt; starting at 0 means the first back press always shows the
     * toast.
     */
    private long exitTime = 0;
    /**
     * Double-press exit: a press at 10000 ms shows the toast, a press at 11500 ms (within 2000 ms)
     * ends the process, and a press at 12500 ms would show the toast again; exitTime is only read
     * and written on the UI thread.
     */
    public void customeExitGame() {
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ((System.currentTimeMillis() - exitTime) > 2000) {
                    Toast.makeText(app.getApplicationContext(), "再按一次退出游戏", Toast.LENGTH_SHORT).show();
                    exitTime = System.currentTimeMillis();
                }
                else {
                    System.exit(0);
                }
            }
        });
    }
}
