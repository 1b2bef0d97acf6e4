/*
 * Runs the tip panel and fans room tips out to other holders. initComp links the preset amount
 * buttons and the typed amount field so that only one of them holds a value, and registers this
 * holder as the SDK's tip callback. pay checks the amount, builds a Reward for the user on the
 * rostrum and asks the hongbao event to order it, with the pay button disabled until onGotoPay
 * answers. onGotoPay runs the host callback on a pool thread and posts the result back.
 * onTipNotify and the two query callbacks pass results to the chat, banner and board holders,
 * which are set through the setters and may be null.
 */
package com.gensee.holder.reward;

import android.app.Activity;
import android.content.res.Configuration;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gensee.app.GLiveApplication;
import com.gensee.callback.ITipInfoCallBack;
import com.gensee.core.RTLive;
import com.gensee.entity.PayInfo;
import com.gensee.entity.Reward;
import com.gensee.entity.RewardResult;
import com.gensee.glivesdk.InnerCallback;
import com.gensee.holder.BaseHolder;
import com.gensee.holder.chat.impl.ChatImpl;
import com.gensee.holder.topfloat.LiveTopFloatHolder;
import com.gensee.hongbao.TipInfo;
import com.gensee.room.RTRoom;
import com.gensee.routine.UserInfo;
import com.gensee.util.GenseeToast;
import com.gensee.util.GenseeUtils;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.ThreadPool;
import com.gensee.webcast.R;

/**
 * Tipping: the viewer picks or types an amount, the room's reward service makes an order and the host
 * app's payment SDK pays it. Tips of everyone in the room come back here and go to the chat, the
 * tip banner and the tip board.
 */
public class RewardHolder extends BaseHolder implements ITipInfoCallBack {
    private static final String TAG = "RewardHolder";
    /**
     * Parallel to AMOUNTS: the radio button at index i stands for AMOUNTS[i], so both arrays must
     * keep the same length and order.
     */
    private static final int[] AMOUNT_IDS = {R.id.reward_amount_1, R.id.reward_amount_2, R.id.reward_amount_5,
            R.id.reward_amount_10, R.id.reward_amount_20, R.id.reward_amount_50};
    /**
     * Preset amounts in the unit getAmount returns, so a typed 10 gives 1000, the same as the
     * preset at index 3.
     */
    private static final int[] AMOUNTS = {100, 200, 500, 1000, 2000, 5000};

    private ChatImpl chatImpl;
    private TipBoardHolder tipBoardHolder;
    private TipEffectHolder tipEffectHolder;
    private LiveTopFloatHolder liveTopFloatHolder;

    private View lyPanel;
    private RadioGroup rgAmount;
    private EditText etAmount;
    private EditText etComment;
    private TextView btnPay;

    public RewardHolder(View rootView, Object chatImpl) {
        super(rootView, chatImpl);
    }

