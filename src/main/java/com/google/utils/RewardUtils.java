/*
 * Passes reward outcomes to the one listener the game registered, logging each outcome first. Only
 * the last listener set is kept. With none set, or after null is set, outcomes are only logged.
 */
package com.google.utils;

public class RewardUtils {

	private static final String TAG = "RewardUtils_XYZ";

	/**
	 * The game's receiver of rewards.
	 */
	public interface RewardListener {
		void giveReward(int rewardType);

		void rewardFailed(int rewardType);
	}

	private static RewardListener rewardListener = null;

	public static void setRewardListener(RewardListener listener) {
		rewardListener = listener;
	}

	public static void giveReward(int rewardType) {
		MiUtils.showLog(TAG, "giveReward " + rewardType);
		if (rewardListener != null) rewardListener.giveReward(rewardType);
	}

	public static void rewardFailed(int rewardType) {
		MiUtils.showLog(TAG, "rewardFailed " + rewardType);
		if (rewardListener != null) rewardListener.rewardFailed(rewardType);
	}
}
