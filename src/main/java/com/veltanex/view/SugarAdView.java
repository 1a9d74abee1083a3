/*
 * A FrameLayout that wraps one SugarPlayerView for the ad held in SugarViewHolder. It forwards the
 * player's events to SugarAdViewManager as status notifications. It closes on video close, error,
 * back key after a billboard finishes, Activity finish, or a manager-wide billboard close request.
 * A billboard ad is placed in its own application window through WindowManager, sized and
 * positioned by rotate from the holder's layout settings. The expected order is construction,
 * setSugarAdViewListener, prepare, then show (which calls rotate and starts the player); onDestroy
 * clears the holder and player and must come last.
 */
package com.veltanex.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.veltanex.SugarAdViewManager;
import com.veltanex.SugarAdViewManager.SugarAdViewManagerListener;
import com.veltanex.SugarAdViewManager.SugarAdViewStatus;
import com.veltanex.SugarAssetManager;
import com.veltanex.SugarSdk;
import com.veltanex.exception.SugarViewException;
import com.veltanex.listener.VeltaNexAdListener;
import com.veltanex.logger.SugarSdkLogger;
import com.veltanex.sdk.VeltaNexAdReward;
import com.veltanex.sdk.GlossomBillBoardAdLayout.AdLayoutHorizontal;
import com.veltanex.sdk.GlossomBillBoardAdLayout.AdLayoutVertical;

public class SugarAdView extends FrameLayout {

	private Activity mActivity;

	private SugarAdViewListener mListener;

	private SugarAdViewManagerListener mAdViewManagerListener;

	private SugarViewListener mSugarViewListener;

	private SugarPlayerView mPlayer;

	private SugarViewHolder mHolder;

	/**
	 * Set once by show; onResume and closeBillboardAd do nothing until it is true.
	 */
	private boolean mIsShow;

	private WindowManager mWindowManager;

	/**
	 * Set when the player reports a close, so a later activityFinish does not report the close a
	 * second time.
	 */
	private boolean mIsMovieClose;

	/**
	 * Set when playback reaches the end; the back key on a billboard and the play result on
	 * Activity finish depend on it.
	 */
	private boolean mIsMovieFinish;

	/**
	 * Billboard side ratio, 0.5625 = 9/16: a 640-wide portrait billboard gets height 360.
	 */
	private float NATIVE_AD_VIEW_RATE = 0.5625f;

	private int mOrientation = Configuration.ORIENTATION_PORTRAIT;

	/**
	 * True while this view is attached to mWindowManager; it chooses between addView and
	 * updateViewLayout and guards removal.
	 */
	private boolean mIsAddManager;

	public SugarAdView(Activity activity, SugarViewHolder holder) {
		// The view is built on the application context; the Activity is kept separately for its
		// resources and its window service.
		super(activity.getApplicationContext());

		mActivity = activity;
		mHolder = holder;

		mIsShow = false;
		mIsMovieFinish = false;

		// onDestroy removes this same cached listener instance, which is why
		// getSugarAdViewManagerListener creates it only once.
		SugarAdViewManager.addSugarAdViewManagerListener(getSugarAdViewManagerListener());
		mOrientation = mActivity.getResources().getConfiguration().orientation;

		mPlayer = new SugarPlayerView(mActivity.getApplicationContext(), getSugarViewListener(), mHolder);
		addView(mPlayer);

		// Popupの設定
		if (mHolder.isBillBoard()) {
			// A billboard is shown in a window of its own rather than in the Activity layout, so
			// the window service is fetched here; the view is also set to full-screen UI and made
			// not clickable.
			mWindowManager = (WindowManager)mActivity.getSystemService(Context.WINDOW_SERVICE);
			this.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
			setClickable(false);
		}

	}

