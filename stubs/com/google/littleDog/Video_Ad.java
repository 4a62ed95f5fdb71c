/*
 * Stand-in for the video ad unit: no video ad network runs here, so the video can't be shown
 * and the reward is reported failed.
 */
package com.google.littleDog;

import com.google.utils.MiUtils;
import com.google.utils.RewardUtils;

public class Video_Ad {

	private static final String TAG = "Video_Ad_XYZ";

	public static void postShowVideo(int rewardType) {
		MiUtils.showLog(TAG, "no video ad here, reward failed: " + rewardType);
		RewardUtils.rewardFailed(rewardType);
	}
}
