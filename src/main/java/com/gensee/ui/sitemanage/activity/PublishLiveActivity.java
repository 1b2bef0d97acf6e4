/*
 * Lets the host choose how a live broadcast is published before joining: layout mode (video plus
 * document, horizontal video or vertical video), video quality, aspect ratio, hardware encoding
 * and automatic Q&A publishing. onCreate restores every choice from GLiveSharePreferences, and
 * each click updates the selected state of the views. save(), run at the end of every click, reads
 * those states back and writes them to preferences. Starting the live turns the stored quality and
 * ratio into a capture size and ratio in RTSharedPref, then joins through a JoinHolder with the
 * intent's JoinParams.
 */
package com.gensee.ui.sitemanage.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.gensee.common.RTSharedPref;
import com.gensee.glivesdk.GSRoomManager;
import com.gensee.app.GLiveSharePreferences;
import com.gensee.entity.JoinParams;
import com.gensee.glivesdk.glive.BaseActivity;
import com.gensee.util.GenseeUtils;
import com.gensee.ui.holder.JoinHolder;
import com.gensee.webcast.R;

public class PublishLiveActivity extends BaseActivity implements View.OnClickListener {
    private View tvModeVideoDoc;
    private View tvModeHorizontalVideo;
    private View tvModeVerticalVideo;
    private View rlSHD;
    private View rlHD;
    private View ly169;
    private View ly43;
    private View rlSD;
    private View hardEncodeLy;
    private View lyRatio;
    /**
     * At most one of these three is true, mirroring pubMode.
     */
    private boolean isSelectHorizontal = false;
    private boolean isSelectVertical = false;
    private boolean isSelectVideoDoc = false;
    /**
     * 1 horizontal video, 2 vertical video, 3 video plus document; defaults to 3 when nothing is
     * stored.
     */
    private int pubMode = 3;
    private JoinParams joinParams;
    private ImageView ivHardEndcode;
    private ImageView ivQaAutoPublishSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Read before super.onCreate. The launching intent must carry a JoinParams extra under
        // "JOINPARAMS", since getExtras() is dereferenced directly.
        joinParams = (JoinParams) getIntent().getExtras().getSerializable("JOINPARAMS");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_publish_live);

        tvModeVideoDoc = findViewById(R.id.tvVideoDoc);
        tvModeHorizontalVideo = findViewById(R.id.tvHorizontalVideo);
        tvModeVerticalVideo = findViewById(R.id.tvVerticalVideo);

        rlSHD = findViewById(R.id.lySHD);
        rlHD = findViewById(R.id.lyHD);
        rlSD = findViewById(R.id.lySD);
        ly43 = findViewById(R.id.video_quality_43_ly);
        ly169 = findViewById(R.id.video_quality_169_ly);
        lyRatio = findViewById(R.id.video_quality_ratio_setting_ly);
        ivHardEndcode = findViewById(R.id.hard_encode_switch);
        ivHardEndcode.setOnClickListener(this);
        ivQaAutoPublishSetting = findViewById(R.id.qa_auto_publish_iv);
        ivQaAutoPublishSetting.setOnClickListener(this);

        tvModeVideoDoc.setOnClickListener(this);
        tvModeHorizontalVideo.setOnClickListener(this);
        tvModeVerticalVideo.setOnClickListener(this);

        rlSHD.setOnClickListener(this);
        rlHD.setOnClickListener(this);
        rlSD.setOnClickListener(this);
        ly169.setOnClickListener(this);
        ly43.setOnClickListener(this);

        findViewById(R.id.tv_startLive).setOnClickListener(this);
        findViewById(R.id.tv_startLiveLate).setOnClickListener(this);

        hardEncodeLy = findViewById(R.id.hard_encode_ly);
        pubMode = GLiveSharePreferences.getIns().getInt("glive.pub.video.mode", 3);
        isSelectHorizontal = 1 == pubMode;
        isSelectVertical = 2 == pubMode;
        isSelectVideoDoc = 3 == pubMode;

        tvModeVideoDoc.setSelected(isSelectVideoDoc);
        tvModeHorizontalVideo.setSelected(isSelectHorizontal);
        tvModeVerticalVideo.setSelected(isSelectVertical);

        // quality: 0 SHD, 1 HD, 2 SD
        int quality = GLiveSharePreferences.getIns().getInt("glive.pub.video.quality", 1);

        rlSHD.setSelected(quality == 0);
        rlHD.setSelected(quality == 1);
        rlSD.setSelected(quality == 2);
        // SD is hidden with INVISIBLE, keeping its slot in the row, and shown only in
        // video-plus-document mode; the ratio row uses GONE instead.
        rlSD.setVisibility(isSelectVideoDoc ? View.VISIBLE : View.INVISIBLE);

        // ratio: 0 16:9, 1 4:3
        int ratio = GLiveSharePreferences.getIns().getInt("glive.pub.video.ratio", 1);
        ly169.setSelected(ratio == 0);
        ly43.setSelected(ratio == 1);
        lyRatio.setVisibility(isSelectVideoDoc ? View.VISIBLE : View.GONE);

        // Hides the 16:9 option unless the mode is video plus document and the quality is SHD or
        // HD; for example, a stored quality of 2 leaves only 4:3.
        setLy169Visibility(quality);

        // Hardware encoding defaults to on and automatic Q&A publishing to off when nothing is
        // stored.
        boolean sh = GLiveSharePreferences.getIns().getBoolean("is.hard.encode.for.pure.video", true);
        ivHardEndcode.setSelected(sh);

        boolean isQaAutoPublish = GLiveSharePreferences.getIns().getBoolean("KEY_QA_AUTO_PUBLISH", false);
        ivQaAutoPublishSetting.setSelected(isQaAutoPublish);

    }

    private void setHardEncodeVisibility(boolean isVisibility) {
        hardEncodeLy.setVisibility(isVisibility ? View.VISIBLE : View.GONE);
    }

    private void setLy169Visibility(int quality) {
        ly169.setVisibility(isSelectVideoDoc && (1 == quality || 0 == quality) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hard_encode_switch:
                // Toggles here only change the view state; the trailing save() persists them.
                ivHardEndcode.setSelected(!ivHardEndcode.isSelected());

                break;
            case R.id.qa_auto_publish_iv:
                ivQaAutoPublishSetting.setSelected(!ivQaAutoPublishSetting.isSelected());
                break;
            case R.id.lySHD:
                rlSHD.setSelected(true);
                rlHD.setSelected(false);
                rlSD.setSelected(false);
                ly169.setVisibility(View.VISIBLE);
                break;
            case R.id.lyHD:
                rlSHD.setSelected(false);
                rlHD.setSelected(true);
                rlSD.setSelected(false);
                ly169.setVisibility(View.VISIBLE);
                break;
            case R.id.lySD:
                rlSHD.setSelected(false);
                rlHD.setSelected(false);
                rlSD.setSelected(true);
                // 16:9 is not offered with SD, so it is hidden and 4:3 selected, matching the rule
                // in setLy169Visibility.
                ly169.setVisibility(View.GONE);
                ly169.setSelected(false);
                ly43.setSelected(true);
                break;
            case R.id.tvVideoDoc: // 视频演示
                changeSelect(R.id.tvVideoDoc);
                break;
            case R.id.tvHorizontalVideo: // 横屏视频
                changeSelect(R.id.tvHorizontalVideo);
                break;
            case R.id.tvVerticalVideo: // 竖屏视频
                changeSelect(R.id.tvVerticalVideo);
                break;
            case R.id.video_quality_169_ly:
                ly169.setSelected(true);
                ly43.setSelected(false);
                break;
            case R.id.video_quality_43_ly:
                ly169.setSelected(false);
                ly43.setSelected(true);
                break;
            case R.id.tv_startLive:
                joinParams.setPubMode(pubMode);
                JoinHolder joinHolder = new JoinHolder(tvModeHorizontalVideo);
                // Reads quality from preferences rather than from the views; the two agree because
                // every earlier click ended in save(). SHD maps to 960x720, SD to 320x240, and
                // anything else (HD) to 640x480.
                int quality = GLiveSharePreferences.getIns().getInt("glive.pub.video.quality", 1);
                int width = 640;
                int height = 480;
                if (quality == 0) {
                    width = 960;
                    height = 720;
                } else if (quality == 2) {
                    width = 320;
                    height = 240;
                }

                RTSharedPref.getIns().putInt("save.video.width", width);
                RTSharedPref.getIns().putInt("save.video.height", height);

                int docVideoRatio = GLiveSharePreferences.getIns().getInt("glive.pub.video.ratio", 1);

                // Any stored ratio other than 1 is written as 0.
                RTSharedPref.getIns().putInt("KEY_VIDEO_DOC_RATIO", 1 == docVideoRatio ? 1 : 0); // 0 16:9  1 4:3

                GSRoomManager.isFromLiveList = true;
                // The join is started with the activity obtained from one of this screen's views.
                joinHolder.join.initWithGensee(joinParams, GenseeUtils.getActivityFromView(tvModeHorizontalVideo));
                break;
            case R.id.tv_startLiveLate:
                finish();
                break;
            default:
                break;
        }
        // Runs after every click, including start and start later, so the current selections are
        // persisted each time.
        save();
    }

    private void changeSelect(int id) {
        // Every mode shows the hard-encode row.
        setHardEncodeVisibility(true);
        boolean isSDVisibile = true;
        switch (id) {
            case R.id.tvVideoDoc:
                isSelectVideoDoc = true;
                isSelectHorizontal = false;
                isSelectVertical = false;
                pubMode = 3;
                isSDVisibile = true;
                // Recomputes 16:9 visibility from the stored quality, since the other modes do not
                // maintain it.
                setLy169Visibility(GLiveSharePreferences.getIns().getInt("glive.pub.video.quality", 1));
                break;
            case R.id.tvHorizontalVideo:
                isSelectHorizontal = true;
                isSelectVertical = false;
                isSelectVideoDoc = false;
                pubMode = 1;
                isSDVisibile = false;
                break;
            case R.id.tvVerticalVideo:
                isSelectVertical = true;
                isSelectHorizontal = false;
                isSelectVideoDoc = false;
                pubMode = 2;
                isSDVisibile = false;
                break;
            default:
                break;
        }
        tvModeHorizontalVideo.setSelected(isSelectHorizontal);
        tvModeVerticalVideo.setSelected(isSelectVertical);
        tvModeVideoDoc.setSelected(isSelectVideoDoc);
        // Horizontal and vertical modes offer no SD, so quality falls back to HD. Switching from
        // document mode with SD selected to horizontal leaves HD selected, and save() then stores
        // quality 1 and ratio 0.
        if (!isSDVisibile) {
            rlSHD.setSelected(false);
            rlHD.setSelected(true);
            rlSD.setSelected(false);
        }

        rlSD.setVisibility(isSDVisibile ? View.VISIBLE : View.INVISIBLE);
        lyRatio.setVisibility(isSDVisibile ? View.VISIBLE : View.GONE);
    }

    private void save() {

        // SHD is checked before SD, and any other state, including none selected, counts as HD
        // (1).
        int quality = 0;
        if (rlSHD.isSelected()) {
            quality = 0;
        } else if (rlSD.isSelected()) {
            quality = 2;
        } else {
            quality = 1;
        }

        // Ratio is 1 (4:3) unless the 16:9 option is selected, even while it is hidden; modes 1
        // and 2 then override it to 0.
        int ratio = 0;
        if (!ly169.isSelected()) {
            ratio = 1;
        } else {
            ratio = 0;
        }

        // horizontal and vertical video always use 16:9
        if (pubMode == 1 || pubMode == 2) {
            ratio = 0;
        }

        // The three layout values are written together in one commit.
        GLiveSharePreferences.getIns().edit()
                .putInt("glive.pub.video.mode", pubMode)
                .putInt("glive.pub.video.quality", quality)
                .putInt("glive.pub.video.ratio", ratio)
                .commit();

        GLiveSharePreferences.getIns().putBoolean("is.hard.encode.for.pure.video", ivHardEndcode.isSelected());
        // The same hard-encode flag is stored under two keys.
        GLiveSharePreferences.getIns().putBoolean("glive.pub.video.encode.type", ivHardEndcode.isSelected());
        GLiveSharePreferences.getIns().putBoolean("KEY_QA_AUTO_PUBLISH", ivQaAutoPublishSetting.isSelected());

    }

}