	/**
	 * 動画ビューを閉じる処理
	 */
	private void closeVideoView() {

		// Every close path removes the billboard window first.
		removeWindowManager();

		// For a reward ad, a skipped ad always reports false, otherwise the result is the holder's
		// play-success flag; the reward is sent only when the SDK has a reward listener.
		if (mHolder != null && mHolder.getSugarAd().isReward()) {
			VeltaNexAdReward adReward = null;

			if (mHolder.isSkipped()) {//skip処理
				adReward = new VeltaNexAdReward(false, mHolder.getZoneId());
			} else {
				adReward = new VeltaNexAdReward(mHolder.isPlaySuccess(), mHolder.getZoneId());
			}

			//send
			if (adReward != null && SugarSdk.getInstance().hasAdRewardListener()) {
				SugarSdk.getInstance().getAdRewardListener().onVeltaNexAdReward(adReward);
			}

		}

		// This call has no null check, so setSugarAdViewListener must run before playback can end.
		mListener.onMovieClose();
	}

	/**
	 * {@link SugarAdViewManagerListener}を返す
	 *
	 * @return {@link SugarAdViewManagerListener}
	 */
	private SugarAdViewManagerListener getSugarAdViewManagerListener() {

		// The listener is created lazily and cached, so the instance registered in the constructor
		// equals the one removed in onDestroy.
		if (mAdViewManagerListener == null) {
			mAdViewManagerListener = new SugarAdViewManagerListener() {

				@Override
				public void closeBillboardAd() {
					SugarAdView.this.closeBillboardAd();
				}
			};
		}
		return mAdViewManagerListener;
	}

	/**
	 * {@link SugarViewListener}を返す
	 *
	 * @return {@link SugarViewListener}
	 */
	private SugarViewListener getSugarViewListener() {

		// One cached listener is handed to the player; each callback maps a player event to a
		// manager status or a close path.
		if (mSugarViewListener == null) {

			mSugarViewListener = new SugarViewListener() {

				@Override
				public void onSoundChange(boolean isSoundOn) {
					SugarAdViewManager.sendGlosssomAdsBillboardAdListener(isSoundOn);
				}

				@Override
				public void onVideoClose(boolean isSuccess) {
					// The view is marked closed before anything else so a later activityFinish is
					// ignored; then the result is recorded, AD_CLOSE is sent and the view closes.
					mIsMovieClose = true;
					mHolder.setPlaySuccess(isSuccess);
					SugarAdViewManager.sendVeltaNexAdListener(SugarAdViewStatus.AD_CLOSE);
					closeVideoView();
				}

				@Override
				public void onVideoError(SugarViewException e) {
					playError(e);
				}

				@Override
				public void onVideoFinish() {
					SugarAdViewManager.sendVeltaNexAdListener(SugarAdViewStatus.AD_FINISH);
					mIsMovieFinish = true;
				}

				@Override
				public void onVideoPause() {
					SugarAdViewManager.sendVeltaNexAdListener(SugarAdViewStatus.AD_PAUSE);
				}

				@Override
				public void onVideoResume() {
					SugarAdViewManager.sendVeltaNexAdListener(SugarAdViewStatus.AD_RESUME);
				}

				@Override
				public void onVideoSkip() {
					SugarAdViewManager.sendVeltaNexAdListener(SugarAdViewStatus.AD_SKIP);
				}

				@Override
				public void onVideoStart() {
					SugarAdViewManager.sendVeltaNexAdListener(SugarAdViewStatus.AD_START);
				}
			};
		}
		return mSugarViewListener;
	}

	private void prepareWindowManager() {

		if (mHolder != null && mHolder.isBillBoard()) {
			// FLAG_NOT_TOUCH_MODAL lets touches outside the ad window reach the windows behind it;
			// size and gravity come from the holder as set by rotate.
			final int flag = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			final WindowManager.LayoutParams params =
					new WindowManager.LayoutParams(
							mHolder.getWidth(),
							mHolder.getHeight(),
							0,
							0,
							WindowManager.LayoutParams.TYPE_APPLICATION,
							flag,
							PixelFormat.TRANSLUCENT);
			params.gravity = mHolder.getGravity();

			// The first call adds the window and later calls, one per rotate, only update its
			// layout.
			if (!mIsAddManager) {
				mIsAddManager = true;
				mWindowManager.addView(SugarAdView.this, params);
			} else {
				mWindowManager.updateViewLayout(SugarAdView.this, params);
			}

		}
	}

