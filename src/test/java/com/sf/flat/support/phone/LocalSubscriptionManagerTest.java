/*
 * Checks LocalSubscriptionManager against Robolectric's SubscriptionManager. With one active
 * subscription of id 5 in SIM slot 1, slot 1 must map to 5 and the empty slot 0 to -1.
 */
package com.sf.flat.support.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.SubscriptionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

@RunWith(RobolectricTestRunner.class)
public class LocalSubscriptionManagerTest {

    @Test
    public void answersFromThePlatformThroughReflection() {
        Context ctx = RuntimeEnvironment.getApplication();
        shadowOf(ctx.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(5).setSimSlotIndex(1).buildSubscriptionInfo());
        LocalSubscriptionManager lsm = LocalSubscriptionManager.get();
        assertTrue(lsm.supportSubscriptionManager());
        assertEquals(5, lsm.getSubId(1));
        // A slot with no active subscription gives -1 rather than throwing.
        assertEquals(-1, lsm.getSubId(0));
    }
}
