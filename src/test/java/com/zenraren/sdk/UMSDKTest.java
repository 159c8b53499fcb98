/*
 * Checks that the Umeng session opens and closes with AppActivity and that a game event sent over
 * the JS bridge is counted, by polling the SharedPreferences Umeng writes.
 */
package com.zenraren.sdk;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.analytics.MobclickAgent;

import java.util.function.BooleanSupplier;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Umeng keeps its session in the process, so this test runs alone in its JVM (surefire's
 * reuseForks is false) and reads what Umeng writes to its preferences, on threads of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class UMSDKTest {

    /**
     * Polls up to 100 times, 50 ms apart, so about 5 seconds, then asserts once more so that a
     * timeout fails the test.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void umengSessionFollowsTheActivityAndGetsTheGameEvents() throws Exception {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        SharedPreferences session = controller.get().getSharedPreferences("umeng_general_config", Context.MODE_PRIVATE);
        // An end time written as 0 while a start time is set marks the session as open after
        // setup.
        await(() -> session.getLong("session_start_time", 0) > 0 && session.getLong("session_end_time", -1) == 0);

        UMSDK.jsbHelper("youmeng|{\"eventId\":\"lv\",\"param\":{\"n\":3}}");

        controller.pause();
        await(() -> session.getLong("session_end_time", 0) > 0);
        // The single event sent above should bring ekvc to 1 once the pause is processed.
        await(() -> session.getInt("ekvc", 0) == 1);

        MobclickAgent.onProfileSignIn("player");
        SharedPreferences profile = controller.get().getSharedPreferences("mobclick_agent_user_com.zenraren.sdk", Context.MODE_PRIVATE);
        await(() -> profile.contains("au_u"));
        // Destroying the activity is expected to clear au_u, the key written by the sign-in above.
        controller.stop().destroy();
        await(() -> !profile.contains("au_u"));
    }
}
