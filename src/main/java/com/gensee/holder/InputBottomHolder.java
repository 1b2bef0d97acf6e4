/*
 * Subclasses supply the expression panel and the keyboard reactions through the abstract hooks,
 * while this base builds the shared views, routes taps and sends to the listener of the current
 * index, and keeps the tab state in fields that applyState turns into view states. That state is
 * the index, the chat mode, the Q&A switch, the two "only me" choices and whether a private
 * conversation is open. Chat and Q&A callbacks pass through runOnUi, so their changes run on the
 * main looper. A global-layout listener on the window root watches the soft keyboard; onResume
 * adds it and onStop removes it.
 */
package com.gensee.holder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.gensee.callback.IChatCallBack;
import com.gensee.chat.gif.SpanResource;
import com.gensee.core.RTLive;
import com.gensee.glive.live.BaseLiveActivity;
import com.gensee.holder.chat.impl.ChatImpl;
import com.gensee.holder.qa.impl.QaImpl;
import com.gensee.rtlib.ChatResource;
import com.gensee.webcast.R;

/**
 * The input bar under the chat and Q&A lists. What a send does depends on the selected index:
 * 0 public chat, 1 private chat, 2 a question; 3 and 4 are tabs without input, where the bar is
 * hidden. The bar also shows whether the host has closed chat or Q&A, and short tips.
 */
