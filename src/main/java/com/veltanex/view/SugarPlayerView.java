/*
 * Plays one video ad inside a FrameLayout and layers its controls (skip, hover-detail and sound
 * buttons, a time label) and optional end-card and hover-detail web cards over the movie player.
 * Playback state lives in mViewStatus, which is first read from the SugarAdViewManager singleton.
 * Each state change goes through this class, and the state decides which logging, beacons and
 * listener callbacks fire. The movie player reports back through one lazily built listener: time
 * ticks reveal the skip button and send played-point beacons, and completion leads into finish and
 * the end card. The constructor builds every child view through init(), show() starts playback
 * once the movie is prepared, and onDestroy() releases the children and clears the holder, so
 * delayed work finds nothing to build.
 */
package com.veltanex.view;

import static com.veltanex.view.SugarViewUtil.MP;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.a.f.c_2;
import com.veltanex.SugarAdViewManager;
import com.veltanex.SugarAdViewManager.SugarAdViewStatus;
import com.veltanex.SugarApplicationManager;
import com.veltanex.SugarSdk;
import com.veltanex.SugarUtil;
import com.veltanex.exception.SugarViewException;
import com.veltanex.logger.SugarSdkLogger;
import com.veltanex.model.SugarAdEndCardInfo;
import com.veltanex.model.SugarAdHoverDetailInfo;
import com.veltanex.model.SugarPlayedPoint;
import com.veltanex.view.SugarDetailCardView.SugarDetailCardViewListener;
import com.veltanex.view.SugarMoviePlayerView.SugarMoviePlayerListener;
import com.veltanex.view.SugarWebView.ViewType;

import java.util.ArrayList;
import java.util.List;

/**
 * Every transition goes through the on* methods, which check mViewStatus first, so calling them in
 * the wrong state does nothing.
 */
public class SugarPlayerView extends FrameLayout {
	private boolean isSoundOn = false;
	/**
	 * Set only by the player's onPrepared; show(), onPause() and onResume() leave the movie alone
	 * until it is true.
	 */
	private boolean isMoviePrepared = false;

	private Context mContext;
	private SugarViewListener mListener;
	private SugarViewHolder mHolder;
	private SugarSkipButton mSkipBtn;
	private SugarHoverDetailButton mHoverDetailBtn;
	private SugarDetailCardView mEndCardView;
	private SugarDetailCardView mHoverDetailView;
	private SugarSoundButton mSoundButton;
	private SugarMoviePlayerView mMoviePlayerView;
	private SugarMediaTimeView mTimeView;
	private FrameLayout mBackgroundView;

	/**
	 * While the hover card is open, onPause and onResume ignore lifecycle calls so they do not
	 * fight the pause the card made.
	 */
	private boolean isHoverDetailViewVisible;
	private boolean isSkipBtnDisplayed;
	/**
	 * Starts as the manager's replay flag and becomes true after the first finish or skip; while
	 * true, no status beacons, played-point beacons or skipped flag are sent.
	 */
	private boolean isReplay;

	private SugarAdViewStatus mViewStatus = SugarAdViewStatus.AD_NONE;
	private SugarMoviePlayerListener mMoviePlayerListener;

	/**
	 * Working copy of the ad's played points, consumed from the front as playback passes each one.
	 */
	private List<SugarPlayedPoint> playedPoints;

	/**
	 * A beacon goes out only on a first run and only while the current status equals the one
	 * reported, so callers set the status before asking; the manager then makes the final
	 * decision.
	 */
	private boolean canSendBeacon(SugarAdViewStatus status, String value) {
		return (!isReplay && mViewStatus == status) ? SugarAdViewManager.getInstance().canSendBeacon(status, value) : false;
	}

