/*
 * Lets the host pick a publishing mode (horizontal video, vertical video, or video with document),
 * HD or SD quality, a 16:9 or 4:3 ratio, hardware encoding and automatic QA publishing, and then
 * start the live session. onCreate restores each choice from GLiveSharePreferences into the
 * selected state of its view, so the views hold the current choices. onClick and changeSelect
 * change those states, and save() writes them back after every click. Starting the session copies
 * the stored quality and ratio into RTSharedPref as a capture size and a ratio key, then hands the
 * join parameters to a JoinHolder.
 */
package com.gensee.glive.manage.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.gensee.app.GLiveSharePreferences;
import com.gensee.common.RTSharedPref;
import com.gensee.entity.JoinParams;
import com.gensee.glive.BaseActivity;
import com.gensee.holder.join.JoinHolder;
import com.gensee.util.GenseeUtils;
import com.gensee.webcast.R;

public class PublishLiveActivity extends BaseActivity implements View.OnClickListener {
    /**
     * changeSelect sets exactly one of these three flags true and pubMode to match; onCreate
     * derives them from the stored mode.
     */
    private boolean isSelectHorizontal = false;
    private boolean isSelectVertical = false;
    private boolean isSelectVideoDoc = false;
    private View tvModeVideoDoc;
    private View tvModeHorizontalVideo;
    private View tvModeVerticalVideo;
    private View rlHD;
    private View rlSD;
    private View ly43;
    private View ly169;
    private View lyRatio;

