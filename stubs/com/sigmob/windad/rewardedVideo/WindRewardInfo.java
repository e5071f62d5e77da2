/*
 * Stand-in for the Sigmob ad SDK (com.sigmob.windad; not served by Maven Central).
 * WindRewardInfo: handed to the close of a rewarded video; whether it played to its end is not
 * kept.
 */
package com.sigmob.windad.rewardedVideo;

public class WindRewardInfo {
    WindRewardInfo(boolean complete) {
    }
}