	/**
	 * Built once and reused, so every player callback shares this view's state.
	 */
	private SugarMoviePlayerListener getMoviePlayerListener() {
		if (mMoviePlayerListener == null) {
			mMoviePlayerListener = new SugarMoviePlayerListener() {
				@Override
				public void onVideoPlayerError(SugarViewException exception) {
					onVideoError(exception);
				}

				@Override
				public void onCompletion() {
					// A completion that arrives after finishing is ignored, so finish logic cannot
					// run twice.
					if (mViewStatus != SugarAdViewStatus.AD_FINISH) {
						if(mTimeView != null) {
							mTimeView.invisible();
						}

						// An end card whose page has not finished loading turns completion into a
						// network error instead of finishing onto a blank card.
						if(mEndCardView != null && !mEndCardView.isWebViewLoadFinished()){
							setViewStatus(SugarAdViewStatus.AD_ERROR);
							onVideoError(new SugarViewException(SugarViewException.NetworkAccessError));
						}else{
							onVideoFinish();
						}
					}
				}

				@Override
				public void onSeekComplete() {
					// A seek ends by restarting playback unless the ad has already finished.
					if (mViewStatus != SugarAdViewStatus.AD_FINISH) {
						startMovie();
					}
				}

				@Override
				public void onCurrentTime(int second) {
					if (mTimeView != null) {
						mTimeView.setTime(second);
						mTimeView.visible();
					}
				}

				@Override
				public void onPrepared() {
					isMoviePrepared = true;
				}

				// restTime drives the label. The skip button appears on the first tick where
				// skipAfter <= elapsedSecond; for example, with skipAfter 5 it shows at elapsed 5
				// and stays until replay resets the flag.
				@Override
				public void onChangeTime(int restTime, int elapsedSecond) {
					if(mTimeView != null){
						mTimeView.setTime(restTime);
					}

					// skip button
					if (!isSkipBtnDisplayed && mHolder.getSugarAd().getSkipInfo() != null && mHolder.getSugarAd().getSkipInfo().isSkippable() && mHolder.getSugarAd().getSkipInfo().getSkipAfter() <= elapsedSecond) {
						mSkipBtn.setVisibility(View.VISIBLE);
						isSkipBtnDisplayed = true;
					}

					// send event beacon
					if(!isReplay && playedPoints.size() > 0 && c_2.d(mHolder.getSugarAd().getPlayedPointUrl()) && SugarAdViewManager.getInstance().canSendBeacon(SugarAdViewStatus.AD_POINT, playedPoints.get(0).getName()) && playedPoints.get(0).getSec() <= elapsedSecond) {
						// Points with a negative sec or no name are still removed, just without a
						// beacon, so they cannot block the ones behind them.
						if(playedPoints.get(0).getSec() >= 0 && playedPoints.get(0).getName() != null){
							SugarAdViewManager.sendPlayedPointBeacon(playedPoints.get(0).getName());
						}
						playedPoints.remove(0);
					}
				}
			};
		}
		return mMoviePlayerListener;
	}

	/**
	 * An in-view end card is shown; otherwise the player is closed and the parsed URL, if c_2.d
	 * accepts it, is opened outside this view. Every other path also closes.
	 */
	private void handleEndCardUrlScheme() {
		if(mEndCardView != null) {
			showEndCardView();
		} else {
			SugarAdEndCardInfo endCardInfo = mHolder.getSugarAd().getEndCardInfo();
			if(endCardInfo == null || !c_2.d(endCardInfo.getEndCardUrl())) {
				onVideoClose();
				return;
			}

			String url = SugarUtil.getParseURL(endCardInfo.getEndCardUrl());
			if(c_2.d(url)) {
				onVideoClose();
				loadDetailURL(url, ViewType.END_CARD);
			} else {
				onVideoClose();
			}
		}
	}

	/**
	 * Does nothing when there is neither a hover card nor a usable hover URL; unlike the end card,
	 * it never closes the player.
	 */
	private void handleHoverDetailUrlScheme() {
		if(mHoverDetailView != null) {
			showHoverDetailView();
		} else {
			SugarAdHoverDetailInfo hoverDetailInfo = mHolder.getSugarAd().getHoverDetailInfo();
			if(hoverDetailInfo != null && c_2.d(hoverDetailInfo.getHoverDetailUrl())) {
				String url = SugarUtil.getParseURL(hoverDetailInfo.getHoverDetailUrl());
				if(c_2.d(url)) {
					loadDetailURL(url, ViewType.HOVER_DETAIL);
				}
			}
		}
	}

