/*
 * Lets the user choose a publishing mode, video quality, an ly169/ly43 option, hardware encoding
 * and QA auto-publish, and keeps each choice in GLiveSharePreferences. onCreate reads the stored
 * values into view selection states, and every click goes through onClick and then save(). save()
 * reads those selection states back from the views, so the selected flags on the views, together
 * with pubMode, act as the screen's state. changeSelect adds the mode rules: the two pure video
 * modes force HD and hide the quality and ratio rows.
 */
package com.gensee.glive.join;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gensee.app.GLiveSharePreferences;
import com.gensee.glive.BaseActivity;
import com.gensee.view.GsTitleBar;
import com.gensee.webcast.R;

public class JoinPubSetActivity extends BaseActivity implements View.OnClickListener {

    private View tvModeVideoDoc;
    private View tvModeHorizontalVideo;
    private View tvModeVerticalVideo;

    private LinearLayout lyHD;
    private LinearLayout lySD, lySettingSD;
    private LinearLayout ly169, ly43;

    private ImageView ivHardEndcode;
    private ImageView ivQaAutoPublish;
    private CheckBox checkUnCrop;

    private View hardEncodeLy;
    private View checkHardEncodeLy;

    /**
     * 是否选择纯视频--横屏
     */
    private boolean isSelectHorizontal = false;
    /**
     * 是否选择纯视频--竖屏
     */
    private boolean isSelectVertical = false;
    /**
     * 是否选择视频+文档
     */
    private boolean isSelectVideoDoc = false;


    /**
     * Stored under "glive.pub.video.mode". After onCreate, only changeSelect changes it.
     */
    private int pubMode = 3; //模式 1：纯视频模式(横屏) 2： 纯视频模式(竖屏)   3：视频模式(视频+文档)
    private LinearLayout lyRatio;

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
        lyHD.setOnClickListener(this);
        lySD.setOnClickListener(this);
        ly169.setOnClickListener(this);
        ly43.setOnClickListener(this);
        hardEncodeLy = findViewById(R.id.hard_encode_ly);

        // Exactly one of the three flags becomes true for a stored 1, 2 or 3. Any other stored
        // value leaves all three unselected, and that value is written back unchanged on the next
        // save.
        pubMode = GLiveSharePreferences.getIns().getInt("glive.pub.video.mode", 3);
        isSelectVideoDoc = 3 == pubMode;
        isSelectHorizontal = 1 == pubMode;
        isSelectVertical = 2 == pubMode;
        tvModeVideoDoc.setSelected(isSelectVideoDoc);
        tvModeHorizontalVideo.setSelected(isSelectHorizontal);
        tvModeVerticalVideo.setSelected(isSelectVertical);

        // A value of 1 selects lyHD and 2 selects lySD. Any other value selects neither, and
        // save() would then write 2 because lyHD is not selected.
        int curHD = GLiveSharePreferences.getIns().getInt("glive.pub.video.quality", 1);
        selectItem(lyHD, 1 == curHD);
        selectItem(lySD, 2 == curHD);
        // The quality row is shown only in video+doc mode, matching the rule that pure video modes
        // hide it.
        lySettingSD.setVisibility(isSelectVideoDoc ? View.VISIBLE : View.GONE);

        int ratio = GLiveSharePreferences.getIns().getInt("glive.pub.video.ratio", 2);
        selectItem(ly169, 1 == ratio);
        selectItem(ly43, 2 == ratio);
        lyRatio.setVisibility(isSelectVideoDoc ? View.VISIBLE : View.GONE);
        // ly169 is offered only for video+doc with HD. For example, mode 3 with quality 2 hides
        // ly169 while ly43 stays visible.
        ly169.setVisibility(isSelectVideoDoc && 1 == curHD ? View.VISIBLE : View.GONE);

        // Hardware encoding defaults to on when nothing has been stored yet.
        boolean isHardEncide = GLiveSharePreferences.getIns().getBoolean("is.hard.encode.for.pure.video", true);
        ivHardEndcode.setSelected(isHardEncide);

        ivQaAutoPublish.setSelected(
                GLiveSharePreferences.getIns().getBoolean("KEY_QA_AUTO_PUBLISH", false)
        );

        checkUnCrop = findViewById(R.id.checkUnCrop);

