package com.gensee.net;

import com.gensee.entity.LoginResEntity;
import com.gensee.entity.Reward;
import com.gensee.utils.StringUtil;
import com.gensee.utils.ThreadPool;

import java.util.HashMap;
import java.util.Map;

/**
 * Orders a tip payment at the site of the current login. The answer (the payment order as JSON)
 * or the connection error goes to the given StringRes on a background thread.
 */
public class RewardAction extends AbsHttpAction {
    private static final String PATH = "/reward/order";

    public RewardAction() {
        super(null);
    }

    /**
     * Returns false, and reports nothing, when there is no site to order from.
     */
    public boolean reward(final Reward reward, final LoginResEntity loginRes, final StringRes res) {
        if (reward == null || res == null || loginRes == null || StringUtil.isEmpty(loginRes.getWebUrl())) {
            return false;
        }
        final String url = loginRes.getWebUrl() + PATH;
        final Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        final String body = "confId=" + encode(loginRes.getWebcastId())
                + "&siteId=" + loginRes.getSiteId()
                + "&userId=" + loginRes.getUserId()
                + "&receiverId=" + reward.getUserId()
                + "&receiver=" + encode(reward.getUserName())
                + "&amount=" + reward.getAmount()
                + "&comment=" + encode(reward.getComment());
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                doPostRequest(url, body, headers, res);
            }
        });
        return true;
    }

    private static String encode(String s) {
        try {
            return java.net.URLEncoder.encode(s == null ? "" : s, "utf-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return "";
        }
    }
}
