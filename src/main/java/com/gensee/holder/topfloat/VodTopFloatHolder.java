/*
 * Drives the top area of the playback screen: the title bar with a battery readout, the play/pause
 * and seek controls of a VodPlayerImp, and a bit-set UI mode that decides whether the video or the
 * document holder sits in the top slot or fills the screen. The player reports position and play
 * state through callbacks, and the seek bar seeks only when a drag ends. The video and doc holders
 * report taps through IVDClickListener, which flips mode bits and requests an orientation.
 * layoutRestore then applies the mode to both holders and does nothing until both setters have
 * run. The mode is carried across recreation in the saved-state bundle.
 */
package com.gensee.holder.topfloat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.BatteryManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gensee.core.VodPlayerImp;
import com.gensee.holder.BaseHolder;
import com.gensee.holder.IVDClickListener;
import com.gensee.holder.doc.VodDocHolder;
import com.gensee.holder.video.vod.VodVideoHolder;
import com.gensee.utils.GenseeLog;
import com.gensee.webcast.R;

/**
 * The title bar and player controls over the top area of the playback screen. It keeps the UI
 * mode (the same bits as LiveTopFloatHolder) and lays the video and the document out for it.
 */
public class VodTopFloatHolder extends BaseHolder implements IVDClickListener, VodPlayerImp.OnVodPlayListener,
        SeekBar.OnSeekBarChangeListener {
    private static final String TAG = "VodTopFloatHolder";
    /**
     * Bundle key under which onSaveInstence stores uimode and layout reads it back.
     */
    private static final String UI_MODE_KEY = "vod.ui.mode.key";
    /** Full screen */
    public static final int UI_FULLSCREEN = 1;
    /** Full screen shows the video */
    public static final int UI_FULLSCREEN_SHOW_VIDEO = 1 << 1;
    /** Not full screen: the video is on top */
    public static final int UI_NORSCREEN_TOP_VIDEO = 1 << 2;

    private VodPlayerImp mPlayer;
    private VodVideoHolder mVideoHolder;
    private VodDocHolder mDocHolder;
    /**
     * Bit set of the UI_ constants. The FULLSCREEN bit decides which other bit counts: SHOW_VIDEO
     * in full screen, TOP_VIDEO otherwise (see isTop). It starts at 0.
     */
    private int uimode;
    private LayoutParams topFloatParam;
    private LayoutParams fullParam;

    private View titleBar;
    private View controlBar;
    private View linPower;
    private TextView txtTitle;
    private TextView txtPower;
    private ImageView imgPlay;
    private SeekBar seekBar;
    private TextView txtTime;
    /**
     * True while the user drags the seek bar, so position callbacks leave the thumb alone.
     */
    private boolean bTracking;
    /**
     * Created lazily once, so register and unregister work on the same instance.
     */
    private BroadcastReceiver powerReceiver;

    public VodTopFloatHolder(View rootView, Object value) {
        super(rootView, value);
    }

    @Override
    protected void initData(Object value) {
    }

    @Override
    protected void initComp(Object value) {
        // The holder's value must be a VodPlayerImp, or this cast throws.
        mPlayer = (VodPlayerImp) value;
        mPlayer.setOnVodPlayListener(this);
        titleBar = findViewById(R.id.titleLayout);
        txtTitle = (TextView) titleBar.findViewById(R.id.txtTitle);
        linPower = titleBar.findViewById(R.id.linPower);
        txtPower = (TextView) linPower.findViewById(R.id.txtPowerPercent);
        titleBar.findViewById(R.id.imgBack).setOnClickListener(this);
        controlBar = findViewById(R.id.vod_control_bar);
        imgPlay = (ImageView) controlBar.findViewById(R.id.vod_play_iv);
        imgPlay.setOnClickListener(this);
        seekBar = (SeekBar) controlBar.findViewById(R.id.vod_seek_bar);
        seekBar.setOnSeekBarChangeListener(this);
        txtTime = (TextView) controlBar.findViewById(R.id.vod_time_tv);
        // Shows a zero time and an empty bar before the player reports anything.
        onVodPosition(0, 0);
    }

    public void setVodVideoHolder(VodVideoHolder holder) {
        mVideoHolder = holder;
        holder.setVDListener(this);
    }

    public void setVodDocHolder(VodDocHolder holder) {
        mDocHolder = holder;
        holder.setVDListener(this);
    }

    public void setTitle(String title) {
        txtTitle.setText(title);
    }

    @Override
    public void layout(Bundle savedInstenceState) {
        // A fresh start puts video on top; a restore takes the saved bits.
        if (null == savedInstenceState) {
            // OR keeps any bits set earlier through updateUIMode instead of overwriting them.
            uimode |= UI_NORSCREEN_TOP_VIDEO;
        } else {
            // A bundle without the key falls back to video on top.
            uimode = savedInstenceState.getInt(UI_MODE_KEY, UI_NORSCREEN_TOP_VIDEO);
        }
        // The root takes the full-screen params only when the FULLSCREEN bit is set; every other
        // mode uses the 4:3 top slot.
        rootView.setLayoutParams((uimode & UI_FULLSCREEN) == UI_FULLSCREEN ? getFullParam() : getTopLayoutParam());
        GenseeLog.i(TAG, "layout uimode = " + uimode);
    }

    @Override
    public void onSaveInstence(Bundle outState) {
        outState.putInt(UI_MODE_KEY, uimode);
    }

    /**
     * isAdd sets the bits of uiMode, otherwise clears them.
     */
    public void updateUIMode(int uiMode, boolean isAdd) {
        if (isAdd) {
            uimode = uimode | uiMode;
        } else {
            // For example, uimode 5 (FULLSCREEN and TOP_VIDEO) cleared of UI_FULLSCREEN gives 5 &
            // ~1 = 4.
            uimode = uimode & (~uiMode);
        }
    }

    @Override
    public int getUIMode() {
        return uimode;
    }

    /**
     * The top slot: the screen width at the first call, 4:3.
     */
    public LayoutParams getTopLayoutParam() {
        if (topFloatParam == null) {
            // Copies the root's current params, so they must be RelativeLayout params. The result
            // is cached, so the width stays the one seen at the first call.
            topFloatParam = new LayoutParams((LayoutParams) rootView.getLayoutParams());
            topFloatParam.width = getContext().getResources().getDisplayMetrics().widthPixels;
            // Integer math: a width of 1080 gives a height of 1080 * 3 / 4 = 810.
            topFloatParam.height = topFloatParam.width * 3 / 4;
        }
        return topFloatParam;
    }

    /**
     * The whole screen as it is now, so it follows rotations.
     */
    public LayoutParams getFullParam() {
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // One object is kept and refreshed on every call, so a rotation yields the new width and
        // height.
        if (fullParam == null) {
            fullParam = new LayoutParams(dm.widthPixels, dm.heightPixels);
        } else {
            fullParam.width = dm.widthPixels;
            fullParam.height = dm.heightPixels;
        }
        return fullParam;
    }

    public void showFullScreen(boolean isFull) {
        rootView.setLayoutParams(isFull ? getFullParam() : getTopLayoutParam());
        // The battery readout is visible only in full screen.
        linPower.setVisibility(isFull ? View.VISIBLE : View.GONE);
    }

    /**
     * Lays the video and the document out again for the UI mode.
     */
    public void layoutRestore() {
        if (mDocHolder == null || mVideoHolder == null) {
            return;
        }
        // The doc holder's own params mark the bottom slot, which goes to whichever content is not
        // on top.
        LayoutParams bottomParam = mDocHolder.getLayoutParam();
        if ((uimode & UI_FULLSCREEN) == UI_FULLSCREEN) {
            mVideoHolder.showFullScreen();
            mVideoHolder.showVideoFloatBtn(LOC_FULL);
            mDocHolder.showFullScreen();
            mDocHolder.showDocFloatBtn(LOC_FULL);
            // In full screen, exactly one of the two contents is visible, chosen by SHOW_VIDEO.
            boolean showVideo = (uimode & UI_FULLSCREEN_SHOW_VIDEO) == UI_FULLSCREEN_SHOW_VIDEO;
            mVideoHolder.show(showVideo);
            mDocHolder.show(!showVideo);
        } else if ((uimode & UI_NORSCREEN_TOP_VIDEO) == UI_NORSCREEN_TOP_VIDEO) {
            mVideoHolder.show(true);
            mVideoHolder.layout(getTopLayoutParam());
            mVideoHolder.showVideoFloatBtn(LOC_NOR_TOP);
            mDocHolder.layout(bottomParam);
            mDocHolder.showDocFloatBtn(LOC_NOR_BOTTOM);
        } else {
            // Neither FULLSCREEN nor TOP_VIDEO is set: the document takes the top slot and the
            // video moves down.
            mVideoHolder.layout(bottomParam);
            mVideoHolder.showVideoFloatBtn(LOC_NOR_BOTTOM);
            mDocHolder.show(true);
            mDocHolder.layout(getTopLayoutParam());
            mDocHolder.showDocFloatBtn(LOC_NOR_TOP);
        }
    }

    /**
     * Leaves full screen for the normal layout in portrait; true when the back press was taken here.
     */
    public boolean onBackNorScreen() {
        Activity act = (Activity) getContext();
        // Reads the requested orientation, not the actual one; only landscape and sensor landscape
        // count as full screen here.
        int orientation = act.getRequestedOrientation();
        if (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE == orientation
                || ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE == orientation) {
            updateUIMode(UI_FULLSCREEN, false);
            // the lower panel's content comes back only with its tab (the activity's showNorScreen)
            (isTop(TYPE_VIDEO) ? mDocHolder : mVideoHolder).show(false);
            act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // Restarts both holders' float buttons with their delayed hiding after leaving full
            // screen.
            mVideoHolder.continueShowBtn();
            mVideoHolder.delayDismissFloatBtns();
            mDocHolder.continueShowBtn();
            mDocHolder.delayDismissFloatBtns();
            return true;
        }
        // False leaves the back press to the caller.
        return false;
    }

    public void onResume() {
        // Resyncs the play icon and the time from the player, since callbacks may have been missed
        // while away.
        onVodPlayState(mPlayer.isOnPlaying());
        onVodPosition(mPlayer.getPosition(), mPlayer.getDuration());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.imgBack) {
            ((Activity) getContext()).onBackPressed();
        } else if (id == R.id.vod_play_iv) {
            // Toggles based on the player's state; the icon changes only when onVodPlayState comes
            // back.
            if (mPlayer.isOnPlaying()) {
                mPlayer.pause();
            } else {
                mPlayer.resume();
            }
        }
    }

    @Override
    public void onVodPosition(final long position, final long duration) {
        post(new Runnable() {
            @Override
            public void run() {
                // Milliseconds become whole seconds: a duration of 125400 gives a max of 125, and
                // a position of 61999 gives progress 61.
                seekBar.setMax((int) (duration / 1000));
                // Skipped during a drag, so the thumb does not jump back under the finger.
                if (!bTracking) {
                    seekBar.setProgress((int) (position / 1000));
                }
                txtTime.setText(VodPlayerImp.formatTime(position) + "/" + VodPlayerImp.formatTime(duration));
            }
        });
    }

    /**
     * The play button is selected while playing (it then pauses).
     */
    @Override
    public void onVodPlayState(final boolean playing) {
        post(new Runnable() {
            @Override
            public void run() {
                imgPlay.setSelected(playing);
                // The description names the action a tap would take, not the current state.
                imgPlay.setContentDescription(getString(playing ? R.string.vod_pause : R.string.vod_play));
            }
        });
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // Previews the dragged time without seeking. The 1000L makes the product a long, so a
            // large second count cannot overflow int.
            txtTime.setText(VodPlayerImp.formatTime(progress * 1000L) + "/" + VodPlayerImp.formatTime(mPlayer.getDuration()));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        bTracking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        bTracking = false;
        // Seeks once, on release: progress 61 seeks to 61000 ms.
        mPlayer.seekTo(seekBar.getProgress() * 1000L);
    }

    @Override
    public void onFloatBtnShow(int type, int visibility) {
        // The bars go with the float buttons of whatever is on top.
        if (isTop(type)) {
            titleBar.setVisibility(visibility);
            controlBar.setVisibility(visibility);
        }
    }

    @Override
    public void onFullContentSwitch(int type) {
        // Swaps the full-screen content to the other holder, then flips SHOW_VIDEO to match.
        if ((uimode & UI_FULLSCREEN_SHOW_VIDEO) == UI_FULLSCREEN_SHOW_VIDEO) {
            mVideoHolder.show(false);
            mDocHolder.showFullScreen();
            mDocHolder.show(true);
            mDocHolder.continueShowBtn();
            mDocHolder.delayDismissFloatBtns();
            updateUIMode(UI_FULLSCREEN_SHOW_VIDEO, false);
        } else {
            mDocHolder.show(false);
            mVideoHolder.showFullScreen();
            mVideoHolder.show(true);
            mVideoHolder.continueShowBtn();
            mVideoHolder.delayDismissFloatBtns();
            updateUIMode(UI_FULLSCREEN_SHOW_VIDEO, true);
        }
    }

    /**
     * Turns to landscape with the tapped content; the activity lays it out in
     * onConfigurationChanged.
     */
    @Override
    public void onSwitchToFull(int type) {
        // A full-screen tap on the switch acts like back.
        if ((uimode & UI_FULLSCREEN) == UI_FULLSCREEN) {
            onBackNorScreen();
            return;
        }
        // Sets SHOW_VIDEO for the video and clears it for the document. The rotation itself
        // triggers the later layout.
        updateUIMode(UI_FULLSCREEN_SHOW_VIDEO, type == TYPE_VIDEO);
        ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public boolean isTop(int type) {
        boolean videoShown;
        if ((uimode & UI_FULLSCREEN) == UI_FULLSCREEN) {
            videoShown = (uimode & UI_FULLSCREEN_SHOW_VIDEO) == UI_FULLSCREEN_SHOW_VIDEO;
        } else {
            videoShown = (uimode & UI_NORSCREEN_TOP_VIDEO) == UI_NORSCREEN_TOP_VIDEO;
        }
        // Example: uimode 4 is not full screen with TOP_VIDEO set, so isTop is true for video and
        // false for the document. uimode 1 is full screen without SHOW_VIDEO, so the document is
        // top.
        return type == TYPE_VIDEO ? videoShown : !videoShown;
    }

    /** Registered in onResume and unregistered in onPause. */
    public void registerPowerReceiver(Context context) {
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the current level arrives right after
        // registering.
        context.registerReceiver(getPowerReceiver(), new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    public void unregisterPowerReceiver(Context context) {
        // Must follow a matching register call; Android throws for a receiver that is not
        // registered.
        context.unregisterReceiver(getPowerReceiver());
    }

    private BroadcastReceiver getPowerReceiver() {
        if (powerReceiver == null) {
            powerReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                    int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
                    // A missing scale reads as 0 and is skipped to avoid dividing by zero. A level
                    // of 45 with a scale of 100 shows 45%, and a level of 1 with a scale of 3
                    // shows 33%.
                    if (scale > 0) {
                        txtPower.setText((int) (((float) level / scale) * 100) + "%");
                    }
                }
            };
        }
        return powerReceiver;
    }
}
