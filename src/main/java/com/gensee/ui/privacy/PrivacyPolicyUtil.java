/*
 * Gates app use behind privacy consent and opens the agreement pages. The consent dialog appears
 * only while the stored agree flag is unset. A first refusal shows the dialog again in its
 * second-time form, and a second refusal exits the app. Agreeing stores the flag, so later calls
 * go straight to the caller's success callback. The two jump methods launch
 * PrivacyPolicyDetailActivity with a fixed URL and a localized title.
 */
package com.gensee.ui.privacy;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.gensee.app.GLiveSharePreferences;
import com.gensee.glivesdk.glive.BaseActivity;
import com.gensee.webcast.R;

public class PrivacyPolicyUtil {

    /**
     * 展示隐私政策Dialog
     */
    public static void showPrivacyPolicyDilaog(FragmentActivity context, PrivacyPolicyDialog.OnPrivacyPolicyListener listener) {

        if (context == null) {
            return;
        }
        // Once this flag is true the dialog is never shown again, and the caller is notified
        // without any user interaction.
        if (!GLiveSharePreferences.getIns().getBoolean("KEY_PRIVACY_POLICY_AGREE")) {

            PrivacyPolicyDialog privacyPolicyDialog = PrivacyPolicyDialog.newInstance();

            privacyPolicyDialog.setOnPrivacyPolicyListener(new PrivacyPolicyDialog.OnPrivacyPolicyListener() {

                @Override
                public void onPrivacyPolicySure() {

                    // The flag is saved before the caller is told, so consent is already on record
                    // by the time the caller acts on it.
                    GLiveSharePreferences.getIns().putBoolean("KEY_PRIVACY_POLICY_AGREE", true);
                    if (listener != null) {
                        listener.onPrivacyPolicySure();
                    }
                }

                @Override
                public void onPrivacyPolicyCancel(boolean isShowAgainDialog) {

                    if (isShowAgainDialog) {
                        PrivacyPolicyDialog againDialog = PrivacyPolicyDialog.newInstance(true);
                        // Reusing this listener means agreeing in the second dialog also saves the
                        // flag, and refusing there reaches the exit branch because that dialog
                        // passes false.
                        againDialog.setOnPrivacyPolicyListener(this);
                        againDialog.show(context.getSupportFragmentManager(), "privacyDialog2");
                    } else {
                        // Exit happens only when the host is a BaseActivity; any other host just
                        // stays without a dialog, and the caller's listener is not told of the
                        // refusal.
                        if (context instanceof BaseActivity) {
                            ((BaseActivity) context).exitApp();
                        }
                    }
                }
            });
            privacyPolicyDialog.show(context.getSupportFragmentManager(), "privacyDialog");

        } else if (listener != null) {
            // Already agreed: the success callback runs synchronously inside this call.
            listener.onPrivacyPolicySure();
        }

    }

    /**
     * 跳转到隐私协议详情
     */
    public static void jumpToPrivacyPolicyDetail(Context context) {
        Intent intent = new Intent(context, PrivacyPolicyDetailActivity.class);
        intent.putExtra(PrivacyPolicyDetailActivity.PRIVACY_POLICY_WEB_URL, "http://www.vendor.example/glive_privacy.html");
        intent.putExtra(PrivacyPolicyDetailActivity.PRIVACY_POLICY_DETAIL_TITLE, context.getResources().getString(R.string.gl_privacy_policy));
        context.startActivity(intent);
    }

    /**
     * 跳转到服务协议详情
     */
    public static void jumpToServiceAgreementDetail(Context context) {
        Intent intent = new Intent(context, PrivacyPolicyDetailActivity.class);
        intent.putExtra(PrivacyPolicyDetailActivity.PRIVACY_POLICY_WEB_URL, "http://www.vendor.example/terms.html");
        intent.putExtra(PrivacyPolicyDetailActivity.PRIVACY_POLICY_DETAIL_TITLE, context.getResources().getString(R.string.gl_service_agreement));
        context.startActivity(intent);
    }
}
