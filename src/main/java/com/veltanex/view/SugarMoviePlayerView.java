/*
 * Plays the ad's cached video file through a MediaPlayer drawn onto a TextureView and reports
 * progress and errors to one SugarMoviePlayerListener. Nothing is prepared until the texture's
 * surface exists: onSurfaceTextureAvailable calls prepareMediaPlayer, which loads the file and
 * prepares asynchronously. onPrepared then hands the duration to the SugarTimer and seeks to the
 * manager's interrupt seek. start plays and starts the timer, pause pauses and stops it, and the
 * timer's ticks reach the listener as onChangeTime. When the surface is destroyed the player is
 * released, resume builds it again, and onDestroy tears everything down.
 */
package com.veltanex.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.a.f.c_2;
import com.veltanex.SugarAdViewManager;
import com.veltanex.SugarAssetManager;
import com.veltanex.exception.SugarViewException;
import com.veltanex.logger.SugarDebugLogger;

import java.io.File;
import java.io.FileInputStream;

public class SugarMoviePlayerView extends FrameLayout implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnErrorListener {
    private static final int SUGAR_TIMER_TIME_INTERVAL = 500;
    private static final long SUGAR_TIMER_INITIAL_DELAY_MILLIS = 300L;
    private static final float NORMAL_VOLUME = 0.5f;
    private static final float MUTE_VOLUME = 0.0f;

    private TextureView mTextureView;
    private MediaPlayer mMediaPlayer;

    private SurfaceTexture mSurfaceTexture;
    private Surface mSurface;
    private TextureView.SurfaceTextureListener mTextureListener = null;

    private SugarViewHolder mHolder;

    private Handler mTimerHandler;
    private SugarTimer mTimer;

    private SugarMoviePlayerListener mListener;
    /**
     * One-shot: posted once per timerStart, 300 ms later, it pushes the player position into the
     * timer and reports the timer's current time; it does not reschedule itself.
     */
    private Runnable setTimeTask = new Runnable() {
        @Override
        public void run() {
            if (mTimer != null) {
                mTimer.setTime(getCurrentPosition());
                if (mListener != null) mListener.onCurrentTime(mTimer.getCurrentTime());
            }
        }
    };


    public interface SugarMoviePlayerListener {
        void onCurrentTime(int currentTime);

        void onChangeTime(int time, int skipBtnTime);

        // MediaPlayer.OnPreparedListener
        void onPrepared();

        // MediaPlayer.OnCompletionListener
        void onCompletion();

        //MediaPlayer.OnSeekCompleteListener
        void onSeekComplete();

        //MediaPlayer.OnErrorListener
        void onVideoPlayerError(SugarViewException e);
    }


    public SugarMoviePlayerView(Context context, SugarViewHolder holder) {
        super(context);

        mHolder = holder;

        // Starts at the holder's box size, centered; rotate later resizes it for the video.
        FrameLayout.LayoutParams movieLayoutParams
                = new FrameLayout.LayoutParams(mHolder.getWidth(), mHolder.getHeight(), Gravity.CENTER);
        setLayoutParams(movieLayoutParams);

        // Bound to the main looper, so setTimeTask runs on the UI thread wherever timerStart is
        // called.
        mTimerHandler = new Handler(context.getMainLooper());
        mTimer = new SugarTimer(SUGAR_TIMER_TIME_INTERVAL);
        mTimer.setSugarTimerListener(new SugarTimer.SugarTimerListener() {
            @Override
            public void onChangeTime(int time, int skipTime) {
                if (mListener != null) mListener.onChangeTime(time, skipTime);
            }
        });

        mTextureView = new TextureView(context);
        // The TextureView gets the very LayoutParams object just set on this frame, so both share
        // one size.
        mTextureView.setLayoutParams(getLayoutParams());
        mTextureView.setSurfaceTextureListener(getSurfaceTextureListener());
        addView(mTextureView);
    }