	/**
	 * Created hidden. The load callback shows the card if the video already finished, so a card
	 * that loads after finishing still appears.
	 */
	private void initEndcardLayout() {
		mEndCardView = new SugarDetailCardView(mContext, mHolder, ViewType.END_CARD);
		mEndCardView.setVisibility(View.INVISIBLE);
		mEndCardView.initMenuLayout(true, true);
		mEndCardView.setSugarDetailCardViewListener(new SugarDetailCardViewListener() {
			@Override
			public void onDetailCardReplay() {
				replay();
			}

			@Override
			public void onDetailCardLoad(boolean isError) {
				if(mViewStatus == SugarAdViewStatus.AD_FINISH) {
					showEndCardView();
				}
			}

			@Override
			public void onDetailCardClose() {
				onVideoClose();
			}
		});

		addView(mEndCardView);
	}
	/**
	 * Only close matters for the hover card; closing hands control back to closeHoverDetailView,
	 * which resumes the video.
	 */
	private void initHoverDetailLayout() {
		mHoverDetailView = new SugarDetailCardView(mContext, mHolder, ViewType.HOVER_DETAIL);
		mHoverDetailView.setVisibility(View.INVISIBLE);
		mHoverDetailView.initMenuLayout(false, true);
		mHoverDetailView.setSugarDetailCardViewListener(new SugarDetailCardViewListener() {
			@Override
			public void onDetailCardReplay() {}

			@Override
			public void onDetailCardLoad(boolean isError) {}

			@Override
			public void onDetailCardClose() {
				closeHoverDetailView();
			}
		});

		addView(mHoverDetailView);
	}

	/**
	 * Hidden until onChangeTime decides the skip delay has passed.
	 */
	private void initSkipButton() {
		isSkipBtnDisplayed = false;
		mSkipBtn = new SugarSkipButton(mContext, mHolder);
		mSkipBtn.setOnClickListener(new OnDoubleClickListener() {
			@Override public void onSingleClick(View v) {
				skip();
			}
		});
		mSkipBtn.setVisibility(View.INVISIBLE);
		addView(mSkipBtn);
	}

	/**
	 * Takes its size from the skip button, or 0 by 0 when the ad is not skippable. Hover info is
	 * read without a null check because init schedules this only when that info exists.
	 */
	private void initHoverDetailButton() {
		int buttonWidth = 0;
		int buttonHeight = 0;
		if(mSkipBtn != null) {
			buttonWidth = mSkipBtn.getWidth();
			buttonHeight = mSkipBtn.getHeight();
		}

		if(c_2.d(mHolder.getSugarAd().getHoverDetailInfo().getHoverDetailUrl())) {
			mHoverDetailBtn = new SugarHoverDetailButton(mContext, mHolder, buttonWidth, buttonHeight);
			mHoverDetailBtn.setOnClickListener(new OnDoubleClickListener() {
				@Override public void onSingleClick(View v) {
					handleHoverDetailUrlScheme();
				}
			});
			addView(mHoverDetailBtn);
		}
	}

	/**
	 * Only billboard holders get a sound button. Each tap flips isSoundOn and pushes the new value
	 * to the player, the icon and the listener.
	 */
	private void initSoundButton() {
		if(mHolder.isBillBoard()) {
			mSoundButton = new SugarSoundButton(mContext);
			mSoundButton.setOnClickListener(new OnDoubleClickListener() {
				@Override public void onSingleClick(View v) {
					isSoundOn = !isSoundOn;
					if(mMoviePlayerView != null) {
						mMoviePlayerView.changeSoundSetting(isSoundOn);
					}
					if(mSoundButton != null) {
						mSoundButton.changeSoundImage(isSoundOn);
					}
					if(mListener != null) {
						mListener.onSoundChange(isSoundOn);
					}
				}
			});
			addView(mSoundButton);
		}
	}

	private void initTimerView() {
		mTimeView = new SugarMediaTimeView(mContext);
		mTimeView.invisible();
		addView(mTimeView);
	}

	private boolean isConnected() {
		return SugarSdk.isConnected();
	}