    private ImageView ivHardEndcode;
    private ImageView ivQaAutoPublishSetting;
    private JoinParams joinParams;
    // 1 = horizontal video, 2 = vertical video, 3 = video with document
    private int pubMode = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The join parameters must arrive in the launching intent under "JOINPARAMS". They are
        // read before super.onCreate and receive the chosen mode when the live session starts.
        joinParams = (JoinParams) getIntent().getExtras().getSerializable("JOINPARAMS");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_live);

        tvModeVideoDoc = findViewById(R.id.tvVideoDoc);
        tvModeHorizontalVideo = findViewById(R.id.tvHorizontalVideo);
        tvModeVerticalVideo = findViewById(R.id.tvVerticalVideo);
        rlHD = findViewById(R.id.lyHD);
        rlSD = findViewById(R.id.lySD);
        ly43 = findViewById(R.id.video_quality_43_ly);
        ly169 = findViewById(R.id.video_quality_169_ly);
        lyRatio = findViewById(R.id.video_quality_ratio_setting_ly);
        ivHardEndcode = (ImageView) findViewById(R.id.hard_encode_switch);
        ivHardEndcode.setOnClickListener(this);
        ivQaAutoPublishSetting = (ImageView) findViewById(R.id.qa_auto_publish_iv);
        ivQaAutoPublishSetting.setOnClickListener(this);
        tvModeVideoDoc.setOnClickListener(this);
        tvModeHorizontalVideo.setOnClickListener(this);
        tvModeVerticalVideo.setOnClickListener(this);
        rlHD.setOnClickListener(this);
        rlSD.setOnClickListener(this);
        ly169.setOnClickListener(this);
        ly43.setOnClickListener(this);
        findViewById(R.id.tv_startLive).setOnClickListener(this);
        findViewById(R.id.tv_startLiveLate).setOnClickListener(this);
        hardEncodeLy = findViewById(R.id.hard_encode_ly);

        // Restore the last mode, defaulting to 3. For example, a stored 1 selects only the
        // horizontal button, makes SD invisible and removes the ratio row and 16:9.
        pubMode = GLiveSharePreferences.getIns().getInt("glive.pub.video.mode", 3);
        isSelectVideoDoc = 3 == pubMode;
        isSelectHorizontal = 1 == pubMode;
        isSelectVertical = 2 == pubMode;
        tvModeVideoDoc.setSelected(isSelectVideoDoc);
        tvModeHorizontalVideo.setSelected(isSelectHorizontal);
        tvModeVerticalVideo.setSelected(isSelectVertical);
        // quality: 1 = HD, 2 = SD
        int quality = GLiveSharePreferences.getIns().getInt("glive.pub.video.quality", 1);
        rlHD.setSelected(quality == 1);
        rlSD.setSelected(quality == 2);
        // SD is offered only with video plus document. INVISIBLE rather than GONE keeps its space
        // in the layout.
        rlSD.setVisibility(isSelectVideoDoc? View.VISIBLE:View.INVISIBLE);
        // ratio: 1 = 16:9, 2 = 4:3
        int ratio = GLiveSharePreferences.getIns().getInt("glive.pub.video.ratio", 2);
        ly169.setSelected(ratio == 1);
        ly43.setSelected(ratio == 2);
        lyRatio.setVisibility(isSelectVideoDoc? View.VISIBLE:View.GONE);
        // 16:9 is shown only for video plus document at HD. For example, a stored quality of 2
        // hides it and leaves 4:3 as the only ratio.
        ly169.setVisibility(isSelectVideoDoc && quality == 1? View.VISIBLE:View.GONE);

        boolean hardEncode = GLiveSharePreferences.getIns().getBoolean("is.hard.encode.for.pure.video", true);
        // Both switches keep their value in the ImageView's selected state, which save() reads
        // back.
        ivHardEndcode.setSelected(hardEncode);
        boolean qaAutoPublish = GLiveSharePreferences.getIns().getBoolean("KEY_QA_AUTO_PUBLISH", false);
        ivQaAutoPublishSetting.setSelected(qaAutoPublish);
    }

    private View hardEncodeLy;
    private void setHardEncodeVisibility(boolean show) {
        hardEncodeLy.setVisibility(show? View.VISIBLE:View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Every branch falls through to save() below, so each click, including start and later,
        // stores the current selections.
        switch (v.getId()) {
            case R.id.tvVideoDoc:
            case R.id.tvHorizontalVideo:
            case R.id.tvVerticalVideo:
                changeSelect(v.getId());
                break;
            case R.id.lyHD:
                rlHD.setSelected(true);
                rlSD.setSelected(false);
                ly169.setVisibility(View.VISIBLE);
                break;
            // Choosing SD hides 16:9 and forces 4:3, so the save() that follows stores quality 2
            // with ratio 2. SD is never stored together with 16:9.
            case R.id.lySD:
                rlHD.setSelected(false);
                rlSD.setSelected(true);
                ly169.setVisibility(View.GONE);
                ly169.setSelected(false);
                ly43.setSelected(true);
                break;
            case R.id.video_quality_169_ly:
                ly169.setSelected(true);
                ly43.setSelected(false);
                break;
            case R.id.video_quality_43_ly:
                ly169.setSelected(false);
                ly43.setSelected(true);
                break;
            case R.id.hard_encode_switch:
                ivHardEndcode.setSelected(!ivHardEndcode.isSelected());
                break;
            case R.id.qa_auto_publish_iv:
                ivQaAutoPublishSetting.setSelected(!ivQaAutoPublishSetting.isSelected());
                break;
            case R.id.tv_startLive:

                joinParams.setPubMode(pubMode);
                // The anonymous JoinHolder overrides getLiveEnterFlag to return true. Its join
                // object then gets the parameters and the activity found from
                // tvModeHorizontalVideo.
                JoinHolder joinHolder = new JoinHolder(tvModeHorizontalVideo) {
                    @Override
                    public boolean getLiveEnterFlag() {
                        return true;
                    }
                };
                // Quality and ratio are read back from preferences, which hold what save() wrote
                // at the end of the previous click. HD maps to a 640x480 capture size and SD to
                // 320x240. A stored ratio of 2 writes KEY_VIDEO_DOC_RATIO 2; any other value
                // writes 1.
                int quality = GLiveSharePreferences.getIns().getInt("glive.pub.video.quality", 1);
                boolean isQualityHD = 1 == quality;
                RTSharedPref.getIns().putInt("save.video.width", isQualityHD ?
                        640 : 320);
                RTSharedPref.getIns().putInt("save.video.height", isQualityHD ? 480 : 240);

                int ratio = GLiveSharePreferences.getIns().getInt("glive.pub.video.ratio", 2);
                boolean is43 = 2 == ratio;
                RTSharedPref.getIns().putInt("KEY_VIDEO_DOC_RATIO", is43 ? 2 : 1);
                joinHolder.join.initWithGensee(joinParams, GenseeUtils.getActivityFromView(tvModeHorizontalVideo));
                break;
            case R.id.tv_startLiveLate:
                finish();
                break;
        }
        save();
    }

    /**
     * Applies a mode button: it always shows the hard-encode row, sets the three flags and
     * pubMode, then syncs the buttons and the quality and ratio rows. Leaving video plus document
     * forces HD, so the next save() stores quality 1. Entering video plus document shows 16:9 only
     * if the stored quality, not the current view, is 1.
     */
    private void changeSelect(int id) {
        setHardEncodeVisibility(true);
        switch (id) {
            case R.id.tvVideoDoc: {
                isSelectHorizontal = false;
                isSelectVertical = false;
                isSelectVideoDoc = true;
                pubMode = 3;
                int quality = GLiveSharePreferences.getIns().getInt("glive.pub.video.quality", 1);
                ly169.setVisibility(isSelectVideoDoc && quality == 1? View.VISIBLE:View.GONE);
            }
            break;

            case R.id.tvHorizontalVideo: {
                isSelectHorizontal = true;
                isSelectVertical = false;
                isSelectVideoDoc = false;
                pubMode = 1;
            }
            break;

            case R.id.tvVerticalVideo: {
                isSelectVertical = true;
                isSelectHorizontal = false;
                isSelectVideoDoc = false;
                pubMode = 2;
            }
            break;
        }

        tvModeHorizontalVideo.setSelected(isSelectHorizontal);
        tvModeVerticalVideo.setSelected(isSelectVertical);
        tvModeVideoDoc.setSelected(isSelectVideoDoc);
        if (!isSelectVideoDoc) {
            rlHD.setSelected(true);
            rlSD.setSelected(false);
        }
        rlSD.setVisibility(isSelectVideoDoc ? View.VISIBLE:View.INVISIBLE);
        lyRatio.setVisibility(isSelectVideoDoc ? View.VISIBLE:View.GONE);
    }

    /**
     * Turns view states back into stored codes: quality is 1 if HD is selected, else 2, and ratio
     * is 1 if 16:9 is selected, else 2. Mode, quality and ratio go in one commit. The hard-encode
     * state is written under two keys, of which onCreate reads only the first.
     */
    private void save() {
        int type = 2;
        if (rlHD.isSelected()) {
            type = 1;
        }

        int ratio = 2;
        if (ly169.isSelected()) {
            ratio = 1;
        }

        GLiveSharePreferences.getIns().edit()
                .putInt("glive.pub.video.mode", pubMode)
                .putInt("glive.pub.video.quality", type)
                .putInt("glive.pub.video.ratio", ratio)
                .commit();
        GLiveSharePreferences.getIns().putBoolean("is.hard.encode.for.pure.video", ivHardEndcode.isSelected());
        GLiveSharePreferences.getIns().putBoolean("glive.pub.video.encode.type", ivHardEndcode.isSelected());
        GLiveSharePreferences.getIns().putBoolean("KEY_QA_AUTO_PUBLISH", ivQaAutoPublishSetting.isSelected());
    }
}
