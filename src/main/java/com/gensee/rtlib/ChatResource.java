/*
 * Fills SpanResource with the chat expression table, and reads the input length limit from
 * resources. initChatResource resolves each row's two strings through the given context and hands
 * them, with the drawable id, to SpanResource.addBrow in table order. Because SpanResource is
 * shared, only the first call that finds it empty loads anything.
 */
package com.gensee.rtlib;

import android.content.Context;

import com.gensee.chat.gif.SpanResource;

/**
 * Loads the chat expressions (the brow_* and emotion_* pictures with their keys and words) into
 * SpanResource. Runs once; later calls do nothing.
 */
public class ChatResource {
    /**
     * Each row is {drawable, key string, text string}: eighteen brow_* rows, then eighteen
     * emotion_* rows. addBrow takes the resolved key first, the drawable id second and the
     * resolved text third, so the order inside a row must stay drawable, key, text.
     */
    private static final int[][] EXPRESSIONS = {
            {R.drawable.brow_nh, R.string.brow_nh_cn, R.string.brow_nh_cn_text},
            {R.drawable.brow_zj, R.string.brow_zj_cn, R.string.brow_zj_cn_text},
            {R.drawable.brow_gx, R.string.brow_gx_cn, R.string.brow_gx_cn_text},
            {R.drawable.brow_sx, R.string.brow_sx_cn, R.string.brow_sx_cn_text},
            {R.drawable.brow_tkl, R.string.brow_tkl_cn, R.string.brow_tkl_cn_text},
            {R.drawable.brow_tml, R.string.brow_tml_cn, R.string.brow_tml_cn_text},
            {R.drawable.brow_zt, R.string.brow_zt_cn, R.string.brow_zt_cn_text},
            {R.drawable.brow_fd, R.string.brow_fd_cn, R.string.brow_fd_cn_text},
            {R.drawable.brow_gz, R.string.brow_gz_cn, R.string.brow_gz_cn_text},
            {R.drawable.brow_fn, R.string.brow_fn_cn, R.string.brow_fn_cn_text},
            {R.drawable.brow_zdsk, R.string.brow_zdsk_cn, R.string.brow_zdsk_cn_text},
            {R.drawable.brow_wl, R.string.brow_wl_cn, R.string.brow_wl_cn_text},
            {R.drawable.brow_lh, R.string.brow_lh_cn, R.string.brow_lh_cn_text},
            {R.drawable.brow_bs, R.string.brow_bs_cn, R.string.brow_bs_cn_text},
            {R.drawable.brow_yw, R.string.brow_yw_cn, R.string.brow_yw_cn_text},
            {R.drawable.brow_dx, R.string.brow_dx_cn, R.string.brow_dx_cn_text},
            {R.drawable.brow_xh, R.string.brow_xh_cn, R.string.brow_xh_cn_text},
            {R.drawable.brow_lw, R.string.brow_lw_cn, R.string.brow_lw_cn_text},
            {R.drawable.emotion_bz, R.string.emotion_bz_cn, R.string.emotion_bz_cn_text},
            {R.drawable.emotion_fd, R.string.emotion_fd_cn, R.string.emotion_fd_cn_text},
            {R.drawable.emotion_gg, R.string.emotion_gg_cn, R.string.emotion_gg_cn_text},
            {R.drawable.emotion_gz, R.string.emotion_gz_cn, R.string.emotion_gz_cn_text},
            {R.drawable.emotion_hx, R.string.emotion_hx_cn, R.string.emotion_hx_cn_text},
            {R.drawable.emotion_jk, R.string.emotion_jk_cn, R.string.emotion_jk_cn_text},
            {R.drawable.emotion_jy, R.string.emotion_jy_cn, R.string.emotion_jy_cn_text},
            {R.drawable.emotion_kb, R.string.emotion_kb_cn, R.string.emotion_kb_cn_text},
            {R.drawable.emotion_kl, R.string.emotion_kl_cn, R.string.emotion_kl_cn_text},
            {R.drawable.emotion_ll, R.string.emotion_ll_cn, R.string.emotion_ll_cn_text},
            {R.drawable.emotion_qd, R.string.emotion_qd_cn, R.string.emotion_qd_cn_text},
            {R.drawable.emotion_qh, R.string.emotion_qh_cn, R.string.emotion_qh_cn_text},
            {R.drawable.emotion_qq, R.string.emotion_qq_cn, R.string.emotion_qq_cn_text},
            {R.drawable.emotion_rb, R.string.emotion_rb_cn, R.string.emotion_rb_cn_text},
            {R.drawable.emotion_se, R.string.emotion_se_cn, R.string.emotion_se_cn_text},
            {R.drawable.emotion_tx, R.string.emotion_tx_cn, R.string.emotion_tx_cn_text},
            {R.drawable.emotion_xu, R.string.emotion_xu_cn, R.string.emotion_xu_cn_text},
            {R.drawable.emotion_yun, R.string.emotion_yun_cn, R.string.emotion_yun_cn_text},
    };

    /**
     * Synchronized so two callers cannot both see an empty SpanResource and add every row twice.
     */
    public static synchronized void initChatResource(Context context) {
        // Anything already in SpanResource, even one entry added elsewhere, skips the whole table.
        if (!SpanResource.isEmpty()) {
            return;
        }
        for (int[] expression : EXPRESSIONS) {
            // Strings are resolved in the context's locale at the first call. The table is not
            // loaded again, so a later locale change does not reach SpanResource.
            SpanResource.addBrow(context.getString(expression[1]), expression[0], context.getString(expression[2]));
        }
    }

    /** Longest text the input accepts. */
    public static int getChatContextMax(Context context) {
        // Integer.parseInt throws NumberFormatException if the resource text is not a plain
        // integer, for example when it has spaces.
        return Integer.parseInt(context.getString(R.string.chat_context_max));
    }
}