	private boolean isMoviePause() {
		return mViewStatus == SugarAdViewStatus.AD_PAUSE ? true : false;
	}

	private boolean isMoviePlaying() {
		return mViewStatus == SugarAdViewStatus.AD_PLAYBACK ? true : false;
	}

	private void loadDetailURL(String url, ViewType viewType) {
		try{
			SugarUtil.startActionView(SugarAdViewManager.getActivity(), url);
		}catch(Exception e){
			SugarViewException viewException;

			if(c_2.d(url) && url.startsWith("market://")){
				viewException = new SugarViewException(SugarViewException.StoreLoadError, url);
			}else if(viewType.equals(ViewType.END_CARD)){
				viewException = new SugarViewException(SugarViewException.EndCardLoadError, url);
			}else{
				viewException = new SugarViewException(SugarViewException.HoverDetailURLError, url);
			}

			mHolder.setException(viewException);
			SugarSdkLogger.loadStoreFailed(mHolder.getZoneId(), mHolder.getSugarAd().getAdId(), viewException.getErrorUrl(), viewException.getErrorMessage());
		}
	}

	private void sendBeacon(SugarAdViewStatus status) {
		SugarAdViewManager.sendBeacon(status);
	}

	private void setViewStatus(SugarAdViewStatus status) {
		setViewStatus(status, true);
	}
	/**
	 * History needs the player's current time, so nothing is written while no player exists.
	 */
	private void setViewStatus(SugarAdViewStatus status, boolean writeHistory) {
		mViewStatus = status;
		if(writeHistory && mMoviePlayerView != null) {
			SugarAdViewManager.getInstance().writeHistory(mViewStatus, mMoviePlayerView.getTime(), isReplay);
		}
	}

	/**
	 * Each start hides the end card and reloads it in the background. AD_NONE stops here; a paused
	 * movie goes through onResume with its hover and activity checks, and any other state starts
	 * playback.
	 */
	private void startMovie() {
		if(mEndCardView != null) {
			mEndCardView.setVisibility(View.INVISIBLE);
			mEndCardView.load();
		}

		if(mMoviePlayerView != null)
			mMoviePlayerView.rotate();

		if (mViewStatus == SugarAdViewStatus.AD_NONE) {
			return;
		}
		if (mViewStatus == SugarAdViewStatus.AD_PAUSE) {
			onResume();
		} else {
			onVideoStart();
		}
	}

	/**
	 * Outside the SDK activity this reports an error instead of resuming. onVideoResume acts only
	 * if the hover card's pause left the status at AD_PAUSE.
	 */
	public void closeHoverDetailView() {
		if(!SugarApplicationManager.isSugarActivity()) {
			onVideoError(new SugarViewException(SugarViewException.UnexpectedViewError));
			return;
		}

		isHoverDetailViewVisible = false;
		onVideoResume();
		mMoviePlayerView.setVisibility(View.VISIBLE);
		mHoverDetailView.setVisibility(View.INVISIBLE);
		mHoverDetailView.onPause();
	}

	/**
	 * Null once the player is destroyed or not yet built.
	 */
	public Integer getPlayTime() {
		return (mMoviePlayerView != null) ? new Integer(mMoviePlayerView.getTime()) : null;
	}

