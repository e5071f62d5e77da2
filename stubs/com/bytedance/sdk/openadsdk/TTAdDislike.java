/*
 * Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk; not served by Maven Central).
 * TTAdDislike: the callback told when the user closes an ad through its close mark.
 */
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {
    interface DislikeInteractionCallback {
        void onSelected(int position, String value);

        void onCancel();

        void onRefuse();
    }
}
