/*
 * Shows a promotional image in a transparent dialog and, on the first tap, grants the pending
 * reward, records the tap in preferences and then either opens a store details page or queues an
 * APK download. All state is static, so onCreate must run first to set the context, the listener
 * instance and the dialog. postShowAd or postShowAdDelay then stores the reward type and posts a
 * message, which the handler turns into showAd. After the tap is recorded, showAd hands off to
 * ReviewGuide (or does nothing when the ad type is -1), and later dialog taps route to Video_Ad.
 */
package com.google.littleDog;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.utils.FileUtils;
import com.google.utils.MiUtils;
import com.google.utils.PreferenceUtils;
import com.google.utils.RewardUtils;
import com.google.utils.ViewUtils;
import com.google.utils.XmParms;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;

public class DiyAds implements View.OnClickListener {

	private static final String TAG = "DiyAds_XYZ";

	private static final String CLOSE_BUTTON_NMAE = "diy_ad_close_btn.png";
	public static final String[] MAIN_CONTENT_NMAES = {
			"diy_ads_1.png",
			"diy_ads_2.png",
			"diy_ads_3.png"
	};
	/**
	 * Indexed by XmParms.which_type_diy_ad in downloadAPK, as MAIN_CONTENT_NMAES is when loading
	 * the bundled image, so that value must be 0 to 2 whenever those paths run.
	 */
	private static final String[] TOAST_TIPS = {
			"下载中，已获得奖励",
			"下载中，已成功复活",
			"下载中，请稍候"
	};

	/**
	 * When XmParms.which_type_diy_ad equals this, showAd returns without showing anything once a
	 * tap has been recorded.
	 */
	private static final int DEFAULT_DIY_AD = -1;

	/**
	 * View ids that onClick switches on to tell the close button from the image and its
	 * surrounding frame.
	 */
	private static final int DIY_AD_CLOSE_BTN = 25;
	private static final int DIY_AD_MAIN_CONTENT = 26;
	private static final int DIY_AD_LAYOUT = 27;

	private static Context mContext = null;
	private static AlertDialog dialog = null;

	private static ImageView iv_mainContent = null;
	private static ImageView iv_closeButton = null;

	private static DiyAds diyAds = null;

	/**
	 * Set by both post methods and read later by the tap and close paths; 0 sends the reward
	 * through Jili_Ad instead of RewardUtils.
	 */
	private static int rewardType = DEFAULT_DIY_AD;

	private static final int SHOW_AD = 0;
	private static final int DIALOG_VIDEO = -2;

