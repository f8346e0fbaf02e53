package com.fenlavan.heroxhero;

import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

/** Reads what the Unity stand-in logged, as "Object.Method: message". */
final class UnityLog {
    /** Runs what waits on the main looper first, as the game's frame would. */
    static List<String> received() {
        ShadowLooper.idleMainLooper();
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
            messages.add(item.msg);
        return messages;
    }

    /** Waits for work on other threads to post the message, then asserts it arrived. */
    static void await(String message) throws InterruptedException {
        for (int i = 0; i < 200 && !received().contains(message); i++)
            Thread.sleep(50);
        assertTrue(message + " in " + received(), received().contains(message));
    }
}