	/**
	 * Activity終了時の処理
	 */
	public void activityFinish(boolean isFinish) {

		// Nothing happens if the player already closed or onDestroy has cleared the holder.
		if (mIsMovieClose || mHolder == null) {
			return;
		}

		// When the Activity really finishes during play, the code records whether playback reached
		// the end and stores an ActivityDestroyError. It then reports an unfinished video to the
		// ad listener with false and closes as usual.
		if (isFinish) {
			mHolder.setPlaySuccess(mIsMovieFinish);
			mHolder.setException(new SugarViewException(SugarViewException.ActivityDestroyError));
			VeltaNexAdListener listener = SugarAdViewManager.getVeltaNexAdListener();
			if (listener != null) {
				String zoneId = mHolder.getZoneId();
				if (!mIsMovieFinish) {
					listener.onVeltaNexVideoFinish(zoneId, false);
				}
			}
			SugarAdViewManager.sendVeltaNexAdListener(SugarAdViewStatus.AD_CLOSE);
			closeVideoView();
		}
	}

	/**
	 * BillBoard表示中の場合に広告を閉じる
	 */
	public void closeBillboardAd() {

		// Acts only on a billboard that has been shown; the check reads mHolder, so it must not
		// run after onDestroy.
		if (!mHolder.isBillBoard() || !mIsShow) {
			return;
		}

		// If the manager still allows an AD_FINISH beacon and the player reports a play time, that
		// time is sent as a skip beacon before closing.
		if (SugarAdViewManager.getInstance().canSendBeacon(SugarAdViewStatus.AD_FINISH, null) && mPlayer != null) {
			Integer playTime = mPlayer.getPlayTime();
			if (playTime != null) {
				SugarAdViewManager.sendSkipBeacon(playTime);
			}
		}

		SugarAdViewManager.sendVeltaNexAdListener(SugarAdViewStatus.AD_CLOSE);
		closeVideoView();
	}

	/**
	 * バックボタンの処理
	 *
	 * @param event KeyEvent
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		int keyCode = event.getKeyCode();

		// The back key closes a billboard only after playback has finished; the event is passed on
		// to super in every case.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			//再生終了後でBillBoardの場合のみ処理
			if (mIsMovieFinish && mHolder.isBillBoard()) {
				closeBillboardAd();
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * 終了処理
	 */
	public void onDestroy() {

		// The window must be removed before mWindowManager is cleared, because removeWindowManager
		// uses it; the player is detached and destroyed before the references are dropped.
		removeWindowManager();
		mWindowManager = null;
		removeView(mPlayer);
		SugarAdViewManager.removeSugarAdViewManagerListener(getSugarAdViewManagerListener());

		mPlayer.onDestroy();

		mActivity = null;
		mListener = null;
		mPlayer = null;
		mHolder = null;
	}

	/**
	 * {@link SugarPlayerView#onPause()}
	 */
	public void onPause() {
		mPlayer.onPause();
	}

	/**
	 * {@link SugarPlayerView#onResume()}
	 */
	public void onResume() {
		// The player resumes only after show has run; onPause has no such check.
		if (mIsShow) {
			mPlayer.onResume();
		}
	}

	/**
	 * Marks the play as failed, keeps the exception for later reporting, sends AD_ERROR and
	 * closes.
	 */
	public void playError(SugarViewException e) {

		mHolder.setPlaySuccess(false);
		mHolder.setException(e);
		SugarAdViewManager.sendVeltaNexAdListener(SugarAdViewStatus.AD_ERROR);
		closeVideoView();
	}

