/*
 * Asks for privacy consent once, remembers it, and opens the two policy pages.
 * showPrivacyPolicyDilaog reads a stored agreement flag. If the flag is missing, it shows the
 * dialog and saves the flag when the user confirms; if it is set, the caller's listener is called
 * at once. The two jump methods start PrivacyPolicyDetailActivity with a fixed page address and a
 * title from string resources.
 */
package com.gensee.privacy;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.gensee.app.GLiveSharePreferences;
import com.gensee.glive.BaseActivity;
import com.gensee.webcast.R;

public class PrivacyPolicyUtil {
    public static void showPrivacyPolicyDilaog(final FragmentActivity context, final PrivacyPolicyDialog.OnPrivacyPolicyListener listener) {
        if (context == null) return;
        // A false flag shows the dialog; the confirm path writes the same key, so after one
        // confirmation later calls skip the dialog.
        if (!GLiveSharePreferences.getIns().getBoolean("KEY_PRIVACY_POLICY_AGREE")) {
            final PrivacyPolicyDialog privacyPolicyDialog = PrivacyPolicyDialog.newInstance();
            privacyPolicyDialog.setOnPrivacyPolicyListener(new PrivacyPolicyDialog.OnPrivacyPolicyListener() {
                @Override
                public void onPrivacyPolicySure() {
                    // The flag is saved before the caller's listener runs, so the listener sees
                    // consent already stored.
                    GLiveSharePreferences.getIns().putBoolean("KEY_PRIVACY_POLICY_AGREE", true);
                    if (listener != null){
                        listener.onPrivacyPolicySure();
                    }
                }

                @Override
                public void onPrivacyPolicyCancel() {
                    // Cancel exits through BaseActivity.exitApp and never calls the caller's
                    // listener; for other activity types, the dialog just closes.
                    if (context instanceof BaseActivity){
                        ((BaseActivity) context).exitApp();
                    }
                }
            });
            privacyPolicyDialog.show(context.getSupportFragmentManager(), "privacyDialog");
        } else if (listener != null) {
            // Already agreed: the listener is called directly with no dialog, so callers have one
            // success path either way.
            listener.onPrivacyPolicySure();
        }
    }

    /**
     * 跳转隐私政策详情页；
     */
    public static void jumpToPrivacyPolicyDetail(Context context){
        // Both jump methods need a Context that can start activities; the detail page reads these
        // two extras.
        Intent intent = new Intent(context, PrivacyPolicyDetailActivity.class);
        intent.putExtra(PrivacyPolicyDetailActivity.PRIVACY_POLICY_WEB_URL, "http://www.vendor.example/product_privacy.html");
        intent.putExtra(PrivacyPolicyDetailActivity.PRIVACY_POLICY_DETAIL_TITLE, context.getResources().getString(R.string.privacy_policy));
        context.startActivity(intent);
    }

    /**
     * 跳转用户协议详情页；
     */
    public static void jumpToServiceAgreementDetail(Context context){
        Intent intent = new Intent(context, PrivacyPolicyDetailActivity.class);
        intent.putExtra(PrivacyPolicyDetailActivity.PRIVACY_POLICY_WEB_URL, "http://www.vendor.example/terms.html");
        intent.putExtra(PrivacyPolicyDetailActivity.PRIVACY_POLICY_DETAIL_TITLE, context.getResources().getString(R.string.service_agreement));
        context.startActivity(intent);
    }
}
