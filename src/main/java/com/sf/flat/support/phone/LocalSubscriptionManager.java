/*
 * Reaches android.telephony.SubscriptionManager through reflection, handling both int and long
 * subscription ids. The constructor probes the class and id type once, and a shared instance is
 * built at class load. getIMSI maps a slot to an id through getSubId, checks it with
 * getSlotIdImpl, then asks for the subscriber id with the matching parameter type.
 */
package com.sf.flat.support.phone;

import android.content.Context;

public class LocalSubscriptionManager {
    private Class<?> subscriptionManager = null;
    private boolean isSubIdLong = false, hasSubscriptionManager = false;
    private static LocalSubscriptionManager localSubscriptionManager = new LocalSubscriptionManager();

    public LocalSubscriptionManager() {
        try {
            subscriptionManager = Class.forName("android.telephony.SubscriptionManager");
            hasSubscriptionManager = subscriptionManager != null;
            try {
                // A getSlotIdImpl overload taking long marks the long-id variant. When it is
                // absent, getMethod throws and int ids are assumed.
                isSubIdLong = subscriptionManager.getMethod("getSlotIdImpl", long.class) != null;
            } catch (Exception e) {
                isSubIdLong = false;
            }
        } catch (Exception e) {
            hasSubscriptionManager = false;
        }
    }

    public static LocalSubscriptionManager get() {
        return localSubscriptionManager;
    }

    public boolean supportSubscriptionManager() {
        return hasSubscriptionManager;
    }

    public boolean slotIdLong() {
        return isSubIdLong;
    }

    public Object invoke(String methodName, Class<?>[] paramsType, Object... objects) {
        if (subscriptionManager == null) {
            return null;
        }

        try {
            // The Class object is passed as the receiver, so only static methods succeed. Any
            // failure in lookup or call, including a non-static method, yields null.
            return subscriptionManager.getMethod(methodName,
                    paramsType == null ? new Class[0] : paramsType).invoke(subscriptionManager, objects);
        } catch (Throwable e) {
            // Reflection failures are reported as a null result
        }
        return null;
    }

    private int getSlotIdImpl(long subId) {
        try {
            if (isSubIdLong) {
                return (int) invoke("getSlotIdImpl", new Class[]{long.class}, subId);
            }
            try {
                // A null from invoke makes the int unboxing throw, which sends control to the
                // getSlotIndex fallback. The outer catch turns a second failure into -1.
                return (int) invoke("getSlotIdImpl", new Class[]{int.class}, (int) subId);
            } catch (Throwable e) {
                return (int) invoke("getSlotIndex", new Class[]{int.class}, (int) subId);
            }
        } catch (Throwable e) {
            return -1;
        }
    }

    public long getSubId(final int slotIndex) {
        if (subscriptionManager != null) {
            try {
                final Object object = invoke("getSubId", new Class[]{int.class}, slotIndex);
                if (object instanceof int[]) {
                    int[] subIds = (int[]) object;
                    // The first id is kept only if it maps back to the requested slot. For
                    // example, slot 0 returning {3} gives 3 only when getSlotIdImpl(3) is 0;
                    // otherwise the result is -1.
                    if (subIds.length > 0 && slotIndex == getSlotIdImpl(subIds[0])) {
                        return subIds[0];
                    }
                } else if (object instanceof long[]) {
                    long[] subIds = (long[]) object;
                    if (subIds.length > 0 && slotIndex == getSlotIdImpl(subIds[0])) {
                        return subIds[0];
                    }
                }
            } catch (Exception e) {
            }
        }
        return -1;
    }

    /**
     * The subscriber id of the slot's subscription; null when SubscriptionManager is absent or has
     * no answer.
     */
    public String getIMSI(Context context, final int slotIndex) {
        if (!supportSubscriptionManager()) {
            return null;
        }

        long subId = getSubId(slotIndex);
        // A result of -1 from getSubId means there is no usable id, so the lookup is skipped.
        if (subId >= 0) {
            if (isSubIdLong) {
                return (String) invoke("getSubscriberId",
                        new Class[]{long.class}, subId);
            } else {
                return (String) invoke("getSubscriberId",
                        new Class[]{int.class}, (int) subId);
            }
        }

        return null;
    }
}
