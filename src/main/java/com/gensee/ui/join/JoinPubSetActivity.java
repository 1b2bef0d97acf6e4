/*
 * Lets the user choose how to publish a live stream and keeps each choice in
 * GLiveSharePreferences. The choices are horizontal video, vertical video or video plus document,
 * along with video quality, aspect ratio, hardware encoding and automatic Q&A publishing. onCreate
 * reads the stored values and marks the matching views as selected. After that, the selected state
 * of the views is the working state. Every tap goes through onClick, which updates the views (mode
 * taps go through changeSelect) and then calls save. save reads the views back and writes every
 * setting at once, so changes are stored as they happen rather than when the screen closes.
 */
package com.gensee.ui.join;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gensee.app.GLiveSharePreferences;
import com.gensee.glivesdk.glive.BaseActivity;
import com.gensee.view.GsTitleBar;
import com.gensee.webcast.R;

public class JoinPubSetActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Mode buttons; each one's selected state mirrors the matching isSelect flag below.
     */
    private View tvModeVideoDoc, tvModeVerticalVideo, tvModeHorizontalVideo;
    /**
     * Mirrors pubMode; onCreate and changeSelect set at most one of the three flags true.
     */
    private boolean isSelectHorizontal = false;
    private boolean isSelectVertical = false;
    private boolean isSelectVideoDoc = false;

    /**
     * lyRatio wraps the 16:9 and 4:3 rows and is shown only in video plus document mode; save
     * turns ly169's selected state into the stored ratio.
     */
    private LinearLayout lyRatio, ly169, ly43;
    /**
     * Quality rows: save maps super high to 0, standard to 2 and anything else to 1.
     */
    private LinearLayout lySHD, lyHD, lySD, lySettingSD;

    private ImageView ivHardEndcode,ivQaAutoPublish;
    /**
     * Hidden at the end of onCreate and not shown again here.
     */
    private View checkHardEncodeLy;
    /**
     * Shown by changeSelect on any mode tap; onCreate leaves it as the layout sets it.
     */
    private View hardEncodeLy;
    private CheckBox checkUnCrop;
    // 1: horizontal video, 2: vertical video, 3: video + doc
    private int pubMode = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(Color.WHITE);
        setContentView(R.layout.live_set_layout);
        GsTitleBar gsTitleBar = (GsTitleBar) findViewById(R.id.gsTitleBar);
        gsTitleBar.tvTitle.setText(R.string.login_set);

        tvModeVideoDoc = findViewById(R.id.tvVideoDoc);
        tvModeHorizontalVideo = findViewById(R.id.tvHorizontalVideo);
        tvModeVerticalVideo = findViewById(R.id.tvVerticalVideo);
        lySHD = (LinearLayout) findViewById(R.id.video_quality_super_high_ly);
        lyHD = (LinearLayout) findViewById(R.id.video_quality_high_ly);
        lySD = (LinearLayout) findViewById(R.id.video_quality_standar_ly);
        lySettingSD = (LinearLayout) findViewById(R.id.video_quality_standar_setting_ly);
        ly169 = (LinearLayout) findViewById(R.id.video_quality_169_ly);
        ly43 = (LinearLayout) findViewById(R.id.video_quality_43_ly);
        ivHardEndcode = (ImageView) findViewById(R.id.hard_encode_switch);
        ivQaAutoPublish = (ImageView) findViewById(R.id.qa_auto_publish_iv);
        lyRatio = (LinearLayout) findViewById(R.id.live_setting_bili_ly);
        ivHardEndcode.setOnClickListener(this);
        ivQaAutoPublish.setOnClickListener(this);
        tvModeVideoDoc.setOnClickListener(this);
        tvModeHorizontalVideo.setOnClickListener(this);
        tvModeVerticalVideo.setOnClickListener(this);
        lySHD.setOnClickListener(this);
        lyHD.setOnClickListener(this);
        lySD.setOnClickListener(this);
        ly169.setOnClickListener(this);
        ly43.setOnClickListener(this);
        hardEncodeLy = findViewById(R.id.hard_encode_ly);

        // A missing key falls back to 3, video plus document; a stored value other than 1, 2 or 3
        // leaves all three mode buttons unselected.
        pubMode = GLiveSharePreferences.getIns().getInt("glive.pub.video.mode", 3);
        isSelectVideoDoc = (3 == pubMode);
        isSelectHorizontal = (1 == pubMode);
        isSelectVertical = (2 == pubMode);

        tvModeVideoDoc.setSelected(isSelectVideoDoc);
        tvModeHorizontalVideo.setSelected(isSelectHorizontal);
        tvModeVerticalVideo.setSelected(isSelectVertical);
        // 0: super high, 1: high, 2: standard
        int videoQuality = GLiveSharePreferences.getIns().getInt("glive.pub.video.quality", 1);
        // A stored 0, 1 or 2 selects exactly one quality row; any other value selects none, and
        // save then writes 1.
        selectItem(lySHD, videoQuality == 0);
        selectItem(lyHD, videoQuality == 1);
        selectItem(lySD, videoQuality == 2);
        // The standard-quality setting row appears only in video plus document mode.
        lySettingSD.setVisibility(isSelectVideoDoc ? View.VISIBLE : View.GONE);
        // 0: 16:9, 1: 4:3
        int videoRatio = GLiveSharePreferences.getIns().getInt("glive.pub.video.ratio", 1);
        // The default ratio is 1, so 4:3 is selected on first launch.
        selectItem(ly169, videoRatio == 0);
        selectItem(ly43, videoRatio == 1);
        lyRatio.setVisibility(isSelectVideoDoc ? View.VISIBLE : View.GONE);

        // Must run after the mode flags are set, since setLy169Visibility reads isSelectVideoDoc;
        // for example, mode 3 with quality 2 hides the 16:9 row.
        setLy169Visibility(videoQuality);

        // Hardware encoding defaults to on and Q&A auto publish defaults to off.
        boolean isHardEncode = GLiveSharePreferences.getIns().getBoolean("is.hard.encode.for.pure.video", true);
        ivHardEndcode.setSelected(isHardEncode);
        boolean isQaAutoPublish = GLiveSharePreferences.getIns().getBoolean("KEY_QA_AUTO_PUBLISH", false);
        ivQaAutoPublish.setSelected(isQaAutoPublish);
        checkUnCrop = (CheckBox) findViewById(R.id.checkUnCrop);
        checkHardEncodeLy = findViewById(R.id.checkHardEncode_ly);
        checkHardEncodeLy.setVisibility(View.GONE);
    }

    private void setHardEncodeVisibility(boolean isShow) {
        hardEncodeLy.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the 16:9 row only in video plus document mode with super high (0) or high (1) quality;
     * standard quality or a pure-video mode hides it.
     */
    private void setLy169Visibility(int videoQuality) {
        if (isSelectVideoDoc
                && (videoQuality == 1
                || videoQuality == 0)) {//高清
            ly169.setVisibility(View.VISIBLE);
        } else {
            ly169.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch only changes view state; the save call after the switch persists it.
        switch (v.getId()) {
            case R.id.tvVideoDoc:
                changeSelect(R.id.tvVideoDoc);
                break;
            case R.id.tvVerticalVideo:
                changeSelect(R.id.tvVerticalVideo);
                break;
            case R.id.tvHorizontalVideo:
                changeSelect(R.id.tvHorizontalVideo);
                break;
            case R.id.video_quality_high_ly:
                selectItem(lyHD, true);
                selectItem(lySHD, false);
                selectItem(lySD, false);
                ly169.setVisibility(View.VISIBLE);
                break;
            case R.id.video_quality_super_high_ly:
                selectItem(lySHD, true);
                selectItem(lyHD, false);
                selectItem(lySD, false);
                ly169.setVisibility(View.VISIBLE);
                break;
            case R.id.video_quality_standar_ly:
                selectItem(lySHD, false);
                selectItem(lyHD, false);
                selectItem(lySD, true);
                // Standard quality drops 16:9: the row is hidden and the choice moves to 4:3, so
                // save writes ratio 1 instead of keeping a hidden 16:9 selection.
                ly169.setVisibility(View.GONE);
                selectItem(ly169, false);
                selectItem(ly43, true);
                break;
            case R.id.video_quality_169_ly:
                selectItem(ly169, true);
                selectItem(ly43, false);
                break;
            case R.id.video_quality_43_ly:
                selectItem(ly169, false);
                selectItem(ly43, true);
                break;
            case R.id.hard_encode_switch://硬编开关
                // Flips the switch's selected state, which save then stores as the
                // hardware-encoding flag.
                ivHardEndcode.setSelected(!ivHardEndcode.isSelected());
                break;
            case R.id.qa_auto_publish_iv:
                ivQaAutoPublish.setSelected(!ivQaAutoPublish.isSelected());
                break;
        }
        // Runs after every tap, so each change is written immediately.
        save();
    }

    /**
     * Switches the publish mode and updates which option groups appear. For video plus document,
     * the 16:9 row is sized from the stored quality. That value is the one saved before this tap,
     * because save runs only after changeSelect returns.
     */
    private void changeSelect(int id) {
        setHardEncodeVisibility(true);
        boolean gone = false;
        switch (id) {
            case R.id.tvVideoDoc:
                isSelectVideoDoc = true;
                isSelectHorizontal = false;
                isSelectVertical = false;
                pubMode = 3;
                setLy169Visibility(GLiveSharePreferences.getIns().getInt("glive.pub.video.quality", 1));
                break;
            case R.id.tvVerticalVideo:
                isSelectVertical = true;
                isSelectHorizontal = false;
                isSelectVideoDoc = false;
                pubMode = 2;
                // gone marks the pure-video modes, which hide the quality-setting and ratio
                // groups.
                gone = true;
                break;
            case R.id.tvHorizontalVideo:
                isSelectHorizontal = true;
                isSelectVertical = false;
                isSelectVideoDoc = false;
                pubMode = 1;
                gone = true;
                break;
        }
        tvModeHorizontalVideo.setSelected(isSelectHorizontal);
        tvModeVerticalVideo.setSelected(isSelectVertical);
        tvModeVideoDoc.setSelected(isSelectVideoDoc);

        // Pure-video modes are reset to high quality; for example, tapping horizontal ends in save
        // writing mode 1, quality 1 and ratio 0.
        if (gone) {
            selectItem(lySHD, false);
            selectItem(lyHD, true);
            selectItem(lySD, false);
        }
        lySettingSD.setVisibility(gone ? View.GONE : View.VISIBLE);

        lyRatio.setVisibility(gone ? View.GONE : View.VISIBLE);

    }


    /**
     * Builds the stored values from view selected states rather than fields, so the views must be
     * up to date before it runs.
     */
    private void save() {
        // High (1) is the fallback when neither super high nor standard is selected.
        int videoQuality = 1;
        if (lySHD.isSelected()) {
            videoQuality = 0;
        } else if (lySD.isSelected()) {
            videoQuality = 2;
        }
        int videoRatio = 0;
        // 16:9 selected gives 0; anything else, including neither row selected, gives 1.
        if (ly169.isSelected()) {
            videoRatio = 0;
        } else {
            videoRatio = 1;
        }
        // Pure-video modes store ratio 0 whatever the ratio rows show.
        if (pubMode == 1
                || pubMode == 2) {
            videoRatio = 0;
        }

        // Mode, quality and ratio are written together in one commit.
        GLiveSharePreferences.getIns()
                .edit()
                .putInt("glive.pub.video.mode", pubMode)
                .putInt("glive.pub.video.quality", videoQuality)
                .putInt("glive.pub.video.ratio", videoRatio)
                .commit();
        GLiveSharePreferences.getIns().putBoolean("is.hard.encode.for.pure.video", ivHardEndcode.isSelected());
        // The hardware-encoding switch is written under two keys with the same value.
        GLiveSharePreferences.getIns().putBoolean("glive.pub.video.encode.type", ivHardEndcode.isSelected());
        GLiveSharePreferences.getIns().putBoolean("KEY_QA_AUTO_PUBLISH", ivQaAutoPublish.isSelected());
    }


    /**
     * Marks a row selected and shows or hides its first ImageView child; the break leaves any
     * later ImageView children unchanged.
     */
    private void selectItem(LinearLayout view, boolean isSelect) {
        view.setSelected(isSelect);
        for (int i = 0; i < view.getChildCount(); i++) {
            View itemChild = view.getChildAt(i);
            if (itemChild instanceof ImageView) {
                itemChild.setVisibility(isSelect ? View.VISIBLE : View.GONE);
                break;
            }
        }
    }
}
