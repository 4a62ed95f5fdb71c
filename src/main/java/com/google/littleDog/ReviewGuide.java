/*
 * Shows a centered overlay window that asks the player to leave a review, and ties that prompt to
 * the reward flow. onCreate builds the window, attaches it and at once asks closeReviewView to
 * detach it. Later, postShowReviewGuide (through a delayed handler message) or onResume asks
 * showReviewViewVisible to attach it again after a chain of checks. All state is static:
 * whichReward holds the reward type that triggered the prompt, or -1 when none did. A stored
 * preference flag records that a review button was tapped, and once it is set the prompt is
 * neither built nor shown.
 */
package com.google.littleDog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.utils.FileUtils;
import com.google.utils.InternetUtils;
import com.google.utils.MiUtils;
import com.google.utils.PreferenceUtils;
import com.google.utils.ReflectUtils;
import com.google.utils.RewardUtils;
import com.google.utils.ViewUtils;
import com.google.utils.XmParms;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * One instance is made in onCreate, only to act as the click listener for the three tappable
 * views; every other member is static.
 */
public class ReviewGuide implements View.OnClickListener {
    private static Context mContext = null;
    private static FrameLayout root_framelayout = null;
    private static WindowManager jili_window = null;
    private static LayoutParams jili_params = null;
    private static ReviewGuide reviewGuide = null;
    private static FrameLayout jiliAd1_frameLayout = null;
    private static FrameLayout jiliAd2_frameLayout = null;
    private static ImageView tip_textImg = null;
    /**
     * Views currently attached to jili_window, so a view is added at most once and removed only if
     * it is attached.
     */
    private static HashSet<View> jiliWindowsContainViews = new HashSet<View>();
    private static TextView tip_textView = null;
    /**
     * Kept in step with root_framelayout's attachment, and written only by
     * jiliWindowRemoveOrAddView.
     */
    private static boolean isReviewViewVisible = false;
    /**
     * Set when a close is asked for while XmParms.launchPause is true; onResume reads and clears
     * it.
     */
    private static boolean isNeedCloseReviewView = false;
    private static long oldTime = 0;
    /**
     * Reward type of the pending reward-triggered prompt, or DEFAULT_REWARD (-1) for a plain
     * prompt; each path that settles the reward resets it to -1.
     */
    private static int whichReward = -1;
    private static final int SHOW_REVIEW_WINDOW = 0;
    private static final int DEFAULT_REWARD = -1;
    /**
     * Built with no looper argument, so it binds to the looper of the thread that loads this
     * class, and showReviewViewVisible runs on that thread.
     */
    private static Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case SHOW_REVIEW_WINDOW:
                showReviewViewVisible();
                break;
            }
        }
    };
    private static final String TAG = "ReviewGuide_xyz";
    
    public static void onCreate(Context context){
        mContext = context;
        reviewGuide = new ReviewGuide();
        jiliAdViewInit();
    }
    private static void jiliAdViewInit() {
        // Skips building when reviews are switched off or already done, which leaves
        // root_framelayout null; showReviewViewVisible then passes any reward straight to Jili_Ad.
        if (!XmParms.needReview || getHasReview(mContext)) {
            MiUtils.showLog(TAG, "引导评论开关关闭中,不需要初始化....");
            return;
        }
        // On a second onCreate, the old root is detached before the fields are replaced, so no
        // earlier overlay stays on screen.
        if (jili_window != null) {
            jiliWindowRemoveOrAddView(root_framelayout, jili_params, false);
        }
        jili_window  = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        jili_params = new WindowManager.LayoutParams();
        jili_params.type = LayoutParams.TYPE_APPLICATION;
        jili_params.format = PixelFormat.TRANSPARENT;
        jili_params.width = MiUtils.dip2px(mContext, 350);
        jili_params.height = MiUtils.dip2px(mContext, 320);
        // NOT_FOCUSABLE and NOT_TOUCH_MODAL let keys and any touch outside the 350x320 dp area
        // reach the window behind.
        jili_params.flags = LayoutParams.FLAG_TRANSLUCENT_STATUS | LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | LayoutParams.FLAG_LAYOUT_IN_SCREEN | LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE;
        jili_params.gravity = Gravity.CENTER;

        root_framelayout = ViewUtils.getFrameLayout(mContext, 350, 320, Gravity.CENTER, new int[]{0,0,0,0}, Color.TRANSPARENT, null);// 最大的view
        ImageView bg_img = ViewUtils.getImageView(mContext, FileUtils.getAssetsFileInputStream(mContext,"review_bg.png"), 350, 320, 888, new int[]{0,0,0,0}, null);
        bg_img.setScaleType(ImageView.ScaleType.FIT_XY);
        root_framelayout.addView(bg_img);
        
        LinearLayout content_linearlayout = new LinearLayout(mContext);
        content_linearlayout.setOrientation(LinearLayout.VERTICAL);
        content_linearlayout.setGravity(Gravity.CENTER);
        // The content column is 30 dp shorter than the 320 dp background and centered in it, which
        // leaves 15 dp above and below.
        FrameLayout.LayoutParams content_params = new FrameLayout.LayoutParams(MiUtils.dip2px(mContext, 350), MiUtils.dip2px(mContext, 290));
        content_params.gravity = Gravity.CENTER;
        content_linearlayout.setLayoutParams(content_params);
        
        jiliAd1_frameLayout = new FrameLayout(mContext);
        LinearLayout.LayoutParams jiliParam_1 = new LinearLayout.LayoutParams(MiUtils.dip2px(mContext, 240), LayoutParams.WRAP_CONTENT);
        jiliAd1_frameLayout.setBackgroundColor(Color.TRANSPARENT);
        // The 110 dp top margin pushes the first button down past the upper part of the background
        // image.
        jiliParam_1.topMargin = MiUtils.dip2px(mContext, 110);
        jiliAd1_frameLayout.setOnClickListener(reviewGuide);
        // These ids are the ones onClick switches on: 22 and 23 open the review page, and 21 (the
        // text line below) closes the prompt.
        jiliAd1_frameLayout.setId(22);
        jiliAd1_frameLayout.addView(ViewUtils.getImageView(mContext, 
                FileUtils.getAssetsFileInputStream(mContext,"reviewButton_1.png"), 150, 45, Gravity.CENTER, new int[]{0, 10, 0, 0}, null));
        content_linearlayout.addView(jiliAd1_frameLayout,jiliParam_1);

        jiliAd2_frameLayout = new FrameLayout(mContext);
        LinearLayout.LayoutParams jiliParam_2 = new LinearLayout.LayoutParams(MiUtils.dip2px(mContext, 240), LayoutParams.WRAP_CONTENT);
        jiliParam_2.topMargin = MiUtils.dip2px(mContext, 1);
        jiliAd2_frameLayout.setBackgroundColor(Color.TRANSPARENT);
        jiliAd2_frameLayout.setOnClickListener(reviewGuide);
        jiliAd2_frameLayout.setId(23);
        jiliAd2_frameLayout.addView(ViewUtils.getImageView(mContext, 
                FileUtils.getAssetsFileInputStream(mContext,"reviewButton_2.png"), 150, 45, Gravity.CENTER, new int[]{0,5, 0, 0}, null));

        content_linearlayout.addView(jiliAd2_frameLayout,jiliParam_2);

        TextView tipTextView2 = ViewUtils.getTextView(mContext, "打扰了, 我只是路过的", Color.GRAY, 10, Gravity.CENTER, new int[]{0, 10, 0, 0}, Typeface.BOLD, 300, LayoutParams.WRAP_CONTENT);
        tipTextView2.setId(21);
        tipTextView2.setOnClickListener(reviewGuide);
        content_linearlayout.addView(tipTextView2);
        root_framelayout.addView(content_linearlayout);
        jiliWindowRemoveOrAddView(root_framelayout, jili_params,true);
        // If launchPause is set at this point, the removal is deferred and happens in onResume
        // instead.
        closeReviewView();
    }

    /**
     * whichReward is overwritten before the message is re-posted. Two quick calls, (5000, 3) and
     * then (1000, 7), lead to one show after 1000 ms, with reward 7.
     */
    public static void postShowReviewGuide(long delayTime,int rewardType) {
        whichReward = rewardType;
        if(tip_textImg != null) {
            tip_textImg.setImageDrawable(ViewUtils.getImageDrawable(FileUtils.getAssetsFileInputStream(mContext,"tipTxt_review.png")));
        } else {
            tip_textImg = new ImageView(mContext);
        }
        // Dropping a pending message first means only the latest request fires.
        mHandler.removeMessages(SHOW_REVIEW_WINDOW);
        mHandler.sendEmptyMessageDelayed(SHOW_REVIEW_WINDOW, delayTime);
    }
    public static void closeReviewView() {
        if (root_framelayout == null) {
            return;
        }
        if (!isReviewViewVisible) {
            MiUtils.showLog(TAG, "激励广告界面已经关闭了,不需要重复关闭....");
            return;
        }
        // During a pause the window stays attached, and the flag makes onResume finish the close.
        if (XmParms.launchPause) {
            MiUtils.showLog(TAG, "on pause 不关闭激励界面....");
            isNeedCloseReviewView = true;
            return;
        }
        MiUtils.showLog(TAG, "激励广告关闭了....");
        jiliWindowRemoveOrAddView(root_framelayout, jili_params,false);
        XmParms.isReviewWindowShow = false;
    }

    /**
     * A pending close is done first, so a window held open across a pause is removed before a
     * possible fresh show as a plain prompt.
     */
    public static void onResume(Context context) {
        if (isNeedCloseReviewView) {
            isNeedCloseReviewView = false;
            closeReviewView();
        }
        if (XmParms.need_onresume_revivew) {
            whichReward = DEFAULT_REWARD;
            showReviewViewVisible();
        }
    }
    
    /**
     * The gates are checked in order: startup delay, missing window, plain prompts disabled,
     * reviews off, already reviewed, already visible, another ad showing, and the show interval.
     * Where a reward-triggered prompt is blocked by the startup delay, the missing window, reviews
     * being off or a past review, the reward goes to Jili_Ad instead. For example, with runTime
     * below review_start_time and whichReward 2, Jili_Ad gets type 2 and whichReward becomes -1.
     */
    public static void showReviewViewVisible() {
        MiUtils.showLog(TAG, "调用 showReviewViewVisible");
        
        long runTime = MiUtils.getGameRunTime(XmParms.gameStartTime);
        if (runTime < XmParms.review_start_time) {
            if (whichReward != DEFAULT_REWARD) {// 如果评论启动间隔中,直接跳过,给用户奖励...
                Jili_Ad.postShowJiliAdLayoutVisible(whichReward);
                whichReward = DEFAULT_REWARD;
            }
            MiUtils.showLog(TAG, "调用 评论启动间隔中");
            return;
        }
        if (root_framelayout == null) {
            // 如果评论界面未初始化,直接跳过,给用户奖励...
            if (whichReward != DEFAULT_REWARD) {
                Jili_Ad.postShowJiliAdLayoutVisible(whichReward);
                whichReward = DEFAULT_REWARD;
            }
            return;
        }
        if (!XmParms.needNormalReview && whichReward == DEFAULT_REWARD){
            MiUtils.showLog(TAG, "不需要普通的引导评论.....");// 不需要显示普通的评论窗口 并且也不是给用户奖励引发的评论窗口...
            return;
        }
        if (!XmParms.needReview) {
            MiUtils.showLog(TAG, "引导评论开关关闭中,不需要显示....");
            if (whichReward != DEFAULT_REWARD) {// 如果开关关闭中,直接跳过,给用户奖励...
                Jili_Ad.postShowJiliAdLayoutVisible(whichReward);
                whichReward = DEFAULT_REWARD;
            }
            return;
        }
        if (getHasReview(mContext)) {// 已经评论过了
            MiUtils.showLog(TAG, "已经评论过,不需要显示....");
            if (whichReward != DEFAULT_REWARD) {// 如果已经评论了,直接跳过,给用户奖励...
                Jili_Ad.postShowJiliAdLayoutVisible(whichReward);
                whichReward = DEFAULT_REWARD;
            }
            return;
        }
        if (isReviewViewVisible){// 引导窗口显示中
            MiUtils.showLog(TAG, "引导界面正在显示中,不需要重复显示....");
            return;
        }
        if (XmParms.isInterShowed) {
            MiUtils.showLog(TAG, "其他广告显示中,不需要显示....");
            return;
        }
        // The interval check is given this class and the field name "oldTime" rather than the
        // value. A reward-triggered prompt falls through and shows even inside the interval.
        if(!MiUtils.hasAccessTime(XmParms.review_interval_time,ReviewGuide.class,"oldTime")){ // 评论界面还在显示间隔中
            MiUtils.showLog(TAG, "引导在时间间隔中不能显示....");
            if(whichReward == DEFAULT_REWARD) { // 不是给用户奖励引发的展示,则退出,等待下次展示
                return; 
            }
        }
        MiUtils.showLog(TAG, "引导界面展示在用户面前....");
        // The add is ignored if root is already in the set, so a repeated call cannot attach the
        // same view twice.
        jiliWindowRemoveOrAddView(root_framelayout, jili_params, true);
        MiUtils.onUMengEvent(mContext, "review_window_show", "review_window_show", "review_window_show");
        XmParms.isReviewWindowShow = true;
    }
    /**
     * The set guard matters because WindowManager throws when a view that is already attached is
     * added, or when a view that is not attached is removed.
     */
    private static void jiliWindowRemoveOrAddView(View addView,LayoutParams params,boolean isAdd) {
        if (isAdd) {
            if (!jiliWindowsContainViews.contains(addView)) {
                jili_window.addView(addView, params);
                jiliWindowsContainViews.add(addView);
                isReviewViewVisible = true;
            }
        } else {
            if (jiliWindowsContainViews.contains(addView)) {
                jili_window.removeView(addView);
                jiliWindowsContainViews.remove(addView);
                isReviewViewVisible = false;
            }
        }
    }
    public static boolean getHasReview(Context context) {
        // Reads "hasReview" from the "utils_config" preferences, with false when it is absent;
        // only setHasReview writes it, and only ever to true.
        return PreferenceUtils.getBoolean(context, "hasReview", false,"utils_config");
    }
    private static void setHasReview(Context context) {
        PreferenceUtils.setBoolean(context, "hasReview", true,"utils_config");
    }
    @Override
    public void onClick(View v) {
        // Ids 21 and 24 both end the prompt through closeButtonClick.
        switch (v.getId()) {
        case 21:
        case 24:                // 关闭按钮
            closeButtonClick();
            break;
         case 22:            // 跳转小米应用中心
         case 23:
             try {
                ArrayList<Object> args = new ArrayList<Object>();
                args.add(v.getId());
                // gotoGameDetailPage is looked up by name through reflection, so renaming it makes
                // this throw NoSuchMethodException, which is only printed; the tap then still
                // grants the reward.
                ReflectUtils.runMethodInThread(ReviewGuide.class, ReviewGuide.class.getDeclaredMethod("gotoGameDetailPage",int.class), args, false);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            // The reward is granted as soon as a review button is tapped, without waiting for the
            // page to open.
            if (whichReward != DEFAULT_REWARD) {// 跳转小米应用中心 评论,给奖励...
                RewardUtils.giveReward(whichReward);
                whichReward = DEFAULT_REWARD;
            }
            break;
        }
     }
     /**
      * The close and the hasReview flag come first, so even if the intent below fails, the prompt
      * is gone and will not be shown again.
      */
     private void gotoGameDetailPage(int id){
         try{
             closeReviewView();
             setHasReview(mContext);
             switch (id) {
            case 22:
                MiUtils.onUMengEvent(mContext, "reviewButton_1_click", "reviewButton_1_click", "reviewButton_1_click");
                break;
            case 23:
                MiUtils.onUMengEvent(mContext, "reviewButton_2_click", "reviewButton_2_click", "reviewButton_2_click");
                break;
             }
             Intent intent = new Intent();
             intent.setAction(Intent.ACTION_VIEW);
             intent.addCategory(Intent.CATEGORY_BROWSABLE);
             intent.addCategory(Intent.CATEGORY_DEFAULT);
             // With the game-center app installed, its own scheme opens this package's detail
             // page, with XmParms.goto_comment appended to the query; otherwise a web URL for the
             // same package is used.
             if (MiUtils.checkHasApplication(mContext,"com.xiaomi.gamecenter")) {
                 MiUtils.showLog(TAG, "跳到 小米应用中心...");
                 intent.setData(Uri.parse("migamecenter://game_info_act?pkgname="
                         + mContext.getPackageName() + XmParms.goto_comment));
             } else {
                 MiUtils.showLog(TAG, "跳到 小米网页应用中心...");
                 intent.setData(Uri.parse(InternetUtils.getXiaoMiGameCenterDetailUrl(mContext.getPackageName())));
             }
             // Any exception from startActivity, such as no activity handling the URI, is caught
             // and printed.
             mContext.startActivity(intent);
         } catch (Exception e) {
             e.printStackTrace();
         }
     }
    private void closeButtonClick() {
        // For a reward-triggered prompt, closing counts as a failed reward and switches the tip
        // image back to the plain text.
        if (whichReward != DEFAULT_REWARD) {
            RewardUtils.rewardFailed(whichReward);
            whichReward = DEFAULT_REWARD;
            tip_textImg.setImageDrawable(ViewUtils.getImageDrawable(FileUtils.getAssetsFileInputStream(mContext, "tipTxt_review_normal.png")));
        }
        closeReviewView();
        MiUtils.onUMengEvent(mContext, "review_closeButton_click", "review_closeButton_click", "review_closeButton_click");
    }
}