public abstract class InputBottomHolder extends BaseHolder implements ChatImpl.OnChatMsgBottomListener,
        QaImpl.OnQaMsgBottomListener {

    /**
     * Indices above INDEX_QA have no input; setCurSelectIndex hides the bar for them.
     */
    public static final int INDEX_PUBLIC_CHAT = 0;
    public static final int INDEX_PRIVATE_CHAT = 1;
    public static final int INDEX_QA = 2;

    /**
     * Milliseconds a tip stays before hideTipRunnable hides it.
     */
    private static final int TIP_SHOW_TIME = 3000;

    /**
     * mi is the plain text and rich the text with expression keys, as send builds them.
     */
    public interface OnPublicChatBottomListener {
        void sendPublicMsg(String mi, String rich);

        void querySelfMsg(boolean bSelected);
    }

    public interface OnPrivateChatBottomListener {
        void sendPrivateMsg(String mi, String rich);
    }

    /**
     * Questions get only the plain text.
     */
    public interface OnQaBottomListener {
        void sendQaMsg(String content);

        void querySelfMsg(boolean bSelected);
    }

    /** The expression button; selected while the expression panel is chosen. */
    protected TextView ivAvatar;
    /** 0: the soft keyboard is hidden, 1: it is shown. */
    protected int keyBoradStatus = 0;

    private View lyMsgTip;
    private TextView tvMsgTip;
    private TextView ivSelf;
    private View lyChat;
    private EditText edtContent;
    private TextView tvDisableTip;
    private View ivReward;
    private TextView tvSend;

    private OnPublicChatBottomListener onPublicChatBottomListener;
    private OnPrivateChatBottomListener onPrivateChatBottomListener;
    private OnQaBottomListener onQaBottomListener;

    /**
     * The constructor's applyState shows this starting state.
     */
    private int curSelectIndex = INDEX_PUBLIC_CHAT;
    /**
     * Until onChatMode reports otherwise, everyone may chat.
     */
    private int chatMode = IChatCallBack.CHAT_MODE_ALLOW_ALL;
    private boolean bQaEnable = true;
    /**
     * The "only me" choice is kept per list, chat and Q&A, so switching tabs restores each one.
     */
    private boolean bChatSelfSelected;
    private boolean bQaSelfSelected;
    /** A private conversation is open; the chat tab returns to it. */
    private boolean bPrivateOpen;

    /**
     * Non-null while registered; the null check in registerKeyBoardListener prevents a second
     * registration.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyBoardListener;

    /**
     * The single tip-hiding runnable; showTip removes it before posting again, so a new tip gets
     * its full time.
     */
    private Runnable hideTipRunnable = new Runnable() {
        @Override
        public void run() {
            lyMsgTip.setVisibility(View.GONE);
        }
    };

    public InputBottomHolder(View rootView, Object value) {
        super(rootView, value);
        // Field values are in place only now, after initComp has run.
        applyState();
    }

    public void setOnPublicChatBottomListener(OnPublicChatBottomListener listener) {
        this.onPublicChatBottomListener = listener;
    }

    public void setOnPrivateChatBottomListener(OnPrivateChatBottomListener listener) {
        this.onPrivateChatBottomListener = listener;
    }

    public void setOnQaBottomListener(OnQaBottomListener listener) {
        this.onQaBottomListener = listener;
    }

    @Override
    protected void initData(Object value) {
    }

    @Override
    protected void initComp(Object value) {
        lyMsgTip = findViewById(R.id.msg_bottom_ly);
        tvMsgTip = (TextView) findViewById(R.id.msg_bottom_tv);
        ivSelf = (TextView) findViewById(R.id.chat_bottom_self_iv);
        // ivSelf, ivAvatar, ivReward and tvSend all route to onClick, and every view looked up
        // here is used later without null checks, so the layout must contain them.
        ivSelf.setOnClickListener(this);
        lyChat = findViewById(R.id.chat_ly);
        edtContent = (EditText) findViewById(R.id.chat_content_edt);
        // The chat resources are set up before the length limit is read from them.
        ChatResource.initChatResource(getContext().getApplicationContext());
        edtContent.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(ChatResource.getChatContextMax(getContext()))});
        tvDisableTip = (TextView) findViewById(R.id.chat_tip_tv);
        ivAvatar = (TextView) findViewById(R.id.chat_avatar_iv);
        ivAvatar.setOnClickListener(this);
        ivReward = findViewById(R.id.chat_reward_iv);
        ivReward.setOnClickListener(this);
        tvSend = (TextView) findViewById(R.id.chat_send_tv);
        tvSend.setOnClickListener(this);
        // This hook runs inside the super constructor, so subclass fields set in their
        // declarations are not assigned yet.
        initAvatar(rootView);
        // Registering here watches the keyboard from creation, not only after the first onResume.
        registerKeyBoardListener();
    }

    /** Builds the expression panel. */
    protected abstract void initAvatar(View view);

    /** The expression button was tapped. */
    protected abstract void selectAvatar();

    protected abstract void emotionPanel(boolean bVisible);

    /** The soft keyboard appeared or went away. */
    protected abstract void keyBoardShow(boolean bVisible);

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.chat_send_tv) {
            send();
        } else if (id == R.id.chat_bottom_self_iv) {
            // The toggle applies to the list of the current tab: Q&A at index 2, chat otherwise,
            // including private chat where the button is hidden.
            boolean selected = !ivSelf.isSelected();
            ivSelf.setSelected(selected);
            if (curSelectIndex == INDEX_QA) {
                bQaSelfSelected = selected;
                if (onQaBottomListener != null) {
                    onQaBottomListener.querySelfMsg(selected);
                }
            } else {
                bChatSelfSelected = selected;
                if (onPublicChatBottomListener != null) {
                    onPublicChatBottomListener.querySelfMsg(selected);
                }
            }
        } else if (id == R.id.chat_reward_iv) {
            // The reward action lives in the activity; under another activity the tap does
            // nothing.
            Activity activity = getActivity();
            if (activity instanceof BaseLiveActivity) {
                ((BaseLiveActivity) activity).onRewardBtnOnclick();
            }
        }
    }

    private void send() {
        // Content is trimmed, so a blank message is dropped and the field keeps its text.
        String content = edtContent.getText().toString().trim();
        if (content.length() == 0) {
            return;
        }
        // The rich text keeps the expression keys for the picture; the plain text has words.
        String plain = SpanResource.toPlainText(content);
        // Indices above INDEX_QA return here before the field is cleared.
        switch (curSelectIndex) {
            case INDEX_PUBLIC_CHAT:
                if (onPublicChatBottomListener != null) {
                    onPublicChatBottomListener.sendPublicMsg(plain, content);
                }
                break;
            case INDEX_PRIVATE_CHAT:
                if (onPrivateChatBottomListener != null) {
                    onPrivateChatBottomListener.sendPrivateMsg(plain, content);
                }
                break;
            case INDEX_QA:
                if (onQaBottomListener != null) {
                    onQaBottomListener.sendQaMsg(plain);
                }
                break;
            default:
                return;
        }
        // The field is cleared and the keyboard and panel closed even when no listener is set.
        edtContent.setText("");
        hide();
    }

    /** Puts an expression key at the cursor. */
    protected void insertValue(String value) {
        if (!edtContent.isEnabled()) {
            return;
        }
        Editable editable = edtContent.getText();
        // A negative selection, meaning no cursor, is taken as position 0.
        int start = Math.max(edtContent.getSelectionStart(), 0);
        int end = Math.max(edtContent.getSelectionEnd(), 0);
        int max = ChatResource.getChatContextMax(getContext());
        // The length after replacing the selection must stay within the chat maximum: with max
        // 100, text 98, 2 chars selected and a 4-char key, 98 - 2 + 4 = 100 is allowed; one char
        // more and the whole key is refused.
        if (editable.length() - (end - start) + value.length() > max) {
            return;
        }
        // Start and end may come in either order when the selection was made backwards.
        editable.replace(Math.min(start, end), Math.max(start, end), value);
    }

    protected void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(edtContent.getWindowToken(), 0);
        }
    }

    /** Closes the keyboard and the expression panel; the bar itself stays. */
    public void hide() {
        hideKeyBoard();
        emotionPanel(false);
    }

    public void setCurSelectIndex(int index) {
        curSelectIndex = index;
        // Choosing the private tab marks a private conversation open until showChatEdt clears it.
        if (index == INDEX_PRIVATE_CHAT) {
            bPrivateOpen = true;
        }
        // For indices 3 and 4 the keyboard and panel close before the bar hides, and applyState is
        // skipped.
        if (index > INDEX_QA) {
            hide();
            show(false);
            return;
        }
        show(true);
        applyState();
    }

    @Override
    public void onChatMode(final int mode) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                chatMode = mode;
                applyState();
            }
        });
    }

    @Override
    public void onQaEnable(final boolean enable) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                bQaEnable = enable;
                applyState();
            }
        });
    }

    /** Someone answered the user's question. */
    @Override
    public void onQaReplaySelf(final String qaOwnerName) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                showTip(String.format(getString(R.string.qa_reply_self), qaOwnerName));
            }
        });
    }

    /** The "only me" list is empty. */
    public void onlyMeMsg(String msg) {
        showTip(msg);
    }

    /** A private conversation was closed: back to the public input. */
    public void showChatEdt() {
        bPrivateOpen = false;
        applyState();
    }

    /** Chat tab shown again: back to the open private conversation, if any, and its "only me". */
    public void onHistoryPrivateMsg() {
        // Without an open private conversation the index stays as it was.
        if (bPrivateOpen) {
            curSelectIndex = INDEX_PRIVATE_CHAT;
        }
        applyState();
    }

    /** Q&A tab shown again: its own "only me" choice comes back. */
    public void onHistoryQaMsg() {
        applyState();
    }

    /** The reward button shows where rewards are on, for a user who is not the host. */
    public void setChatRewardBtnVisibility() {
        applyState();
    }

    public void onResume() {
        registerKeyBoardListener();
    }

    public void onStop() {
        hide();
        unregisterKeyBoardListener();
    }

    private boolean isChatAllowed() {
        // The host may always type, whatever the chat mode.
        if (RTLive.getIns().isHost()) {
            return true;
        }
        // Private input needs ALLOW_ALL or ALLOW_PRIVATE; public input needs ALLOW_ALL or
        // ALLOW_PUBLIC.
        if (curSelectIndex == INDEX_PRIVATE_CHAT) {
            return chatMode == IChatCallBack.CHAT_MODE_ALLOW_ALL || chatMode == IChatCallBack.CHAT_MODE_ALLOW_PRIVATE;
        }
        return chatMode == IChatCallBack.CHAT_MODE_ALLOW_ALL || chatMode == IChatCallBack.CHAT_MODE_ALLOW_PUBLIC;
    }

    /** Shows the bar as the selected index, the chat mode and the Q&A switch say. */
    private void applyState() {
        boolean enable;
        int disableTip;
        int hint;
        // The Q&A tab hides the expression button; chat shows it and hides "only me" in private
        // chat.
        if (curSelectIndex == INDEX_QA) {
            enable = bQaEnable;
            disableTip = R.string.qa_disable_tip;
            hint = R.string.qa_input_hint;
            ivSelf.setVisibility(View.VISIBLE);
            ivSelf.setSelected(bQaSelfSelected);
            ivAvatar.setVisibility(View.GONE);
        } else {
            enable = isChatAllowed();
            disableTip = R.string.chat_disable_tip;
            boolean bPrivate = curSelectIndex == INDEX_PRIVATE_CHAT;
            hint = bPrivate ? R.string.chat_private_input_hint : R.string.chat_input_hint;
            ivSelf.setVisibility(bPrivate ? View.GONE : View.VISIBLE);
            ivSelf.setSelected(bChatSelfSelected);
            ivAvatar.setVisibility(View.VISIBLE);
        }
        edtContent.setHint(hint);
        edtContent.setEnabled(enable);
        ivAvatar.setEnabled(enable);
        tvSend.setEnabled(enable);
        // While disabled, the input row gives way to the disable tip.
        lyChat.setVisibility(enable ? View.VISIBLE : View.GONE);
        tvDisableTip.setVisibility(enable ? View.GONE : View.VISIBLE);
        tvDisableTip.setText(disableTip);
        // A disabled bar or the Q&A tab also closes the expression panel and unselects its button.
        if (!enable || curSelectIndex == INDEX_QA) {
            ivAvatar.setSelected(false);
            emotionPanel(false);
        }
        // Reward visibility is recomputed on every applyState, so it also follows tab changes.
        boolean reward = curSelectIndex == INDEX_PUBLIC_CHAT && RTLive.getIns().isDashangAlipayEnable()
                && !RTLive.getIns().isHost();
        ivReward.setVisibility(reward ? View.VISIBLE : View.GONE);
    }

    private void showTip(String tip) {
        tvMsgTip.setText(tip);
        lyMsgTip.setVisibility(View.VISIBLE);
        removeCallbacks(hideTipRunnable);
        postDelayed(hideTipRunnable, TIP_SHOW_TIME);
    }

    private void runOnUi(Runnable runnable) {
        // On the main looper the change runs at once; from any other thread it is posted there.
        if (Looper.myLooper() == getLooper()) {
            runnable.run();
        } else {
            post(runnable);
        }
    }

    /**
     * The keyboard is taken as shown when the window's visible part is a quarter shorter than
     * the screen.
     */
    private void registerKeyBoardListener() {
        if (keyBoardListener != null) {
            return;
        }
        final View decor = rootView.getRootView();
        keyBoardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                decor.getWindowVisibleDisplayFrame(rect);
                int height = decor.getHeight();
                // For a decor height of 2000 and a visible bottom of 1400, 600 > 500 counts as
                // shown; a bottom of 1600 leaves 400, hidden. A zero height before layout counts
                // as hidden.
                int status = height > 0 && height - rect.bottom > height / 4 ? 1 : 0;
                // The hook fires only when the status changes, not on every layout pass.
                if (status != keyBoradStatus) {
                    keyBoradStatus = status;
                    keyBoardShow(status == 1);
                }
            }
        };
        decor.getViewTreeObserver().addOnGlobalLayoutListener(keyBoardListener);
    }

    private void unregisterKeyBoardListener() {
        if (keyBoardListener != null) {
            rootView.getRootView().getViewTreeObserver().removeOnGlobalLayoutListener(keyBoardListener);
            // Clearing the field lets the next onResume register again.
            keyBoardListener = null;
        }
    }
}
