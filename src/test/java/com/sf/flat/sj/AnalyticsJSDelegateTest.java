/*
 * Checks that the page's "Aevent" call queues an event in MobclickAgent. An event sent without
 * parameters gets an empty map, and each field of a JSON object passed with it becomes one
 * parameter.
 */
package com.sf.flat.sj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sf.flat.GameTestSupport;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsJSDelegateTest {

    /**
     * Returns the last queued event with the given id, or null if none; a later match overwrites
     * an earlier one.
     */
    private static MobclickAgent.Event find(String id) {
        MobclickAgent.Event found = null;
        for (MobclickAgent.Event e : MobclickAgent.getQueuedEvents()) {
            if (e.id.equals(id)) {
                found = e;
            }
        }
        return found;
    }

    @Test
    public void pageEventsReachMobclickAgentWithAndWithoutParams() throws Exception {
        GameTestSupport.start();

        assertTrue(GameTestSupport.call("Aevent", "a_test_open"));
        assertTrue(GameTestSupport.call("Aevent", "a_test_pay",
                new JSONObject().put("amount", 6).put("item", "gem")));

        MobclickAgent.Event open = find("a_test_open");
        assertTrue(open.params.isEmpty());
        MobclickAgent.Event pay = find("a_test_pay");
        assertEquals(2, pay.params.size());
        // The amount stays the Integer 6, not a String, since it is compared with a boxed int.
        assertEquals(6, pay.params.get("amount"));
        assertEquals("gem", pay.params.get("item"));
    }
}
