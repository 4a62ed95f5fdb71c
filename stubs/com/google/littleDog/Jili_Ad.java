/*
 * Stand-in for the rewarded ad unit: no rewarded ad network runs here. A reward handed on to it
 * is reported failed; giveReward gives the rewarded ad's own reward, type 0.
 */
package com.google.littleDog;

import com.google.utils.MiUtils;
import com.google.utils.RewardUtils;

public class Jili_Ad {

	private static final String TAG = "Jili_Ad_XYZ";

	public static void postShowJiliAdLayoutVisible(int rewardType) {
		MiUtils.showLog(TAG, "no rewarded ad here, reward failed: " + rewardType);
		RewardUtils.rewardFailed(rewardType);
	}

	public static void giveReward() {
		RewardUtils.giveReward(0);
	}
}