        checkHardEncodeLy = findViewById(R.id.checkHardEncode_ly);
        // This row stays hidden whatever the stored settings are.
        checkHardEncodeLy.setVisibility(View.GONE);
    }

    private void setHardEncodeVisibility(boolean isVisibility) {
        hardEncodeLy.setVisibility(isVisibility ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Each case only changes view state or mode fields. The save() call after the switch
        // persists the result.
        switch (v.getId()) {

            case R.id.hard_encode_switch:
                ivHardEndcode.setSelected(!ivHardEndcode.isSelected());
                break;
            case R.id.qa_auto_publish_iv:
                ivQaAutoPublish.setSelected(!ivQaAutoPublish.isSelected());
                break;
            case R.id.tvHorizontalVideo:
            case R.id.tvVerticalVideo:
            case R.id.tvVideoDoc:
                changeSelect(v.getId());
                break;
            case R.id.video_quality_high_ly:
                selectItem(lyHD, true);
                selectItem(lySD, false);
                ly169.setVisibility(View.VISIBLE);
                break;
            // Choosing SD also moves the ratio to ly43 and hides ly169. The next save() then
            // writes quality 2 and ratio 2.
            case R.id.video_quality_standar_ly:
                selectItem(lyHD, false);
                selectItem(lySD, true);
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
            default:
                break;
        }
        // This runs for every click, including the default branch, so all keys are rewritten on
        // each click.
        save();
    }

    private void changeSelect(int id) {
        // The hardware encode row is shown on any mode change, and nothing in this class hides it
        // again.
        setHardEncodeVisibility(true);

        // pure video modes hide the quality and ratio settings and force HD
        boolean isHideSetEncode = false;
        switch (id) {
            case R.id.tvHorizontalVideo:
                isSelectHorizontal = true;
                isSelectVertical = false;
                isSelectVideoDoc = false;
                pubMode = 1;
                isHideSetEncode = true;
                break;
            case R.id.tvVerticalVideo:
                isSelectVertical = true;
                isSelectHorizontal = false;
                isSelectVideoDoc = false;
                pubMode = 2;
                isHideSetEncode = true;
                break;
            case R.id.tvVideoDoc:
                isSelectVideoDoc = true;
                isSelectHorizontal = false;
                isSelectVertical = false;
                pubMode = 3;
                isHideSetEncode = false;

                // This reads the saved quality, which matches lyHD's current state because save()
                // runs after every click. After a pure video mode it was forced to 1, so returning
                // here shows ly169.
                int curHD = GLiveSharePreferences.getIns().getInt("glive.pub.video.quality", 1);
                ly169.setVisibility(isSelectVideoDoc && 1 == curHD ? View.VISIBLE : View.GONE);

                break;
        }

        tvModeHorizontalVideo.setSelected(isSelectHorizontal);
        tvModeVerticalVideo.setSelected(isSelectVertical);
        tvModeVideoDoc.setSelected(isSelectVideoDoc);

        // Pure video modes force HD. ly169's visibility is left as it was, although its parent
        // ratio row is hidden below.
        if (isHideSetEncode) {
            selectItem(lyHD, true);
            selectItem(lySD, false);
        }

        lySettingSD.setVisibility(isHideSetEncode ? View.GONE : View.VISIBLE);
        lyRatio.setVisibility(isHideSetEncode ? View.GONE : View.VISIBLE);

    }

    private void save() {
        // Values come only from the selected flags. An unselected lyHD or ly169 maps to 2, so both
        // settings are always stored as 1 or 2.
        int videoHD = lyHD.isSelected() ? 1 : 2;
        int ratio = ly169.isSelected() ? 1 : 2;
        // Mode, quality and ratio go into a single edit committed together, while the booleans
        // below are written separately.
        GLiveSharePreferences.getIns().edit()
                .putInt("glive.pub.video.mode", pubMode)
                .putInt("glive.pub.video.quality", videoHD)
                .putInt("glive.pub.video.ratio", ratio).commit();

        // The same switch state is written under two keys, "is.hard.encode.for.pure.video" and
        // "glive.pub.video.encode.type".
        GLiveSharePreferences.getIns().putBoolean("is.hard.encode.for.pure.video", ivHardEndcode.isSelected());

        GLiveSharePreferences.getIns().putBoolean("glive.pub.video.encode.type", ivHardEndcode.isSelected());

        GLiveSharePreferences.getIns().putBoolean("KEY_QA_AUTO_PUBLISH", ivQaAutoPublish.isSelected());
    }

    /**
     * Sets the layout's selected flag and shows or hides its first ImageView child as the check
     * mark. The loop returns at that first ImageView, so later ImageView children are untouched. A
     * layout with no ImageView only has its selected flag changed, which is still what save()
     * reads.
     */
    private void selectItem(LinearLayout item, boolean isSelector) {
        item.setSelected(isSelector);
        for (int i = 0; i < item.getChildCount(); i++) {
            View view = item.getChildAt(i);
            if (view instanceof ImageView) {
                ((ImageView) view).setVisibility(isSelector ? View.VISIBLE : View.GONE);
                return;
            }
        }
    }
}
