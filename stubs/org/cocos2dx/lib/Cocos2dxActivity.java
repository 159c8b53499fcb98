package org.cocos2dx.lib;

import android.app.Activity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the Cocos2d-x engine's activity, not the engine: it has no GL surface and no
 * renderer. A runnable for the GL thread runs on one thread of its own, in the order given, as the
 * engine's GL thread runs its queued events.
 */
public class Cocos2dxActivity extends Activity {

    private static final ExecutorService glThread = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "GLThread");
        thread.setDaemon(true);
        return thread;
    });

    public void runOnGLThread(Runnable runnable) {
        glThread.execute(runnable);
    }
}
