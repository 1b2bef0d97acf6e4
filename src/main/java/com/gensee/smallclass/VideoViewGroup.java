/*
 * Inflates one small class video cell and holds its two render views, a GSVideoViewEx and a
 * GSAudoDecodeViewEx, each set to fill with centre crop and given a default colour and image. A
 * boolean preference decides which of the two receives frames, while setHardDecode decides which
 * is visible and resets the views it switches. The view's tag carries the user id, set by
 * VideoGroup through setViewTag. The medal holder is only stored here for callers.
 */
package com.gensee.smallclass;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gensee.app.GLiveSharePreferences;
import com.gensee.holder.smallclass.MedalAskCountHolder;
import com.gensee.media.IVideoIndication;
import com.gensee.view.GSAudoDecodeViewEx;
import com.gensee.view.GSVideoViewEx;
import com.gensee.webcast.R;

public class VideoViewGroup {
    private View view;
    private GSVideoViewEx videoViewEx;
    private GSAudoDecodeViewEx decodeViewEx;
    private RelativeLayout rlLocal;
    private MedalAskCountHolder medalAskHolder;

    {
        view = null;
        videoViewEx = null;
        decodeViewEx = null;
        rlLocal = null;
    }

    public void setViewTag(long userId){
        view.setTag(userId);
    }

    public View getView() {
        return view;
    }

    public IVideoIndication getVideoIndication() {
        // Read on every call, so changing the preference redirects frames at once; true selects
        // the decode view and false the video view.
        boolean isHardDecode = GLiveSharePreferences.getIns().getBoolean("glive.pub.video.decode.type");
        return isHardDecode ? decodeViewEx : videoViewEx;
    }

    public GSAudoDecodeViewEx getDecodeViewEx() {
        return decodeViewEx;
    }

    public RelativeLayout getRlLocal() {
        return rlLocal;
    }

    public VideoViewGroup(Context context) {
        view = LayoutInflater.from(context).inflate(R.layout.smallclass_videos_group, null);

        videoViewEx = (GSVideoViewEx) view.findViewById(R.id.videoViewEx);
        videoViewEx.setRenderMode(IVideoIndication.RenderMode.RM_FILL_CENTER_CROP);
        videoViewEx.setDefColor(context.getResources().getColor(R.color.pad_multi_video_color_default));
        videoViewEx.renderDrawble(BitmapFactory.decodeResource(
                view.getContext().getResources(),
                R.drawable.ic_pad_no_video_def), false);

        decodeViewEx = (GSAudoDecodeViewEx) view.findViewById(R.id.decodeViewEx);
        decodeViewEx.setRenderMode(IVideoIndication.RenderMode.RM_FILL_CENTER_CROP);
        decodeViewEx.setDefaultImgDrawable(context.getResources().getColor(R.color.pad_multi_video_color_default),
                R.drawable.ic_pad_no_video, ImageView.ScaleType.CENTER_INSIDE);


        rlLocal = (RelativeLayout) view.findViewById(R.id.rlLocal);

        // Starts at -1, the same value VideoGroup uses for a group with no user.
        view.setTag(-1);
    }


    public void setHardDecode(boolean hardDecode) {
        // Each view is reset and its visibility changed only when that visibility actually
        // differs, so repeated calls with the same flag do nothing. Switching back to the video
        // view also redraws its no-video image.
        if (hardDecode) {
            if (videoViewEx.getVisibility() != View.GONE) {
                videoViewEx.renderDefault();
                videoViewEx.setVisibility(View.GONE);
            }
            if (decodeViewEx.getVisibility() != View.VISIBLE) {
                decodeViewEx.renderDefault();
                decodeViewEx.setVisibility(View.VISIBLE);
            }
        } else {
            if (decodeViewEx.getVisibility() != View.GONE) {
                decodeViewEx.renderDefault();
                decodeViewEx.setVisibility(View.GONE);
            }

            if (videoViewEx.getVisibility() != View.VISIBLE) {
                videoViewEx.renderDefault();
                videoViewEx.setVisibility(View.VISIBLE);
                videoViewEx.renderDrawble(BitmapFactory.decodeResource(
                        view.getContext().getResources(),
                        R.drawable.ic_pad_no_video_def), false);
            }
        }
    }

    public void renderDefault() {
        // Chooses by the preference, not by which view setHardDecode made visible, and only the
        // video view gets its no-video image redrawn after the reset.
        if (getVideoIndication() instanceof GSVideoViewEx) {
            videoViewEx.renderDefault();
            videoViewEx.renderDrawble(BitmapFactory.decodeResource(
                    view.getContext().getResources(),
                    R.drawable.ic_pad_no_video_def), false);
        } else {
            decodeViewEx.renderDefault();
        }
    }

    public MedalAskCountHolder getMedalAskHolder() {
        return medalAskHolder;
    }

    public void setMedalAskHolder(MedalAskCountHolder medalAskHolder) {
        this.medalAskHolder = medalAskHolder;
    }
}