    private TextureView.SurfaceTextureListener getSurfaceTextureListener() {
        if (mTextureListener == null) {
            mTextureListener = new TextureView.SurfaceTextureListener() {
                // Each new surface triggers a fresh prepare, which also covers a surface coming
                // back after onSurfaceTextureDestroyed.
                public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
                    mSurfaceTexture = st;
                    prepareMediaPlayer();
                }

                public void onSurfaceTextureSizeChanged(SurfaceTexture st, int width, int height) {
                }

                public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
                    releaseMediaPlayer();
                    // Returning true lets the TextureView release the SurfaceTexture; a returning
                    // surface comes as a new one. The player is released because its output
                    // surface is going away.
                    return true;
                }

                public void onSurfaceTextureUpdated(SurfaceTexture st) {
                }
            };
        }
        return mTextureListener;
    }

    private boolean isTextureAvailable() {
        return mTextureView != null && mTextureView.isAvailable();
    }

    /**
     * Returns null when the asset manager throws, after passing the exception to the listener.
     */
    private File getMovieFile() {
        File movieFile = null;
        try {
            movieFile = SugarAssetManager.getInstance().getFile(mHolder.getSugarAd().getVideoUrl().toString(), mHolder.getZoneId());
        } catch (SugarViewException e) {
            if (mListener != null) mListener.onVideoPlayerError(e);
        }
        return movieFile;
    }

    private void prepareMediaPlayer() {
        FileInputStream fileInputStream = null;
        // Without an available texture nothing happens; the surface listener prepares the player
        // once the texture arrives.
        if(isTextureAvailable()) {
            mTextureView.setVisibility(View.VISIBLE);
            try {
                // An earlier Surface is released before wrapping the current texture, so repeated
                // prepares do not leak one.
                if (mSurface != null) {
                    mSurface.release();
                }
                mSurface = new Surface(mSurfaceTexture);

                // A first prepare builds the player and wires this view as its listener; a later
                // one reuses it after reset, which returns it to the idle state that setDataSource
                // needs.
                if (mMediaPlayer == null) {
                    mMediaPlayer = new MediaPlayer();
                    mMediaPlayer.setOnPreparedListener(this);
                    mMediaPlayer.setOnCompletionListener(this);
                    mMediaPlayer.setOnSeekCompleteListener(this);
                    mMediaPlayer.setOnErrorListener(this);
                    mMediaPlayer.setScreenOnWhilePlaying(true);
                    mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                    // Billboard ads start muted; the call works here because mMediaPlayer is
                    // already assigned.
                    if (mHolder.isBillBoard()) {
                        changeSoundSetting(false);
                    }
                } else {
                    mMediaPlayer.reset();
                }
                // getMovieFile has already told the listener of a file it cannot give.
                File movieFile = getMovieFile();
                if (movieFile == null) {
                    return;
                }
                fileInputStream = new FileInputStream(movieFile);
                mMediaPlayer.setDataSource(fileInputStream.getFD());
                mMediaPlayer.setSurface(mSurface);
                // Preparation finishes asynchronously in onPrepared or fails into onError.
                mMediaPlayer.prepareAsync();

            } catch (Exception e) {
                if (mListener != null) {
                    mListener.onVideoPlayerError(new SugarViewException(SugarViewException.MediaPlayerError));
                }
            } finally {
                c_2.a(fileInputStream);
            }
        }
    }

    private void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            // Nulled afterwards so every guarded method treats the player as gone and resume
            // rebuilds it.
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
    }

    private void timerStart() {
        mTimerHandler.postDelayed(setTimeTask, SUGAR_TIMER_INITIAL_DELAY_MILLIS);
        mTimer.start();
    }

    public int getCurrentPosition() {
        return mMediaPlayer != null ? mMediaPlayer.getCurrentPosition() : 0;
    }


    //?!! EnterPoint FUNCTIONS !!?/////////////////////////////////////////

    public void start() {
        setVisibility(View.VISIBLE);
        // Visibility is set even with no player; playback and the timer start only for an existing
        // player that is not already playing.
        if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
            timerStart();
        }
    }

    public void pause() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
        // The timer stops even if the player was not playing.
        mTimer.stop();
    }

    public void seekTo(int time) {
        if (mMediaPlayer != null) mMediaPlayer.seekTo(time);
    }

    public void changeSoundSetting(boolean withSound) {
        if (mMediaPlayer != null) {
            if (withSound) {
                mMediaPlayer.setVolume(NORMAL_VOLUME, NORMAL_VOLUME);
            } else {
                mMediaPlayer.setVolume(MUTE_VOLUME, MUTE_VOLUME);
            }
        }
    }

    /**
     * Rewinds to 0 only when not playing and does not start playback; start must follow to play
     * again.
     */
    public void replay() {
        mTimer.reset();
        setVisibility(View.VISIBLE);
        if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
            seekTo(0);
        }
    }

    /**
     * With no player this only prepares; onPrepared then seeks to the interrupt seek, and playback
     * starts only if start is called.
     */
    public void resume() {
        if (mMediaPlayer != null) {
            start();
        } else {
            prepareMediaPlayer();
        }
    }

    public void setSugarMoviePlayerListener(SugarMoviePlayerListener listener) {
        mListener = listener;
    }

    // MediaPlayer.OnPreparedListener
    @Override
    public void onPrepared(MediaPlayer mp) {
        // set duration for TIMER and move interrupt seek
        if (mListener != null) mListener.onPrepared();
        mTimer.setDuration(mMediaPlayer.getDuration());
        // Example: an interrupt seek of 12000 resumes the video 12 seconds in; 0 starts it from
        // the beginning.
        seekTo(SugarAdViewManager.getInstance().getInterruptSeek());
    }

    // MediaPlayer.OnCompletionListener
    public void onCompletion(MediaPlayer mp) {
        // stop timer and set 0
        mTimer.stop();
        mTimer.reset();
        if (mListener != null) mListener.onCompletion();
    }

    // MediaPlayer.OnSeekCompleteListener
    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (mListener != null) mListener.onSeekComplete();
    }

    // MediaPlayer.OnErrorListener
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                SugarDebugLogger.d("Media service died unexpectedly");
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                SugarDebugLogger.d("Broadcast finished");
                break;
            default:
                SugarDebugLogger.d(("Unknown media error : " + what));
        }
        if (mListener != null) mListener.onVideoPlayerError(new SugarViewException(SugarViewException.MediaPlayerError));
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    public int getDuration() {
        return mMediaPlayer != null ? mMediaPlayer.getDuration() : 0;
    }

    public void rotate() {
        if (mMediaPlayer == null) return;
        if (mTextureView == null) return;

        // Needs the player for the video's own size; the box comes from the holder.
        Point playerSize = SugarViewUtil.playerSize(mHolder.getWidth(), mHolder.getHeight(), mMediaPlayer.getVideoWidth(), mMediaPlayer.getVideoHeight());

        FrameLayout.LayoutParams movieLayoutParams = new FrameLayout.LayoutParams(playerSize.x, playerSize.y, Gravity.CENTER);
        setLayoutParams(movieLayoutParams);

        // The TextureView is given the frame's new params so both keep one size.
        mTextureView.setLayoutParams(getLayoutParams());
    }

    public int getTime() {
        return mTimer.getTime();
    }

    /**
     * The texture view goes first, then the player and surface; the pending setTimeTask is
     * cancelled before the timer is released so it cannot run against it, and the holder and
     * listener are dropped last.
     */
    public void onDestroy() {
        if (mTextureView != null) {
            removeView(mTextureView);
            mTextureView.destroyDrawingCache();
            mTextureView = null;
        }

        releaseMediaPlayer();
        mTextureListener = null;
        mSurfaceTexture = null;

        if (mTimerHandler != null) mTimerHandler.removeCallbacks(setTimeTask);
        mTimerHandler = null;

        mTimer.release();
        mHolder = null;
        mListener = null;
    }
}
