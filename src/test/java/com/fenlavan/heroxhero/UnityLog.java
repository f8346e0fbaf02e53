package com.fenlavan.heroxhero;

import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Reads what the Unity stand-in logged, as "Object.Method: message", and what SSLConnect logged. */
final class UnityLog {
    /** Runs what waits on the main looper first, as the game's frame would. */
    static List<String> logged(String tag) {
        ShadowLooper.idleMainLooper();
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            messages.add(item.msg);
        return messages;
    }

    static List<String> received() {
        return logged("Unity");
    }

    /** Waits for work on other threads to post the message, then asserts it arrived. */
    static void await(String message) throws InterruptedException {
        for (int i = 0; i < 200 && !received().contains(message); i++)
            Thread.sleep(50);
        assertTrue(message + " in " + received(), received().contains(message));
    }

    /** Waits until SSLConnect, on its own thread, has logged the outcome of this many posts. */
    static void awaitServerPosts(int count) throws InterruptedException {
        int posts = 0;
        for (int i = 0; i < 200 && posts < count; i++) {
            Thread.sleep(50);
            posts = 0;
            for (String message : logged("heroNative"))
                if (message.startsWith("SSLConnect https://game-server.example/"))
                    posts++;
        }
        assertEquals(count, posts);
    }
}
