/*
 * Connects a view's screen to a Join: the constructor creates the Join and registers itself as its
 * listener. The listener methods turn join outcomes into screen changes on the activity that owns
 * the view. Watchword and nickname requests both open JoinWatchWordActivity, told apart by a flag,
 * and record the domain and number in a short recent-room list in GLiveSharePreferences. A launch
 * code goes to Join.login, errors go to Join.showErrMsg, and a login request ends the screen in
 * ErrorActivity. Each callback hops to the UI thread with runOnUiThread, which runs at once when
 * already on it and posts otherwise.
 */
package com.gensee.holder.join;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.gensee.app.GLiveSharePreferences;
import com.gensee.glive.ErrorActivity;
import com.gensee.glive.join.JoinWatchWordActivity;

public class JoinHolder implements Join.OnJoinListerner {

    protected View view;
    protected Join join;

    public JoinHolder(View view) {
        this.view = view;
        join = new Join();
        join.setOnJoinListener(this);
    }

    protected Activity getActivity() {
        // The view's context must be an Activity, or this cast throws.
        return (Activity) view.getContext();
    }

    protected String getString(int resId) {
        return getActivity().getResources().getString(resId);
    }


    /**
     * Function: 输入观看口令<br/>
     * Description: <br/>
     * 输入口令界面主要参数：<br/>
     * 服务器域名：domain<br/>
     * 主题：subject<br/>
     * 直播平台类型：appServiceType（0：直播  1：培训）<br/>
     * 直播id：webcastId<br/>
     * number：直播间号<br/>
     * watchword：观看口令<br/>
     *
     * @param subject        主题
     * @param number         直播间号
     * @param appServiceType 直播平台类型
     * @param domain         域名
     * @param webcastId      直播ID
     */
    @Override
    public void needWatchWord(final String subject, final String number, final int appServiceType,
                              final String domain, final String webcastId) {
        // Without an activity the request is dropped silently.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // 跳转密码界面
                Intent intent = new Intent(getActivity(), JoinWatchWordActivity.class);
                intent.putExtra("subject", subject);
                intent.putExtra("domain", domain);
                intent.putExtra("webcastId", webcastId);
                intent.putExtra("serviceType", appServiceType);
                intent.putExtra("number", number);
                // The same activity serves the nickname request, which passes false here.
                intent.putExtra("watchword", true);
                getActivity().startActivity(intent);
                // The recent-room list is updated after the screen has been started.
                save(domain, number);
            }
        });
    }


    /**
     * Function: 输入昵称<br/>
     * Description: <br/>
     * 输入昵称界面主要参数：<br/>
     * 服务器域名：domain<br/>
     * 主题：subject<br/>
     * 直播平台类型：appServiceType（0：直播  1：培训）<br/>
     * 直播id：webcastId<br/>
     * number：直播间号<br/>
     * watchword：观看口令<br/>
     *
     * @param subject        主题
     * @param number         直播间号
     * @param appServiceType 直播平台类型
     * @param domain         域名
     * @param webcastId      直播ID
     */
    @Override
    public void needNickName(final String subject, final String sNumber, final int appServiceType,
                             final String domain, final String webcastId) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // 跳转昵称界面
                Intent intent = new Intent(getActivity(), JoinWatchWordActivity.class);
                intent.putExtra("subject", subject);
                intent.putExtra("domain", domain);
                intent.putExtra("webcastId", webcastId);
                intent.putExtra("serviceType", appServiceType);
                intent.putExtra("number", sNumber);
                intent.putExtra("watchword", false);
                getActivity().startActivity(intent);
                save(domain, sNumber);
            }
        });

    }

    /**
     * Keeps at most six recent rooms as two comma-joined lists in preferences, with domains and
     * numbers paired by position. The new domain goes first, and any older entry with the same
     * domain is dropped along with its number. At most five older entries follow, in their old
     * order.
     */
    private void save(String domain, String number) {
        String domains = GLiveSharePreferences.getIns().getDomainSave();
        final int nMax = 6;
        final String sDot = ",";
        // An empty stored string splits to one empty element. It takes a slot but is skipped when
        // writing.
        String[] saveDomain = domains.split(sDot);
        String numbers = GLiveSharePreferences.getIns().getNumberSave();
        String[] saveNumber = numbers.split(sDot);
        String[] newSaveDoamin = new String[nMax];
        String[] newSaveNumber = new String[nMax];
        int index = 0;
        newSaveDoamin[index] = domain;
        newSaveNumber[index] = number;
        for (int i = 0; i < saveDomain.length; i++) {
            if (saveDomain[i].equals(domain)) {
                continue;
            }
            index++;
            // Stops once all six slots are filled, including the new entry in slot 0.
            if (index >= nMax) {
                break;
            }
            newSaveDoamin[index] = saveDomain[i];
            // An older domain with no number at the same position gets an empty number.
            if (i < saveNumber.length) {
                newSaveNumber[index] = saveNumber[i];
            } else {
                newSaveNumber[index] = "";
            }
        }

        domains = "";
        numbers = "";
        // E.g. stored a,b,c and 1,2,3 with save(b, 9) give slots b,a,c and 9,1,3, written as
        // b,a,c, and 9,1,3, with a trailing comma. The separator follows every written slot except
        // the sixth, and String.split drops the trailing empty field on the next read.
        for (int i = 0; i < newSaveDoamin.length; i++) {
            // Empty or unused slots are skipped in both lists, so an entry's number is dropped
            // together with its domain.
            if (newSaveDoamin[i] == null ||
                    "".equals(newSaveDoamin[i])) {
                continue;
            }
            domains += newSaveDoamin[i];
            numbers += newSaveNumber[i];

            if (i < newSaveDoamin.length - 1) {
                domains += sDot;
                numbers += sDot;
            }
        }
        GLiveSharePreferences.getIns().putDomainSave(domains);
        GLiveSharePreferences.getIns().putNumberSave(numbers);
    }

    /**
     * Description: 设置清除按钮状态<br/>
     *
     * @param hasFocus 是否获取焦点<br/>
     * @param btnClear 清除按钮<br/>
     * @param isEmpty  是否为空
     */
    protected void setIvClearStatus(boolean hasFocus, ImageView btnClear, boolean isEmpty) {
        // The clear button follows isEmpty: shown when there is text, GONE when there is none.
        // Visibility is set only when it differs.
        if (!isEmpty) {
            if (btnClear.getVisibility() != View.VISIBLE) {
                btnClear.setVisibility(View.VISIBLE);
            }
        } else {
            if (btnClear.getVisibility() != View.GONE) {
                btnClear.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void join(final String lunachCode) {
        if (getActivity() == null) {
            return;
        }
        if (join == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The two-argument login passes no login entity on to the live screen.
                join.login(getActivity(), lunachCode);
            }
        });
    }

    @Override
    public void onError(final int errorCode) {
        if (getActivity() == null) {
            return;
        }
        if (join == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Error codes 5 and -108 replace this screen with ErrorActivity; any other code
                // shows a dialog with a single i_known button.
                join.showErrMsg(getActivity(), errorCode);
            }
        });


    }

    /**
     * Same as onError, but the listener is handed to the error dialog's button. Codes 5 and -108
     * still go to ErrorActivity without it.
     */
    public void onError(final int errorCode, final DialogInterface.OnClickListener listener) {
        if (getActivity() == null) {
            return;
        }
        if (join == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                join.showErrMsg(getActivity(), errorCode, listener);
            }
        });


    }

    @Override
    public void needLogin() {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A login request is not answered with a login screen here; the current screen is
                // replaced by ErrorActivity.
                getActivity().startActivity(new Intent(getActivity(), ErrorActivity.class));
                getActivity().finish();
            }
        });

    }

}