    @Override
    protected void initComp(Object value) {
        // The value handed to initComp must be a ChatImpl or this cast throws; null passes and
        // leaves chatImpl null, which onTipNotify checks.
        chatImpl = (ChatImpl) value;
        lyPanel = findViewById(R.id.reward_panel_ly);
        rgAmount = (RadioGroup) findViewById(R.id.reward_amount_rg);
        etAmount = (EditText) findViewById(R.id.reward_amount_et);
        etComment = (EditText) findViewById(R.id.reward_comment_et);
        btnPay = (TextView) findViewById(R.id.reward_pay_btn);
        // The pay button, the close icon and the blank area all land in onClick, which tells them
        // apart by id.
        btnPay.setOnClickListener(this);
        findViewById(R.id.reward_close_iv).setOnClickListener(this);
        findViewById(R.id.reward_blank_area).setOnClickListener(this);
        // A typed amount replaces the chosen one.
        etAmount.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                // Clearing fires the checked-change listener with -1, which leaves the typed text
                // alone.
                rgAmount.clearCheck();
            }
        });
        etAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty text, as set by the radio listener's setText(""), must not clear the
                // check, or picking a preset would undo itself.
                if (s.length() > 0) {
                    rgAmount.clearCheck();
                }
            }
        });
        rgAmount.setOnCheckedChangeListener((group, checkedId) -> {
            // clearCheck reports -1, so only a real selection empties the typed field.
            if (checkedId != -1) {
                etAmount.setText("");
            }
        });
        // The panel stays hidden until show(true), but tips reach this callback even while it is
        // closed.
        rootView.setVisibility(View.GONE);
        RTLive.getIns().getRtSdk().setTipInfoCallback(this);
    }

    @Override
    protected void initData(Object value) {

    }

    public void setTipBoardHolder(TipBoardHolder tipBoardHolder) {
        this.tipBoardHolder = tipBoardHolder;
    }

    public void setTipEffectHolder(TipEffectHolder tipEffectHolder) {
        this.tipEffectHolder = tipEffectHolder;
    }

    public void setLiveTopFloatHolder(LiveTopFloatHolder liveTopFloatHolder) {
        this.liveTopFloatHolder = liveTopFloatHolder;
    }

    /**
     * Every opening starts from the smallest amount and no comment.
     */
    public void init() {
        // Checking the first preset already empties etAmount through the checked-change listener.
        // Re-enabling pay lets a new order start even if the last one left the button off.
        rgAmount.check(AMOUNT_IDS[0]);
        etAmount.setText("");
        etComment.setText("");
        btnPay.setEnabled(true);
    }

    @Override
    public void show(boolean isShow) {
        if (isShow) {
            // Bit 1 of the top float's UI mode marks full screen, and then the panel is laid out
            // as landscape whatever the device reports: mode 3 gives landscape, while mode 4 uses
            // the configuration.
            boolean isFullScreen = liveTopFloatHolder != null && (liveTopFloatHolder.getUIMode() & 1) == 1;
            layoutByOrientation(isFullScreen ? Configuration.ORIENTATION_LANDSCAPE
                    : getContext().getResources().getConfiguration().orientation);
        } else {
            // Closing hides any keyboard that the amount or comment field opened.
            GenseeUtils.hideSoftInputmethod(getActivity());
        }
        super.show(isShow);
    }

    /**
     * In landscape the panel stands at the right side, in portrait it rises from the bottom.
     */
    public void layoutByOrientation(int orientation) {
        // The panel must sit in a FrameLayout, or this cast throws.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) lyPanel.getLayoutParams();
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.width = getContext().getResources().getDimensionPixelSize(R.dimen.reward_panel_land_width);
            params.height = FrameLayout.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.RIGHT;
        } else {
            params.width = FrameLayout.LayoutParams.MATCH_PARENT;
            params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.BOTTOM;
        }
        // Setting the changed params object again makes the view lay itself out with the new
        // values.
        lyPanel.setLayoutParams(params);
    }

    /**
     * The amount in fen: the chosen one, or the typed yuan amount; 0 when neither is valid.
     */
    private int getAmount() {
        // A checked preset wins over any text. With none checked the id is -1, which matches no
        // entry and falls through to the text.
        int checkedId = rgAmount.getCheckedRadioButtonId();
        for (int i = 0; i < AMOUNT_IDS.length; i++) {
            if (AMOUNT_IDS[i] == checkedId) {
                return AMOUNTS[i];
            }
        }
        try {
            // Empty or non-numeric text throws and gives 0. Typed yuan are scaled and rounded:
            // 12.3 gives 1230, and 0.004 gives 0, which pay rejects.
            double yuan = Double.parseDouble(etAmount.getText().toString().trim());
            return (int) Math.round(yuan * 100);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void pay() {
        // This is checked first, so a room without this payment never validates the amount or
        // disables the button.
        if (!RTLive.getIns().isDashangAlipayEnable()) {
            GenseeToast.showToast(getContext(), getString(R.string.reward_pay_unsupported));
            return;
        }
        int amount = getAmount();
        // Zero covers both no choice and text that could not be parsed; a negative typed amount is
        // rejected as well.
        if (amount <= 0) {
            GenseeToast.showToast(getContext(), getString(R.string.reward_amount_invalid));
            return;
        }
        // The tip goes to the teacher on the rostrum, or to the room when nobody is on it.
        UserInfo receiver = RTLive.getIns().getUserById(RTLive.getIns().getRostrumId());
        // With nobody on the rostrum the receiver id is 0 and the name empty; the trimmed comment
        // may be empty.
        Reward reward = new Reward(amount, etComment.getText().toString().trim(),
                receiver == null ? 0 : receiver.getId(), receiver == null ? "" : receiver.getName());
        // The order comes back through onGotoPay; until then the button stays off.
        btnPay.setEnabled(false);
        // A false return means the request did not go out, so the button is re-enabled at once
        // instead of waiting for onGotoPay.
        if (!RTRoom.getIns().getHongbaoEvent().reward(reward)) {
            btnPay.setEnabled(true);
            GenseeToast.showToast(getContext(), getString(R.string.reward_order_fail));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.reward_pay_btn) {
            pay();
        } else if (id == R.id.reward_close_iv || id == R.id.reward_blank_area) {
            // Closing through show(false) also hides the soft keyboard.
            show(false);
        }
    }

    /**
     * A null order means the service could not make one. The payment SDK blocks, so it runs off
     * the main thread; the room is told of a paid tip by the server's tip notify, not here.
     */
    @Override
    public void onGotoPay(final PayInfo payInfo) {
        // The callback and activity are read before the hand-off; all UI changes below are posted
        // back to the view.
        final InnerCallback innerCallback = GLiveApplication.getInnerCallback();
        final Activity activity = getActivity();
        // If any of the three is missing the order ends here: the button is re-enabled and the
        // failure shown, and the payment callback is never called.
        if (payInfo == null || innerCallback == null || activity == null) {
            post(() -> {
                btnPay.setEnabled(true);
                GenseeToast.showToast(getContext(), getString(R.string.reward_order_fail));
            });
            return;
        }
        ThreadPool.getInstance().execute(() -> {
            // Blocks this pool thread until the host callback reports whether the payment went
            // through.
            boolean isPaid = innerCallback.onGotoPay(activity, payInfo);
            GenseeLog.i(TAG, "onGotoPay order = " + payInfo.getOrderId() + " paid = " + isPaid);
            post(() -> {
                // The button is re-enabled on both outcomes so the user can try again; only
                // success closes the panel.
                btnPay.setEnabled(true);
                if (isPaid) {
                    GenseeToast.showToast(getContext(), getString(R.string.reward_pay_ok));
                    show(false);
                } else {
                    GenseeToast.showToast(getContext(), getString(R.string.reward_pay_not_done));
                }
            });
        });
    }

    @Override
    public void onTipQueryTotalAmount(int code, int total) {
        // The result code is ignored; the total reaches the board only when one is set.
        if (tipBoardHolder != null) {
            tipBoardHolder.onTipQueryTotalAmount(total);
        }
    }

    @Override
    public void onTipQueryTopList(int code, TipInfo[] tipInfos) {
        if (tipBoardHolder != null) {
            tipBoardHolder.onTipQueryTopList(tipInfos);
        }
    }

    @Override
    public void onTipNotify(RewardResult rewardResult, int total) {
        // A null result is dropped before anything is shown.
        if (rewardResult == null) {
            return;
        }
        // One string feeds both the chat line and the banner; the amount is cast to int before it
        // is formatted.
        String text = getString(R.string.reward_tip_msg, GenseeUtils.filterNickName(rewardResult.getName()),
                GenseeUtils.getRMBText((int) rewardResult.getAmount()));
        if (chatImpl != null) {
            chatImpl.addTipMessage(text, rewardResult.getUserId());
        }
        if (tipEffectHolder != null) {
            tipEffectHolder.showTipEffect(text);
        }
        if (tipBoardHolder != null) {
            // The notify carries the new room total, so the board's total updates without another
            // query.
            tipBoardHolder.onTipQueryTotalAmount(total);
        }
    }
}
