/*
 * Robolectric tests of AppActivity and MySDKManager: loading plugins from the config list, fanning
 * callbacks out in order, the back-press prompt, the shock and Umeng bridge calls, escaping in
 * eval, and handling a bad config entry. Each test resets the manager singleton and the shared
 * call log first. Most tests list Recorder entries ahead of the shipped asset before the activity
 * is built, since init happens in onCreate.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.WindowManager;

import com.zenraren.sdk.MySDKInterface;
import com.zenraren.sdk.MySDKManager;
import com.zenraren.sdk.UMSDK;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    /** A plugin of the tests' own: it records each call it gets as "tag:method". */
    public static class Recorder implements MySDKInterface {
        /**
         * Static so that the a and b instances append to one list, which makes the interleaving of
         * their calls checkable.
         */
        static final List<String> calls = new ArrayList<>();
        private String tag;

        private void record(String method) {
            calls.add(tag + ":" + method);
        }

        /**
         * optString gives an empty tag when data has no tag key.
         */
        @Override public void setData(JSONObject json) { tag = json.optString("tag"); }
        @Override public void init(Context context, AppActivity appActivity) { record("init"); }
        @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { record("permissions"); }
        @Override public void onResume() { record("resume"); }
        @Override public void onPause() { record("pause"); }
        @Override public void onDestroy() { record("destroy"); }
        @Override public void onActivityResult(int requestCode, int resultCode, Intent data) { record("result"); }
        @Override public void onNewIntent(Intent intent) { record("intent"); }
        @Override public void onRestart() { record("restart"); }
        @Override public void onStop() { record("stop"); }
        /**
         * Stores how many toasts were shown when the call arrived, so a test can tell whether
         * plugins hear back before the prompt toast.
         */
        @Override public void onBackPressed() { record("back, toasts " + ShadowToast.shownToastCount()); }
        @Override public void onConfigurationChanged(Configuration newConfig) { record("configuration"); }
        @Override public void onRestoreInstanceState(Bundle savedInstanceState) { record("restore"); }
        @Override public void onSaveInstanceState(Bundle outState) { record("save"); }
        @Override public void onStart() { record("start"); }
        @Override public void setGLSurfaceView(GLSurfaceView surfaceView) { }
    }

    /**
     * The name is the nested class's binary name with $, and the data object goes to setData.
     */
    private static final String A = "{\"name\": \"org.cocos2dx.javascript.AppActivityTest$Recorder\", \"data\": {\"tag\": \"a\"}}";
    private static final String B = "{\"name\": \"org.cocos2dx.javascript.AppActivityTest$Recorder\", \"data\": {\"tag\": \"b\"}}";

    @Before
    public void freshManager() throws Exception {
        // The manager is a singleton, and Robolectric keeps static fields from one test to the next.
        Field instance = MySDKManager.class.getDeclaredField("_instance");
        // Nulls the private singleton field so the next getInstance builds a fresh manager.
        instance.setAccessible(true);
        instance.set(null, null);
        Recorder.calls.clear();
    }

    /** Lists plugins ahead of the ones in the shipped asset, which AppActivity loads after them. */
    private static void listFirst(String... entries) {
        String json = "[" + String.join(",", entries) + "]";
        // Must run before the activity is built, since onCreate reads the asset and then calls
        // init.
        MySDKManager.getInstance().readConfig(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void startLoadsUmengFromTheAssetAndKeepsTheScreenOn() throws Exception {
        AppActivity activity = Robolectric.setupActivity(AppActivity.class);

        SharedPreferences umeng = activity.getSharedPreferences("umeng_common_config", Context.MODE_PRIVATE);
        assertEquals("your-umeng-app-key", umeng.getString("appkey", null));
        assertEquals("your-channel", umeng.getString("channel", null));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void everyCallbackReachesEachPluginInTheOrderOfTheList() {
        listFirst(A, B);
        // Passing a Bundle makes Android deliver onRestoreInstanceState between start and resume,
        // which the expected order relies on.
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup(new Bundle());
        AppActivity activity = controller.get();
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        activity.onActivityResult(1, Activity.RESULT_OK, null);
        controller.newIntent(new Intent());
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The expected list holds no second init, so this change reaches onConfigurationChanged
        // instead of recreating the activity.
        controller.configurationChange(landscape);
        // restart is followed by start again, giving the second start in the expected list.
        controller.pause().saveInstanceState(new Bundle()).stop().restart();
        activity.onBackPressed();
        controller.destroy();

        List<String> expected = new ArrayList<>();
        // Each method expands to an a entry then a b entry, so the list checks both that every
        // callback arrives and that plugins are called in config order.
        for (String method : Arrays.asList("init", "start", "restore", "resume", "permissions", "result",
                "intent", "configuration", "pause", "save", "stop", "restart", "start", "back, toasts 0", "destroy")) {
            expected.add("a:" + method);
            expected.add("b:" + method);
        }
        assertEquals(expected, Recorder.calls);
    }

    @Test
    public void firstBackPressReachesThePluginsThenAsksToPressAgain() {
        listFirst(A);
        AppActivity activity = Robolectric.setupActivity(AppActivity.class);

        activity.onBackPressed();

        // The entry carries toasts 0: the plugin got the press before the prompt was shown.
        assertEquals(Arrays.asList("a:init", "a:start", "a:resume", "a:back, toasts 0"), Recorder.calls);
        assertEquals("再按一次退出游戏", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void shockVibratesFor100MsAndIsAnswered() throws Exception {
        AppActivity activity = Robolectric.setupActivity(AppActivity.class);

        // The bridge answers with res 1 and act naming the call.
        assertEquals("{\"res\":\"1\",\"act\":\"shock\"}", MySDKManager.jsbHelper("shock"));
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(100, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void umengJsbCallsAnswerAndOnlyEventsWithAnIdGoOut() throws Exception {
        Robolectric.setupActivity(AppActivity.class);
        String call = "youmeng|{\"eventId\":\"lv\",\"param\":{\"n\":3}}";

        // For an Umeng call, act echoes the whole call string, prefix included.
        assertEquals(new JSONObject().put("res", "1").put("act", call).toString(), UMSDK.jsbHelper(call));
        // The param object is logged in map form, here {n=3}.
        assertEquals("{n=3}", ShadowLog.getLogsForTag("友盟上传").get(0).msg);

        ShadowLog.clear();
        UMSDK.jsbHelper("youmeng|{\"param\":{\"n\":3}}");
        // Without eventId the call is still answered, but it logs null under its own tag instead
        // of the upload tag.
        assertEquals("null", ShadowLog.getLogsForTag("友盟数据缺失,eventId=").get(0).msg);
        // A call without the youmeng prefix is answered with act set to the whole string, and
        // nothing is uploaded.
        assertEquals("{\"res\":\"1\",\"act\":\"lv\"}", UMSDK.jsbHelper("lv"));
        assertTrue(ShadowLog.getLogsForTag("友盟上传").isEmpty());
    }

    @Test
    public void evalEscapesChineseOnTheGlThreadAndHandsItToTheEngine() throws Exception {
        AppActivity activity = Robolectric.setupActivity(AppActivity.class);

        MySDKManager.eval(activity, "cc.log('过关 ok')");
        CountDownLatch done = new CountDownLatch(1);
        // The GL thread runs tasks one at a time in order, so once this task counts down, the eval
        // task queued above has finished.
        activity.runOnGLThread(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));

        assertEquals("cc.log('\\u8fc7\\u5173 ok')", ShadowLog.getLogsForTag("eval").get(0).msg);
        assertEquals("cc.log('\\u8fc7\\u5173 ok')", ShadowLog.getLogsForTag("evalString").get(0).msg);
    }

    @Test
    public void aBadEntryStopsTheListButTheAppStillStarts() throws Exception {
        // An unknown class name, and a UMSDK entry with only appKey in its data.
        String[] badEntries = {
            "{\"name\": \"com.zenraren.sdk.NoSuchPlugin\"}",
            "{\"name\": \"com.zenraren.sdk.UMSDK\", \"data\": {\"appKey\": \"key\"}}",
        };
        for (String bad : badEntries) {
            // Called by hand because @Before runs once per test, not once per loop pass.
            freshManager();
            listFirst(A, bad, B);
            Robolectric.setupActivity(AppActivity.class);

            // B never records anything, so loading stops at the bad entry, yet setup still
            // completes and A gets init, start and resume.
            assertEquals(Arrays.asList("a:init", "a:start", "a:resume"), Recorder.calls);
        }
    }
}
