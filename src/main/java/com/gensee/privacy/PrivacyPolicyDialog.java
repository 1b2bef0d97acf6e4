/*
 * A consent dialog that cannot be cancelled, with confirm and cancel buttons and text holding two
 * bracketed titles made clickable. Create it through newInstance so the full-screen style and the
 * non-cancelable flag are set. Once the activity is created, the text is styled and the buttons
 * are wired. Each button dismisses the dialog and then reports to the listener given to
 * setOnPrivacyPolicyListener, if one was set.
 */
package com.gensee.privacy;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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

    private OnPrivacyPolicyListener onPrivacyPolicyListener;

    public static PrivacyPolicyDialog newInstance(){
        Bundle args = new Bundle();
        PrivacyPolicyDialog fragment = new PrivacyPolicyDialog();
        fragment.setArguments(args);
        fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.privacyDialogFullScreen);
        // Not cancelable, so the back key and touches outside cannot close it; only the two
        // buttons can.
        fragment.setCancelable(false);
        return fragment;
    }

    public void setOnPrivacyPolicyListener(OnPrivacyPolicyListener onPrivacyPolicyListener) {
        this.onPrivacyPolicyListener = onPrivacyPolicyListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return LayoutInflater.from(getContext()).inflate(R.layout.privacy_policy_dialog_layout, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getView returns the layout from onCreateView, which runs before this callback, so it is
        // not null here.
        TextView tv = getView().findViewById(R.id.privacy_policy_tv);

        ClickableSpan spanServiceAgreement = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                PrivacyPolicyUtil.jumpToServiceAgreementDetail(getContext());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Overriding without calling super drops the default link color and underline, so
                // only the red ForegroundColorSpan colors the title.
                ds.setUnderlineText(false);
            }
        };

        ClickableSpan spanPrivacyPolicy = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                PrivacyPolicyUtil.jumpToPrivacyPolicyDetail(getContext());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };

        String message = getString(R.string.textvalue);
        SpannableString spannableString = new SpannableString(message);
        // The message must hold two 《…》 pairs: the first gets the service agreement link, the last
        // gets the privacy policy link. Clickable spans cover only the text inside the brackets,
        // while the color spans also include the brackets. Example: in "read 《A》", 《 is at 5 and 》
        // at 7, so the click span is [6,7) and the color span [5,8).
        spannableString.setSpan(spanServiceAgreement, message.indexOf("《") + 1, message.indexOf("》"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#E53E36")), message.indexOf("《"), message.indexOf("》") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(spanPrivacyPolicy, message.lastIndexOf("《") + 1, message.lastIndexOf("》"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#E53E36")), message.lastIndexOf("《"), message.lastIndexOf("》") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(spannableString);
        // A transparent highlight keeps a tapped link from being tinted.
        tv.setHighlightColor(getResources().getColor(android.R.color.transparent));
        // Without LinkMovementMethod, the TextView would not pass taps to the clickable spans.
        tv.setMovementMethod(LinkMovementMethod.getInstance());

        getView().findViewById(R.id.privacy_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal is requested before the callback, so a listener that exits or
                // navigates runs with the dialog already closing.
                dismiss();
                if (onPrivacyPolicyListener != null){
                    onPrivacyPolicyListener.onPrivacyPolicySure();
                }
            }
        });

        getView().findViewById(R.id.privacy_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onPrivacyPolicyListener != null){
                    onPrivacyPolicyListener.onPrivacyPolicyCancel();
                }
            }
        });
    }

    /**
     * Receives one of the two button choices; if no listener is set, the buttons only dismiss.
     */
    public interface OnPrivacyPolicyListener{
        public void onPrivacyPolicySure();
        public void onPrivacyPolicyCancel();
    }
}
