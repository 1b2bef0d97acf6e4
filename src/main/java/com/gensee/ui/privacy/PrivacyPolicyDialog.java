/*
 * Full-screen, non-cancelable consent dialog that shows a policy text with two tappable bracketed
 * titles plus agree and refuse buttons. The refused flag, passed in through the arguments Bundle,
 * selects the first-time or second-time wording for the text and both buttons. Tapping a title
 * opens the matching detail page through PrivacyPolicyUtil. Either button dismisses the dialog
 * first and then reports to the optional listener. The refuse callback carries whether a second
 * prompt should follow, which is true only for the first-time dialog.
 */
package com.gensee.ui.privacy;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gensee.webcast.R;

public class PrivacyPolicyDialog extends DialogFragment {

    public static final String KEY_HAVE_REFUSED = "KEY_HAVE_REFUSED";
    /**
     * Read from the arguments in onCreate so that it survives the fragment being recreated;
     * onCreateView depends on it already being set.
     */
    private boolean isHaveRefused = false;

    public static PrivacyPolicyDialog newInstance() {
        return newInstance(false);
    }

    /***
     * @param isHaveRefused 是否是第二次弹窗，即拒绝过
     */
    public static PrivacyPolicyDialog newInstance(boolean isHaveRefused) {

        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_HAVE_REFUSED, isHaveRefused);

        PrivacyPolicyDialog privacyPolicyDialog = new PrivacyPolicyDialog();
        privacyPolicyDialog.setArguments(bundle);
        // setCancelable(false) means back presses and outside taps do not close the dialog, so it
        // only closes through one of the two buttons.
        privacyPolicyDialog.setStyle(STYLE_NORMAL, R.style.gl_privacyDialogFullScreen);
        privacyPolicyDialog.setCancelable(false);
        return privacyPolicyDialog;
    }

    private TextView privacy_sure,privacy_cancel;
    private TextView privacy_policy_tv;

    private OnPrivacyPolicyListener onPrivacyPolicyListener;

    public void setOnPrivacyPolicyListener(OnPrivacyPolicyListener onPrivacyPolicyListener) {
        this.onPrivacyPolicyListener = onPrivacyPolicyListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isHaveRefused = getArguments().getBoolean(KEY_HAVE_REFUSED);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.gl_privacy_policy_dialog_layout, null);

        privacy_policy_tv = (TextView) view.findViewById(R.id.privacy_policy_tv);

        // Each string resource is expected to hold two 《…》 pairs: the first pair links to the
        // service agreement and the last pair links to the privacy policy.
        String textStr = getString(isHaveRefused ? R.string.gl_textvalue_again : R.string.gl_textvalue);
        SpannableString spannableString = new SpannableString(textStr);
        // For "a《X》b《Y》", the first 《 is at 1 and the first 》 is at 3, so the click span covers
        // [2,3), the title X without its brackets.
        spannableString.setSpan(serviceAgreementSpan,
                textStr.indexOf("《") + 1,
                textStr.indexOf("》"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The color span runs from the bracket itself to one past the closing bracket, [1,4) in
        // the example, so the brackets are tinted along with the title.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#E53E36")),
                textStr.indexOf("《"),
                textStr.indexOf("》") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        // lastIndexOf picks the second pair, [5,6) for Y in the example; if the text held only one
        // pair, both links would land on the same title.
        spannableString.setSpan(privacyPolicySpan,
                textStr.lastIndexOf("《") + 1,
                textStr.lastIndexOf("》"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#E53E36")),
                textStr.lastIndexOf("《"),
                textStr.lastIndexOf("》") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        privacy_policy_tv.setText(spannableString);
        // A transparent highlight hides the colored background that LinkMovementMethod would
        // otherwise paint on a pressed link.
        privacy_policy_tv.setHighlightColor(getResources().getColor(android.R.color.transparent));
        // The ClickableSpan onClick handlers fire only with this movement method; without it, taps
        // on the titles do nothing.
        privacy_policy_tv.setMovementMethod(LinkMovementMethod.getInstance());


        privacy_sure = (TextView) view.findViewById(R.id.privacy_sure);
        privacy_sure.setText(isHaveRefused ? R.string.gl_agree_again : R.string.gl_agree);
        privacy_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, so a listener that opens a new
                // dialog does not stack it on top of this one.
                dismiss();
                if (onPrivacyPolicyListener != null) {
                    onPrivacyPolicyListener.onPrivacyPolicySure();
                }
            }
        });

        privacy_cancel = (TextView) view.findViewById(R.id.privacy_cancel);
        privacy_cancel.setText(isHaveRefused ? R.string.gl_noagree_again : R.string.gl_noagree);
        privacy_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onPrivacyPolicyListener != null) {
                    // Passes true from the first-time dialog, asking for a second prompt, and
                    // false from the second one, meaning the refusal is final.
                    onPrivacyPolicyListener.onPrivacyPolicyCancel(!isHaveRefused);
                }
            }
        });
        return view;
    }

    /**
     * 服务协议点击事件
     */
    ClickableSpan serviceAgreementSpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            PrivacyPolicyUtil.jumpToServiceAgreementDetail(getContext());
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Leaving out the default underline keeps the link marked only by the color span.
            ds.setUnderlineText(false);
        }
    };

    /**
     * 隐私政策点击事件
     */
    ClickableSpan privacyPolicySpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            PrivacyPolicyUtil.jumpToPrivacyPolicyDetail(getContext());
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }
    };


    public interface OnPrivacyPolicyListener {
        void onPrivacyPolicySure();

        void onPrivacyPolicyCancel(boolean isShowAgainDialog);

    }
}
