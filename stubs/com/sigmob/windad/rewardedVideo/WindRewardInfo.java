/*
 * Stand-in for the Sigmob ad SDK (com.sigmob.windad; not served by Maven Central).
 * WindRewardInfo: handed to the close of a rewarded video: whether it played to its end and so
 * earned the reward.
 */
package com.sigmob.windad.rewardedVideo;

public class WindRewardInfo {
    final boolean complete;

    WindRewardInfo(boolean complete) {
        this.complete = complete;
    }
}
