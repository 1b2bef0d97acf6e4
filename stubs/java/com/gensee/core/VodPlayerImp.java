// Stand-in for the VOD player engine (a host) with its store stubs/vods.txt; see the class comment.
package com.gensee.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.gensee.entity.InitParam;
import com.gensee.pdu.PduPage;
import com.gensee.utils.GenseeLog;
import com.gensee.view.GSDocViewGx;
import com.gensee.view.GSVideoView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the VOD player engine (a host): it plays the site's recordings from the VOD store,
 * an INI file named by the system property webcast.vods (default stubs/vods.txt). A recording has
 * a subject, an optional password or login, a duration and timed chapters, document pages, chat
 * messages and questions. Playback is a clock on the main looper: the video view gets a drawn
 * frame that shows the position, the document view the page of the moment, and the listeners
 * the chapter, chat and position of the moment.
 */
public class VodPlayerImp {
    private static final String TAG = "VodPlayerImp";
    private static final String KEY_POSITION = "vod.player.position";
    private static final String STORE_PROPERTY = "webcast.vods";
    private static final String STORE_DEFAULT = "stubs/vods.txt";
    /** Clock step, which is also the frame interval of the drawn video. */
    private static final long TICK = 500;
    private static final int FRAME_WIDTH = 320;
    private static final int FRAME_HEIGHT = 240;
    /** Document id of a recording's pages in the page cache, apart from the room's documents. */
    private static final int VOD_DOC_ID = -1;

    /** Error codes reported through OnVodInfoListener.onVodErr. */
    public static final int ERR_DOMAIN = -100;
    public static final int ERR_SERVICE = -106;
    public static final int ERR_PARAM = -107;
    public static final int ERR_NUMBER_UNEXIST = 15;
    public static final int ERR_VOD_PWD = 16;
    public static final int ERR_ACCOUNT_PWD = 17;

    public interface OnVodInfoListener {
        void onInitVodSuccess();

        void onVodInitPlayer();

        void onVodSubject(String subject);

        void onVodErr(int err);
    }

    /** Position, duration and play state, for the player controls. */
    public interface OnVodPlayListener {
        void onVodPosition(long position, long duration);

        void onVodPlayState(boolean playing);
    }

    public interface OnVodVideoListener {
        /** True while a recording plays or is paused in the middle, false before and after. */
        void onVodVideo(boolean hasVideo);
    }

    public interface OnVodDocListener {
        /** index runs from 0; title is the page's title. */
        void onVodDocPage(int index, int count, String title);
    }

    public interface OnVodChapterListener {
        void onVodChapters(List<VodItem> chapters);

        /** index into the chapter list, -1 before the first chapter. */
        void onVodChapterActive(int index);
    }

    public interface OnVodChatListener {
        /** The chat messages played so far, oldest first; after a seek back the list shrinks. */
        void onVodChatMsgs(List<VodItem> msgs);
    }

    public interface OnVodQaHistoryListener {
        void onVodQaHistory(List<VodItem> qas);
    }

    /**
     * One timed entry of a recording: a chapter or page (title), a chat message (sender, text)
     * or a question (sender asks text, answerer answers answer).
     */
    public static class VodItem {
        private final long time;
        private final String sender;
        private final String text;
        private final String answerer;
        private final String answer;

        VodItem(long time, String sender, String text, String answerer, String answer) {
            this.time = time;
            this.sender = sender;
            this.text = text;
            this.answerer = answerer;
            this.answer = answer;
        }

        /** Milliseconds from the start of the recording. */
        public long getTime() {
            return time;
        }

        public String getSender() {
            return sender;
        }

        public String getText() {
            return text;
        }

        public String getAnswerer() {
            return answerer;
        }

        public String getAnswer() {
            return answer;
        }
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnVodInfoListener mInfoListener;
    private OnVodPlayListener mPlayListener;
    private OnVodVideoListener mVideoListener;
    private OnVodDocListener mDocListener;
    private OnVodChapterListener mChapterListener;
    private OnVodChatListener mChatListener;
    private OnVodQaHistoryListener mQaListener;
    private GSVideoView mVideoView;
    private GSDocViewGx mDocView;