	/**
	 * The end card and hover card are built in-view only for http(s) URLs. Other schemes are
	 * opened externally by the handlers, and the hover button is still built for any scheme that
	 * passes isValidURLScheme.
	 */
	public void init() {
		setLayoutParams(new LayoutParams(mHolder.getWidth(), mHolder.getHeight(), Gravity.CENTER));

		// endcard
		SugarAdEndCardInfo endCardInfo = mHolder.getSugarAd().getEndCardInfo();
		if(endCardInfo != null && c_2.d(endCardInfo.getEndCardUrl())) {
			String ecUrl = endCardInfo.getEndCardUrl();

			if (ecUrl.startsWith("http://") || ecUrl.startsWith("https://")) {
				initEndcardLayout();
			}
		}

		// Copied so removing passed points never changes the ad's own list.
		playedPoints = new ArrayList<SugarPlayedPoint>(mHolder.getSugarAd().getPlayedPoints());

		// movie
		mMoviePlayerView = new SugarMoviePlayerView(mContext, mHolder);
		mMoviePlayerView.setLayoutParams(getLayoutParams());
		mMoviePlayerView.setSugarMoviePlayerListener(getMoviePlayerListener());
		addView(mMoviePlayerView);

		// skip button
		if (mHolder.getSugarAd().getSkipInfo() != null && mHolder.getSugarAd().getSkipInfo().isSkippable()) {
			initSkipButton();
		}

		// hoverDetail
		SugarAdHoverDetailInfo hoverDetailInfo = mHolder.getSugarAd().getHoverDetailInfo();
		if(hoverDetailInfo != null && c_2.d(hoverDetailInfo.getHoverDetailUrl()) && SugarUtil.isValidURLScheme(hoverDetailInfo.getHoverDetailUrl())) {
			String hoverDetailUrl = hoverDetailInfo.getHoverDetailUrl();
			if(hoverDetailUrl.startsWith("http://") || hoverDetailUrl.startsWith("https://")) {
				initHoverDetailLayout();
			}

			// delayed so the skip button has its size when the hover button is built; a view
			// destroyed by then builds none
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mHolder != null) {
						initHoverDetailButton();
					}
				}
			}, 300);
		}

		// time
		initTimerView();

		// sound button
		initSoundButton();
	}

	/**
	 * The holder is cleared last among the references the delayed hover-button task reads, so a
	 * task that runs after this point builds nothing.
	 */
	public void onDestroy() {
		if(mSkipBtn != null) {
			mSkipBtn.onDestroy();
			mSkipBtn = null;
		}
		if(mHoverDetailBtn != null) {
			mHoverDetailBtn.onDestroy();
			mHoverDetailBtn = null;
		}
		if(mSoundButton != null) {
			mSoundButton.onDestroy();
			mSoundButton = null;
		}
		if(mMoviePlayerView != null) {
			mMoviePlayerView.onDestroy();
			mMoviePlayerView = null;
		}

		if(mEndCardView != null){
			mEndCardView.onDestroy();
			mEndCardView = null;
		}
		if(mHoverDetailView != null) {
			mHoverDetailView.onDestroy();
			mHoverDetailView = null;
		}
		if(mBackgroundView != null) {
			mBackgroundView = null;
		}

		if(mTimeView != null){
			mTimeView.onDestroy();
		}

		removeAllViews();

		mListener = null;
		mHolder = null;
		mContext = null;
		mSkipBtn = null;
		mHoverDetailBtn = null;
		mSoundButton = null;
		mMoviePlayerView = null;
		mEndCardView = null;
		mHoverDetailView = null;
		mBackgroundView = null;
		mTimeView = null;
	}

	/**
	 * While the hover card is open, the movie is already paused, so there is nothing to do.
	 */
	public void onPause() {
		if(!isHoverDetailViewVisible) {
			if(mEndCardView != null) {
				mEndCardView.onPause();
			}

			if (isMoviePrepared) {
				onVideoPause();
			}
		}
	}

	public void onResume() {
		if (!isHoverDetailViewVisible) {
			// A full-screen ad may resume only inside the SDK activity; anywhere else it ends in
			// an error.
			if(!mHolder.isFullScreenViewType() || SugarApplicationManager.isSugarActivity()) {
				if(mEndCardView != null) {
					mEndCardView.onResume();
				}

				if (isMoviePrepared) {
					onVideoResume();
				}
			} else {
				onVideoError(new SugarViewException(SugarViewException.UnexpectedViewError));
			}
		}
	}

	/**
	 * Tells the listener whether the video reached its end (AD_FINISH) or closed early.
	 */
	public void onVideoClose() {
		if (mListener != null) {
			mListener.onVideoClose((mViewStatus == SugarAdViewStatus.AD_FINISH) ? true : false);
		}
	}

	/**
	 * Sets the status directly, without writing history, so the error beacon check sees AD_ERROR.
	 */
	public void onVideoError(SugarViewException exception) {
		mViewStatus = SugarAdViewStatus.AD_ERROR;

		if(canSendBeacon(SugarAdViewStatus.AD_ERROR, null)) {
			sendBeacon(SugarAdViewStatus.AD_ERROR);
		}

		if(mListener != null){
			mListener.onVideoError(exception);
		}
	}

	/**
	 * Status is set twice. First without history, so the finish beacon check passes on a first
	 * run. Then it is written to history after isReplay becomes true, so the record marks later
	 * plays as replays.
	 */
	public void onVideoFinish() {
		if(isMoviePlaying()) {
			SugarSdkLogger.videoFinish(mHolder.getZoneId(), mHolder.getSugarAd().getAdId());
			setViewStatus(SugarAdViewStatus.AD_FINISH, false);

			if(canSendBeacon(SugarAdViewStatus.AD_FINISH, null)){
				sendBeacon(SugarAdViewStatus.AD_FINISH);
			}
			if(mListener != null) {
				mListener.onVideoFinish();
			}

			isReplay = true;
			setViewStatus(SugarAdViewStatus.AD_FINISH);
			handleEndCardUrlScheme();
		}
	}

	/**
	 * Acts only from AD_PLAYBACK; the status changes before the beacon check so the check matches
	 * AD_PAUSE.
	 */
	public void onVideoPause() {
		if (isMoviePlaying()) {
			setViewStatus(SugarAdViewStatus.AD_PAUSE);
			SugarSdkLogger.videoPause(mHolder.getZoneId(), mHolder.getSugarAd().getAdId());

			if(canSendBeacon(SugarAdViewStatus.AD_PAUSE, null)) {
				sendBeacon(SugarAdViewStatus.AD_PAUSE);
			}

			if(mListener != null) {
				mListener.onVideoPause();
			}

			if(mMoviePlayerView != null) {
				mMoviePlayerView.pause();
			}
		}
	}

	/**
	 * Passes through AD_RESUME for logging and beacons, then becomes AD_PLAYBACK once the player
	 * resumes; with no player it stays AD_RESUME.
	 */
	public void onVideoResume() {
		if (isMoviePause()) {
			setViewStatus(SugarAdViewStatus.AD_RESUME);
			SugarSdkLogger.videoResume(mHolder.getZoneId(), mHolder.getSugarAd().getAdId());

			if(canSendBeacon(SugarAdViewStatus.AD_RESUME, null)) {
				sendBeacon(SugarAdViewStatus.AD_RESUME);
			}

			if(mListener != null) {
				mListener.onVideoResume();
			}

			if(mMoviePlayerView != null){
				mMoviePlayerView.resume();
				setViewStatus(SugarAdViewStatus.AD_PLAYBACK);
			}
		}
	}

	/**
	 * Logging, the start beacon and onVideoStart fire only from AD_START, which show() and
	 * replay() set. From any other state this just starts the player.
	 */
	public void onVideoStart() {
		if (mViewStatus == SugarAdViewStatus.AD_START) {
			SugarSdkLogger.videoStart(mHolder.getZoneId(), mHolder.getSugarAd().getAdId());

			// send start beacon
			if(canSendBeacon(SugarAdViewStatus.AD_START, null)) {
				sendBeacon(SugarAdViewStatus.AD_START);
			}

			if (mListener != null) {
				mListener.onVideoStart();
			}
		}

		mMoviePlayerView.start();
		setViewStatus(SugarAdViewStatus.AD_PLAYBACK);
	}

	/**
	 * Resets the skip button for a fresh countdown and sets AD_START so the next start is logged.
	 * isReplay stays true, so beacons remain suppressed.
	 */
	public void replay() {
		SugarSdkLogger.videoReplay(mHolder.getZoneId(), mHolder.getSugarAd().getAdId());
		isSkipBtnDisplayed = false;

		setViewStatus(SugarAdViewStatus.AD_START);
		if(mSkipBtn != null) {
			mSkipBtn.setVisibility(View.INVISIBLE);
		}
		if(mMoviePlayerView != null) {
			mMoviePlayerView.replay();
		}
	}

	/**
	 * Rebuilds the size from the holder and passes it to the backdrop, the cards, the hover
	 * button's width limit and the player.
	 */
	public void rotate() {
		int width = mHolder.getWidth();
		int height = mHolder.getHeight();
		LayoutParams lp = new LayoutParams(width, height, Gravity.CENTER);

		setLayoutParams(lp);

		if(mBackgroundView != null) {
			mBackgroundView.setLayoutParams(lp);
		}

		if(mEndCardView != null){
			mEndCardView.rotate();
		}
		if(mHoverDetailView != null) {
			mHoverDetailView.rotate();
		}
		if(mHoverDetailBtn != null) {
			mHoverDetailBtn.setButtonMaxWidth(width);
		}
		if(mMoviePlayerView != null) {
			mMoviePlayerView.rotate();
		}
	}

	public SugarPlayerView(Context context, SugarViewListener viewListener, SugarViewHolder holder) {
		super(context);

		mContext = context;
		mHolder = holder;
		mListener = viewListener;
		// Both replay state and view status come from the manager, so a view rebuilt mid-ad
		// continues where the last one stopped.
		isReplay = SugarAdViewManager.getInstance().isReplay();
		isSkipBtnDisplayed = false;

		if (mHolder.isFullScreenViewType()) {
			setBackgroundColor(Color.BLACK);
		} else {
			setBackgroundColor(Color.TRANSPARENT);
			mBackgroundView = new FrameLayout(mContext);
			mBackgroundView.setBackgroundColor(Color.BLACK);
			mBackgroundView.setLayoutParams(new LayoutParams(MP, MP));
			mBackgroundView.setAlpha(0.5f);
			addView(mBackgroundView);
		}

		mViewStatus = SugarAdViewManager.getInstance().getViewStatus();

		init();
	}

	/**
	 * A finished ad reloads its end card and hides the player. A paused ad waits for onResume. Any
	 * other state is reset to AD_START without history and starts only if the movie is already
	 * prepared.
	 */
	public void show() {
		if(mViewStatus == SugarAdViewStatus.AD_FINISH) {
			if(mEndCardView != null){
				mEndCardView.load();
			}

			mMoviePlayerView.setVisibility(View.INVISIBLE);
		} else if (mViewStatus != SugarAdViewStatus.AD_PAUSE){
			setViewStatus(SugarAdViewStatus.AD_START, false);
			if (isMoviePrepared) {
				startMovie();
			}
		}
	}

	public void showEndCardView() {
		mMoviePlayerView.setVisibility(View.INVISIBLE);
		mEndCardView.setVisibility(View.VISIBLE);
		mEndCardView.bringToFront();
		mEndCardView.onResume();
	}

	/**
	 * Guarded by the flag, so repeated taps do not pause or reload the card again.
	 */
	public void showHoverDetailView() {
		if(!isHoverDetailViewVisible) {
			isHoverDetailViewVisible = true;
			onVideoPause();
			mMoviePlayerView.setVisibility(View.INVISIBLE);
			mHoverDetailView.setVisibility(View.VISIBLE);
			mHoverDetailView.bringToFront();
			mHoverDetailView.onResume();
			mHoverDetailView.load();
		}
	}

	/**
	 * The skip beacon check runs before isReplay is set at the end, so a first-run skip is
	 * reported. The end card is shown only if the ad asks for it and the device is connected;
	 * otherwise the player closes.
	 */
	public void skip() {
		mMoviePlayerView.pause();
		if(!isReplay){
			mHolder.setSkipped(true);
		}

		setViewStatus(SugarAdViewStatus.AD_SKIP);
		SugarSdkLogger.videoSkip(mHolder.getZoneId(), mHolder.getSugarAd().getAdId());

		if(canSendBeacon(SugarAdViewStatus.AD_SKIP, null))
		{
			SugarAdViewManager.sendSkipBeacon(mMoviePlayerView.getTime());
		}

		if (mListener != null) {
			mListener.onVideoSkip();
		}

		if (mHolder.getSugarAd().getSkipInfo().shouldShowEndCard() && isConnected()) {
			handleEndCardUrlScheme();
		} else {
			onVideoClose();
		}
		isReplay = true;
	}
}