	public void prepare() {

		// After onDestroy, mActivity is null and prepare returns without doing anything.
		if (mActivity == null) {
			return;
		}

		// If the cached movie file for this video URL and zone is missing, the ad fails with
		// FileNotFoundError and onPrepared is not called.
		if (!SugarAssetManager.getInstance().isExistMovieFile(
				mHolder.getSugarAd().getVideoUrl().toString(), mHolder.getZoneId())) {
			playError(new SugarViewException(SugarViewException.FileNotFoundError));
			return;
		}

		if (mListener != null) {
			mListener.onPrepared();
		}
	}

	public void removeWindowManager() {

		// The flag makes repeated calls, and calls for views never added to a window, do nothing.
		if (mIsAddManager) {
			mIsAddManager = false;
			mWindowManager.removeViewImmediate(SugarAdView.this);
		}
	}

	/**
	 * Activityの回転に対して動作する。 渡されたOrientationを元に回転処理をおこなう
	 *
	 * @param orientation Orientation
	 */
	public void rotate(int orientation) {

		mOrientation = orientation;

		// Gravity: portrait uses the vertical layout (TOP, MIDDLE to CENTER, otherwise BOTTOM);
		// landscape uses the horizontal layout (RIGHT, MIDDLE to CENTER, otherwise LEFT).
		int gravity = Gravity.CENTER;

		boolean isPortrait = (mOrientation == Configuration.ORIENTATION_PORTRAIT);

		int width = mHolder.getWidth();
		int height = mHolder.getHeight();

		if (isPortrait) {
			gravity = Gravity.BOTTOM;

			if (mHolder.getVerticalLayout() == AdLayoutVertical.TOP) {
				gravity = Gravity.TOP;
			} else if (mHolder.getVerticalLayout() == AdLayoutVertical.MIDDLE) {
				gravity = Gravity.CENTER;
			}

			if (mHolder.isBillBoard()) {
				// The portrait billboard height is derived from the width: 1080 * 0.5625 = 607.5,
				// truncated to 607.
				height = (int) (width * NATIVE_AD_VIEW_RATE);
			}

		} else {

			gravity = Gravity.LEFT;

			if (mHolder.getHorizontalLayout() == AdLayoutHorizontal.RIGHT) {
				gravity = Gravity.RIGHT;
			}
			else if (mHolder.getHorizontalLayout() == AdLayoutHorizontal.MIDDLE) {
				gravity = Gravity.CENTER;
			}

			if (mHolder.isBillBoard()) {
				// The landscape billboard width is derived from the height: a height of 1080 gives
				// a width of 607.
				width = (int) (height * NATIVE_AD_VIEW_RATE);
			}
		}

		// The results are written back to the holder, because the layout params and
		// prepareWindowManager read them from there.
		mHolder.setWidth(width);
		mHolder.setHeight(height);
		mHolder.setGravity(gravity);

		this.setLayoutParams(new FrameLayout.LayoutParams(mHolder.getWidth(), mHolder.getHeight(), mHolder.getGravity()));
		mPlayer.rotate();

		prepareWindowManager();
	}

	/**
	 * {@link SugarAdViewListener}設定
	 *
	 * @param l {@link SugarAdViewListener}
	 */
	public void setSugarAdViewListener(SugarAdViewListener l) {
		mListener = l;
	}

	public void show() {

		if (!mIsShow) {
			// The show is logged only while the manager reports it is not running.
			if (!SugarAdViewManager.getInstance().isRunning()) {
				SugarSdkLogger.showVideo(mHolder.getSugarAd().getPosId(), mHolder.getZoneId(), mHolder.getSugarAd().getAdId());
			}

			// Show runs once: the flag is set, rotate applies the current orientation's layout and
			// adds the billboard window, and then the player starts.
			mIsShow = true;
			rotate(mOrientation);
			mPlayer.show();
		}
	}

	/**
	 * 動画の再生状態に関するリスナ
	 *
	 */
	public interface SugarAdViewListener {

		public void onMovieClose();

		public void onPrepared();
	}
}