	/**
	 * Built without an explicit Looper, so it is bound to the thread that loads this class; only
	 * SHOW_AD messages are acted on.
	 */
	private static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == SHOW_AD) {
				showAd();
			}
		}
	};

	public static void onCreate(Context context) {
		mContext = context;
		diyAds = new DiyAds();
		dialog = new AlertDialog.Builder(mContext).create();
		iv_mainContent = null;
		Window window = dialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Ad type 2 with the flag set schedules a show 10000 ms (10 s) after creation, with reward
		// type 2.
		if (XmParms.which_type_diy_ad == 2 && XmParms.needDiyAds) {
			postShowAdDelay(2, 10000);
		}
    }

	public static void postShowAdDelay(int type, long delay_time) {
		rewardType = type;
		// Dropping any queued show first means only the latest request survives: a 10000 ms post
		// at t=0 followed by postShowAd at t=3000 gives a single show near t=3200 with the newer
		// type.
		mHandler.removeMessages(SHOW_AD);
		mHandler.sendEmptyMessageDelayed(SHOW_AD, delay_time);
	}

	public static void postShowAd(int type) {
		rewardType = type;
		mHandler.removeMessages(SHOW_AD);
		mHandler.sendEmptyMessageDelayed(SHOW_AD, 200);
	}

	public static void showAd() {
		MiUtils.showLog(TAG, "show diy ad");
		boolean diy_ad_has_click = PreferenceUtils.getBoolean(mContext, "diy_ad_has_click", false, "utils_config");
		if (diy_ad_has_click && XmParms.which_type_diy_ad == DEFAULT_DIY_AD) return;
		//只在没有点击过时统计
		if (!diy_ad_has_click) MiUtils.onUMengEvent(mContext, "diyad_show", "diyad_show", "diyad_show");

		// A tap was already recorded and the type is not -1, so the review guide is shown instead
		// of the dialog.
		if (diy_ad_has_click && XmParms.which_type_diy_ad != DEFAULT_DIY_AD) {
			ReviewGuide.postShowReviewGuide(0, rewardType);
		} else {
			dialog.show();
			// Views are built only while iv_mainContent is null, which onCreate resets; later
			// shows reuse the content already added to the dialog.
			if (iv_mainContent == null) {
				//首先检测是否下载好了图片，如果有，并且以前没有点击过，那么就使用下载的图片....
				MiUtils.showLog(TAG, XmParms.down_diy_img_path);

				// The downloaded image is used only before the first tap; otherwise the bundled
				// asset for the current ad type is loaded and the downloaded flag is cleared.
				if (FileUtils.exist_file(XmParms.down_diy_img_path) && !diy_ad_has_click) {
					try {
						// A square 80% of the screen width, run through px2dip; a 1080 px wide
						// screen passes 864 to px2dip for each side.
						iv_mainContent =
								ViewUtils.getImageView(mContext, new FileInputStream(XmParms.down_diy_img_path),
										ViewUtils.px2dip(mContext, (float)(ViewUtils.getPhoneWidth(mContext) * 0.8)),
										ViewUtils.px2dip(mContext, (float)(ViewUtils.getPhoneWidth(mContext) * 0.8)),
								Gravity.CENTER, new int[]{0, 0, 0, 0}, null);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				} else {
					//下载文件不存在或者已经点击，那么使用默认图片
					iv_mainContent = ViewUtils.getImageView(mContext, FileUtils.getAssetsFileInputStream(mContext, MAIN_CONTENT_NMAES[XmParms.which_type_diy_ad]),
							ViewUtils.px2dip(mContext, (float)(ViewUtils.getPhoneWidth(mContext) * 0.8)),
							ViewUtils.px2dip(mContext, (float)(ViewUtils.getPhoneWidth(mContext) * 0.8)),
							Gravity.CENTER, new int[]{0, 0, 0, 0}, null);
					//重置已下载的图片标识为false;
					PreferenceUtils.setBoolean(mContext, "diy_img_has_down", false, "utils_config");

				}
				iv_mainContent.setId(DIY_AD_MAIN_CONTENT);
				iv_mainContent.setOnClickListener(diyAds);
				iv_closeButton = ViewUtils.getImageView(mContext, FileUtils.getAssetsFileInputStream(mContext, CLOSE_BUTTON_NMAE),
						15, 15,
						Gravity.TOP | Gravity.LEFT, new int[]{0, 0, 0, 0}, null);
				iv_closeButton.setId(DIY_AD_CLOSE_BTN);
				iv_closeButton.setOnClickListener(diyAds);
				FrameLayout frameLayout = new FrameLayout(mContext);
				frameLayout.addView(iv_mainContent);
				frameLayout.addView(iv_closeButton);
				frameLayout.setId(DIY_AD_LAYOUT);
				frameLayout.setOnClickListener(diyAds);
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.gravity = Gravity.CENTER;
				// Centred and wrapping its content, so the transparent window background shows
				// only the image and the close button.
				dialog.addContentView(frameLayout, layoutParams);
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// The back key is consumed so it never cancels the dialog; any cancel that
						// does happen is handled as a tap on the ad.
						if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
							MiUtils.showLog(TAG, "返回按钮被点击了....");
							return true;
						}
						return false;
					}
				});
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						MiUtils.showLog(TAG, "取消dialog....");
						onAdClick();
					}
				});
			}
		}
	}

	public static void closeAd() {
		dialog.dismiss();
	}

	private static void gotoGameDetailPage() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		// With the store app installed, its details URI opens with autoinstall for the configured
		// package; otherwise the APK is downloaded from XmParms.download_url.
		if (MiUtils.checkHasApplication(mContext, "com.xiaomi.gamecenter")) {
		MiUtils.showLog(TAG, "跳到 小米应用中心...");
			intent.setData(Uri.parse("migamecenter://details?autoinstall=1&pkgname=" + XmParms.download_game_packagename));
			try {
				mContext.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
                downloadAPK(XmParms.download_url);
            } catch (Exception e) {
                e.printStackTrace();
            }
		}


	}

	private static void downloadAPK(String downloadUrl) {
            Toast.makeText(mContext, TOAST_TIPS[XmParms.which_type_diy_ad], Toast.LENGTH_LONG).show();
            DownloadManager dManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
            Uri uri = Uri.parse(downloadUrl);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            try {
                // Re-decodes the name's ISO-8859-1 bytes as UTF-8; if that fails, a timestamp name
                // ending in .apk is used instead.
                XmParms.download_game_name = new String(XmParms.download_game_name.getBytes("iso-8859-1"), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                XmParms.download_game_name = System.currentTimeMillis() + ".apk";
            }
            // getName strips any directory parts, so "../x/game.apk" becomes "game.apk" and the
            // file stays under mimoDownload; an empty result or ".." falls back to a timestamp
            // name.
            XmParms.download_game_name = new File(XmParms.download_game_name).getName();
            if (XmParms.download_game_name.isEmpty() || XmParms.download_game_name.equals("..")) {
                XmParms.download_game_name = System.currentTimeMillis() + ".apk";
            }
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "mimoDownload/" + XmParms.download_game_name);
            // Records the same path the request writes to, for code that later looks for the
            // finished file.
            XmParms.download_path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "mimoDownload/" + XmParms.download_game_name).getPath();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setMimeType("application/vnd.android.package-archive");
            request.allowScanningByMediaScanner();
            request.setVisibleInDownloadsUi(true);
            long refernece = dManager.enqueue(request);
            SharedPreferences sPreferences = mContext.getSharedPreferences("downloadcomplete", Context.MODE_PRIVATE);
            // The enqueue id is saved with commit, which writes synchronously, so the id is stored
            // before this method returns.
            sPreferences.edit().putLong("refernece", refernece).commit();
    }

	private static void onAdClick() {
		closeAd();

        boolean diy_ad_has_click = PreferenceUtils.getBoolean(mContext, "diy_ad_has_click", false, "utils_config");
		// Once a tap has been recorded, further taps or cancels play a video for the current
		// reward type instead of paying out again.
		if (diy_ad_has_click) {
			Video_Ad.postShowVideo(rewardType);
		} else {
            MiUtils.onUMengEvent(mContext, "diyad_click", "diyad_click", "diyad_click");
            if (rewardType == 0) {//吉利系列直接给奖励
                Jili_Ad.giveReward();
            } else RewardUtils.giveReward(rewardType);
            // The flag is written before navigation, so the tap counts even if opening the store
            // or downloading fails.
            PreferenceUtils.setBoolean(mContext, "diy_ad_has_click", true, "utils_config");//已点击了记录下来，下回就给视频好了.....
            gotoGameDetailPage();

            // Switches back to the bundled image so later shows of this dialog no longer display
            // the downloaded one.
            iv_mainContent.setImageDrawable(ViewUtils.getImageDrawable(FileUtils.getAssetsFileInputStream(mContext, MAIN_CONTENT_NMAES[XmParms.which_type_diy_ad])));
			}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case DIY_AD_CLOSE_BTN:
				closeAd();
				// Closing counts as a failed reward for the current type; the analytics event
				// fires only before the first recorded tap.
				RewardUtils.rewardFailed(rewardType);

				boolean diy_ad_has_click = PreferenceUtils.getBoolean(mContext, "diy_ad_has_click", false, "utils_config");
				if (!diy_ad_has_click) MiUtils.onUMengEvent(mContext, "diyad_close", "diyad_close", "diyad_close");

                break;
			case DIY_AD_MAIN_CONTENT:
			// A tap on the frame around the image is treated the same as a tap on the image.
			case DIY_AD_LAYOUT:
				onAdClick();
                break;
			default:break;
		}
	}
}