    private String mSubject;
    private long mDuration;
    private final List<VodItem> mChapters = new ArrayList<VodItem>();
    private final List<VodItem> mPages = new ArrayList<VodItem>();
    private final List<VodItem> mChats = new ArrayList<VodItem>();
    private final List<VodItem> mQas = new ArrayList<VodItem>();

    private boolean bInited;
    private boolean bPlaying;
    /** Paused by onStop, so onResume plays on. */
    private boolean bStopPaused;
    private long mPosition;
    private int mActiveChapter = -1;
    private int mActivePage = -1;
    private int mPlayedChats = -1;
    private Bitmap mFrame;
    private byte[] mFrameData;

    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            if (!bPlaying) {
                return;
            }
            mPosition += TICK;
            if (mPosition >= mDuration) {
                mPosition = mDuration;
                bPlaying = false;
                update();
                if (mPlayListener != null) {
                    mPlayListener.onVodPlayState(false);
                }
                return;
            }
            update();
            mHandler.postDelayed(this, TICK);
        }
    };

    public void setOnVodInfoListener(OnVodInfoListener l) {
        mInfoListener = l;
    }

    public void setOnVodPlayListener(OnVodPlayListener l) {
        mPlayListener = l;
    }

    public void setOnVodVideoListener(OnVodVideoListener l) {
        mVideoListener = l;
    }

    public void setOnVodDocListener(OnVodDocListener l) {
        mDocListener = l;
    }

    public void setOnVodChapterListener(OnVodChapterListener l) {
        mChapterListener = l;
    }

    public void setOnVodChatListener(OnVodChatListener l) {
        mChatListener = l;
    }

    public void setOnVodQaHistoryListener(OnVodQaHistoryListener l) {
        mQaListener = l;
    }

    public void setGSVideoView(GSVideoView videoView) {
        mVideoView = videoView;
    }

    public void setGSDocView(GSDocViewGx docView) {
        mDocView = docView;
    }

    /**
     * Looks the recording up and reports onVodSubject and onInitVodSuccess, or onVodErr, on the
     * main thread after this returns.
     */
    public void initVod(Context context, final InitParam param) {
        if (PduPage.getFileDir() == null) {
            PduPage.setFileDir(new File(context.getCacheDir(), "vod").getAbsolutePath());
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                int err = load(param);
                if (mInfoListener == null) {
                    return;
                }
                if (err != 0) {
                    mInfoListener.onVodErr(err);
                } else {
                    bInited = true;
                    mInfoListener.onVodSubject(mSubject);
                    mInfoListener.onInitVodSuccess();
                }
            }
        });
    }

    /**
     * Starts playing from the restored position (0 on a fresh start).
     */
    public void playVod() {
        if (!bInited) {
            GenseeLog.w(TAG, "playVod before init");
            return;
        }
        if (mInfoListener != null) {
            mInfoListener.onVodInitPlayer();
        }
        if (mChapterListener != null) {
            mChapterListener.onVodChapters(Collections.unmodifiableList(mChapters));
        }
        if (mVideoListener != null) {
            mVideoListener.onVodVideo(true);
        }
        mActiveChapter = -1;
        mActivePage = -1;
        mPlayedChats = -1;
        if (mPosition >= mDuration) {
            mPosition = 0;
        }
        resume();
    }

    public void pause() {
        if (bPlaying) {
            bPlaying = false;
            mHandler.removeCallbacks(tickRunnable);
            if (mPlayListener != null) {
                mPlayListener.onVodPlayState(false);
            }
        }
    }

    /**
     * Plays on from the position; at the end it starts over.
     */
    public void resume() {
        if (!bInited || bPlaying) {
            return;
        }
        if (mPosition >= mDuration) {
            mPosition = 0;
        }
        bPlaying = true;
        update();
        if (mPlayListener != null) {
            mPlayListener.onVodPlayState(true);
        }
        mHandler.postDelayed(tickRunnable, TICK);
    }

    public void seekTo(long position) {
        if (!bInited) {
            return;
        }
        mPosition = Math.max(0, Math.min(position, mDuration));
        update();
    }

    public long getPosition() {
        return mPosition;
    }

    public long getDuration() {
        return mDuration;
    }

    public boolean isOnPlaying() {
        return bPlaying;
    }

    /**
     * Answers the recording's questions to the Q&A listener.
     */
    public void getQaHistory() {
        if (mQaListener != null) {
            mQaListener.onVodQaHistory(Collections.unmodifiableList(mQas));
        }
    }

    public void onResume() {
        if (bStopPaused) {
            bStopPaused = false;
            resume();
        }
    }

    public void onStop() {
        if (bPlaying) {
            bStopPaused = true;
            pause();
        }
    }

    public void release() {
        bPlaying = false;
        bInited = false;
        mHandler.removeCallbacksAndMessages(null);
        if (mVideoListener != null) {
            mVideoListener.onVodVideo(false);
        }
        if (mVideoView != null) {
            mVideoView.renderDefault();
        }
        mVideoView = null;
        mDocView = null;
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putLong(KEY_POSITION, mPosition);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mPosition = savedInstanceState.getLong(KEY_POSITION, 0);
        }
    }

    /**
     * Tells everyone what belongs to the current position.
     */
    private void update() {
        if (mPlayListener != null) {
            mPlayListener.onVodPosition(mPosition, mDuration);
        }
        int chapter = indexAt(mChapters, mPosition);
        if (chapter != mActiveChapter) {
            mActiveChapter = chapter;
            if (mChapterListener != null) {
                mChapterListener.onVodChapterActive(chapter);
            }
        }
        int page = indexAt(mPages, mPosition);
        if (page != mActivePage) {
            mActivePage = page;
            showPage(page);
        }
        int chats = indexAt(mChats, mPosition) + 1;
        if (chats != mPlayedChats) {
            mPlayedChats = chats;
            if (mChatListener != null) {
                mChatListener.onVodChatMsgs(Collections.unmodifiableList(new ArrayList<VodItem>(mChats.subList(0, chats))));
            }
        }
        renderFrame();
    }

    /**
     * The last item whose time has come, or -1.
     */
    private static int indexAt(List<VodItem> items, long position) {
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getTime() <= position) {
                index = i;
            }
        }
        return index;
    }

    private void showPage(int page) {
        String title = page < 0 ? null : mPages.get(page).getText();
        if (mDocListener != null) {
            mDocListener.onVodDocPage(page, mPages.size(), title);
        }
        if (mDocView == null || page < 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(FRAME_WIDTH * 2, FRAME_HEIGHT * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(0x20, 0x40, 0x80));
        paint.setTextSize(36);
        canvas.drawText(title == null ? "" : title, 40, 120, paint);
        paint.setColor(Color.GRAY);
        paint.setTextSize(24);
        canvas.drawText((page + 1) + " / " + mPages.size(), 40, FRAME_HEIGHT * 2 - 40, paint);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        bitmap.recycle();
        if (!mDocView.showPageImage(VOD_DOC_ID, page, png.toByteArray())) {
            GenseeLog.w(TAG, "showPage failed page = " + page);
        }
    }

    /**
     * Draws the picture of the moment: a colour per chapter, the subject, the time and a progress
     * bar, as an RGB_565 frame like the ones a decoder gives.
     */
    private void renderFrame() {
        if (mVideoView == null) {
            return;
        }
        if (mFrame == null) {
            mFrame = Bitmap.createBitmap(FRAME_WIDTH, FRAME_HEIGHT, Bitmap.Config.RGB_565);
            mFrameData = new byte[FRAME_WIDTH * FRAME_HEIGHT * 2];
        }
        Canvas canvas = new Canvas(mFrame);
        int hue = (mActiveChapter + 1) * 67 % 360;
        canvas.drawColor(Color.HSVToColor(new float[]{hue, 0.45f, 0.45f}));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(18);
        canvas.drawText(mSubject == null ? "" : mSubject, 12, 40, paint);
        paint.setTextSize(28);
        canvas.drawText(formatTime(mPosition) + " / " + formatTime(mDuration), 12, FRAME_HEIGHT / 2 + 10, paint);
        float progress = mDuration > 0 ? (float) mPosition / mDuration : 0;
        canvas.drawRect(12, FRAME_HEIGHT - 30, 12 + (FRAME_WIDTH - 24) * progress, FRAME_HEIGHT - 22, paint);
        ByteBuffer buffer = ByteBuffer.wrap(mFrameData);
        try {
            mFrame.copyPixelsToBuffer(buffer);
        } catch (RuntimeException e) {
            // the tests' legacy graphics copy no RGB_565 pixels; the frame goes out as it was
        }
        mVideoView.onReceiveFrame(mFrameData, FRAME_WIDTH, FRAME_HEIGHT);
    }

    public static String formatTime(long ms) {
        long s = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    /**
     * Reads the recording of param's number from the store; 0 or an error code.
     */
    private int load(InitParam param) {
        if (param == null) {
            return ERR_PARAM;
        }
        if (TextUtils.isEmpty(param.getDomain())) {
            return ERR_DOMAIN;
        }
        if (TextUtils.isEmpty(param.getNumber())) {
            return ERR_PARAM;
        }
        Map<String, String> vod;
        try {
            vod = readStore(param.getNumber().trim());
        } catch (IOException e) {
            GenseeLog.w(TAG, "load store " + e);
            return ERR_SERVICE;
        }
        if (vod == null) {
            return ERR_NUMBER_UNEXIST;
        }
        String pwd = value(vod, "password");
        if (!pwd.isEmpty() && !pwd.equals(param.getVodPwd())) {
            return ERR_VOD_PWD;
        }
        String account = value(vod, "loginAccount");
        if (!account.isEmpty() && (!account.equals(param.getLoginAccount())
                || !value(vod, "loginPwd").equals(param.getLoginPwd()))) {
            return ERR_ACCOUNT_PWD;
        }
        mSubject = value(vod, "subject");
        try {
            mDuration = Long.parseLong(value(vod, "duration")) * 1000;
        } catch (NumberFormatException e) {
            return ERR_SERVICE;
        }
        parseItems(value(vod, "chapters"), mChapters);
        parseItems(value(vod, "pages"), mPages);
        parseItems(value(vod, "chat"), mChats);
        parseItems(value(vod, "qa"), mQas);
        return 0;
    }

    private static String value(Map<String, String> map, String key) {
        String v = map.get(key);
        return v == null ? "" : v;
    }

    /**
     * items is "seconds|field|field...; seconds|...": a title, a sender and text, or a sender,
     * text, answerer and answer.
     */
    private static void parseItems(String items, List<VodItem> out) {
        out.clear();
        for (String item : items.split(";")) {
            String[] f = item.trim().split("\\|");
            if (f.length < 2) {
                continue;
            }
            long time;
            try {
                time = Long.parseLong(f[0].trim()) * 1000;
            } catch (NumberFormatException e) {
                continue;
            }
            if (f.length == 2) {
                out.add(new VodItem(time, null, f[1].trim(), null, null));
            } else {
                out.add(new VodItem(time, f[1].trim(), f[2].trim(),
                        f.length > 3 ? f[3].trim() : null, f.length > 4 ? f[4].trim() : null));
            }
        }
    }

    /**
     * The keys of the [number] section, or null when the store has no such section.
     */
    private static Map<String, String> readStore(String number) throws IOException {
        File file = new File(System.getProperty(STORE_PROPERTY, STORE_DEFAULT));
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
        try {
            Map<String, String> section = null;
            String line;
            while ((line = reader.readLine()) != null) {
                int comment = line.indexOf(" ;");
                if (line.trim().startsWith(";")) {
                    continue;
                }
                if (comment >= 0) {
                    line = line.substring(0, comment);
                }
                line = line.trim();
                if (line.startsWith("[") && line.endsWith("]")) {
                    if (section != null) {
                        return section;
                    }
                    if (line.substring(1, line.length() - 1).trim().equals(number)) {
                        section = new HashMap<String, String>();
                    }
                } else if (section != null) {
                    int eq = line.indexOf('=');
                    if (eq > 0) {
                        section.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                    }
                }
            }
            return section;
        } finally {
            reader.close();
        }
    }
}
