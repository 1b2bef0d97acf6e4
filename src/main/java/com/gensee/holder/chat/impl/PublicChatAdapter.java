/*
 * Adapts a list of chat messages to rows inflated from public_chat_item. createView inflates a
 * row, and createViewHolder wraps it in a holder that looks up its child views once in initView.
 * initValue then fills those views for one position from getItem. Every row shows the sender, the
 * rich content and a clock time. The message's concrete type (system, public or private) picks the
 * title text, icon and text colors, and public and private messages also consult the live
 * session's user list and its own user.
 */
package com.gensee.holder.chat.impl;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gensee.adapter.AbstractAdapter;
import com.gensee.adapter.AbstractViewHolder;
import com.gensee.core.RTLive;
import com.gensee.entity.chat.AbsChatMessage;
import com.gensee.entity.chat.PrivateMessage;
import com.gensee.entity.chat.PublicMessage;
import com.gensee.entity.chat.SysMessage;
import com.gensee.routine.UserInfo;
import com.gensee.util.GenseeUtils;
import com.gensee.utils.GenseeLog;
import com.gensee.view.MyTextViewEx;
import com.gensee.webcast.R;

public class PublicChatAdapter extends AbstractAdapter {

    @Override
    protected View createView(Context context) {
        // Inflated with a null parent, so the root's layout params from the XML are not applied
        // against any parent.
        return LayoutInflater.from(context).inflate(R.layout.public_chat_item, null);
    }

    @Override
    protected AbstractViewHolder createViewHolder(View convertView) {
        return new PublicChatViewHolder(convertView);
    }

    private class PublicChatViewHolder extends AbstractViewHolder {
        private ImageView ivTitle;
        private TextView tvTitle;
        private TextView tvTime;
        private MyTextViewEx tvContent;
        private ImageView ivBottomLine;

        public PublicChatViewHolder(View convertView) {
            super(convertView);
        }

        @Override
        public void initView(View v) {
            ivTitle = (ImageView) v.findViewById(R.id.item_tip_iv);
            tvTitle = (TextView) v.findViewById(R.id.title_tv);
            tvTime = (TextView) v.findViewById(R.id.time_tv);
            tvContent = (MyTextViewEx) v.findViewById(R.id.content_tv);
            ivBottomLine = (ImageView) v.findViewById(R.id.bottom_line_iv);
        }

        @Override
        public void initValue(int positon) {
            // The item is cast to AbsChatMessage, so every item the adapter holds must be a chat
            // message.
            AbsChatMessage chatMsg = (AbsChatMessage) PublicChatAdapter.this.getItem(positon);
            // Default title. Each type branch below overwrites it, so it remains only for messages
            // of none of the three handled types, or for a private message when no own user is
            // known.
            tvTitle.setText(chatMsg.getSendUserName());
            tvContent.setRichText(chatMsg.getRich());
            // Hides the divider under the last row only; with 5 items that is the row at position
            // 4.
            ivBottomLine.setVisibility(positon == PublicChatAdapter.this.getCount() - 1 ? View.GONE : View.VISIBLE);

            // hours shifted to UTC+8
            long c = chatMsg.getTime() / 1000;
            // Treats getTime() as milliseconds since the epoch and works in whole seconds. The
            // offset is added to the UTC hour, and h % 24 wraps it when formatted. E.g. 57,600,000
            // ms gives c = 57600, hour 16 + 8 = 24, shown as 00:00:00; 3,723,000 ms gives hour 9,
            // minute 2, second 3, shown as 09:02:03.
            long h = c / 3600 % 24 + 8;
            // Minutes and seconds come from the remainder within the hour, so the hour offset
            // never touches them.
            long m = c % 3600 / 60;
            long s = c % 3600 % 60;
            // Each field is zero-padded to two digits, giving HH:mm:ss.
            tvTime.setText(new StringBuilder(String.format("%02d", h % 24)).append(":")
                    .append(String.format("%02d", m)).append(":").append(String.format("%02d", s))
                    .toString());

            // System messages get a fixed title, icon and title color, plus their own content
            // color, instead of the sender's name.
            if (chatMsg instanceof SysMessage) {
                tvTitle.setText(R.string.chat_sys);
                tvTitle.setTextColor(tvTitle.getContext().getResources()
                        .getColor(R.color.public_chat_item_default_tip));
                ivTitle.setBackgroundResource(R.drawable.chat_sys_iv);
                tvContent.setTextColor(tvContent.getContext().getResources()
                        .getColor(R.color.public_chat_item_sys_content));
            } else if (chatMsg instanceof PublicMessage) {
                // The public name is passed through filterNickName. The sender is then looked up
                // by id in the live session so that host and own messages can be marked.
                tvTitle.setText(GenseeUtils.filterNickName(chatMsg.getSendUserName()));
                UserInfo userInfo = RTLive.getIns().getUserById(chatMsg.getSendUserId());
                UserInfo self = RTLive.getIns().getSelf();
                tvContent.setTextColor(tvContent.getContext().getResources()
                        .getColor(R.color.public_chat_item_default_content));
                // A sender not found in the user list falls back to the default icon and default
                // tip color.
                if (userInfo != null) {
                    boolean bMaster = userInfo.IsHost();
                    // An own message needs both a known own user and a matching id.
                    boolean bSelf = (null != self && self.getId() == userInfo.getId());
                    // A host who is also the own user gets the host icon but the chat_me title in
                    // the default tip color.
                    if (bMaster && bSelf) {
                        ivTitle.setBackgroundResource(R.drawable.chat_host_iv);
                        tvTitle.setText(tvTitle.getContext().getResources().getString(R.string.chat_me));
                        tvTitle.setTextColor(tvTitle.getContext().getResources()
                                .getColor(R.color.public_chat_item_default_tip));
                    } else if (bMaster) {
                        ivTitle.setBackgroundResource(R.drawable.chat_host_iv);
                        tvTitle.setTextColor(tvTitle.getContext().getResources()
                                .getColor(R.color.public_chat_item_host_tip));
                    } else if (bSelf) {
                        tvTitle.setText(tvTitle.getContext().getResources().getString(R.string.chat_me));
                        ivTitle.setBackgroundResource(R.drawable.chat_default_iv);
                        tvTitle.setTextColor(tvTitle.getContext().getResources()
                                .getColor(R.color.public_chat_item_default_tip));
                    } else {
                        // Other attendees get the default icon but the same title color as a host.
                        ivTitle.setBackgroundResource(R.drawable.chat_default_iv);
                        tvTitle.setTextColor(tvTitle.getContext().getResources()
                                .getColor(R.color.public_chat_item_host_tip));
                    }
                } else {
                    ivTitle.setBackgroundResource(R.drawable.chat_default_iv);
                    tvTitle.setTextColor(tvTitle.getContext().getResources()
                            .getColor(R.color.public_chat_item_default_tip));
                }
            } else if (chatMsg instanceof PrivateMessage) {
                // Private messages use the default icon and default content color. The title
                // states who sent to whom.
                UserInfo self = RTLive.getIns().getSelf();
                ivTitle.setBackgroundResource(R.drawable.chat_default_iv);
                tvContent.setTextColor(tvContent.getContext().getResources()
                        .getColor(R.color.public_chat_item_default_content));
                // Without an own user, the title stays at the sender name set above and the
                // message is only logged.
                if (null != self) {
                    String privateTitle;
                    UserInfo userInfo = RTLive.getIns().getUserById(chatMsg.getSendUserId());
                    // If the sender is the own user, the title reads chat_me, chat_to, receiver
                    // name, chat_say; otherwise it reads sender name, chat_to, chat_me, chat_say.
                    // Every part is followed by a space, so the string ends with one.
                    if (userInfo != null && userInfo.getId() == self.getId()) {
                        privateTitle = tvTitle.getContext().getResources()
                                .getString(R.string.chat_me) + " ";
                        privateTitle += tvTitle.getContext().getResources()
                                .getString(R.string.chat_to) + " ";
                        privateTitle += GenseeUtils.filterNickName(((PrivateMessage) chatMsg).getReceiveName())
                                + " ";
                        privateTitle += tvTitle.getContext().getResources()
                                .getString(R.string.chat_say) + " ";
                    } else {
                        privateTitle = GenseeUtils.filterNickName(((PrivateMessage) chatMsg).getSendUserName()) + " ";
                        privateTitle += tvTitle.getContext().getResources()
                                .getString(R.string.chat_to) + " ";
                        privateTitle +=
                                tvTitle.getContext().getResources().getString(R.string.chat_me)
                                        + " ";
                        privateTitle +=
                                tvTitle.getContext().getResources().getString(R.string.chat_say)
                                        + " ";
                    }

                    // The composed title is wrapped in u tags and parsed as HTML so that it
                    // appears underlined.
                    tvTitle.setText(Html.fromHtml("<u>" + privateTitle + "</u>"));
                    tvTitle.setTextColor(tvTitle.getContext().getResources()
                            .getColor(R.color.public_chat_item_to_tip));
                } else {
                    GenseeLog.d("publicchatadapter", "privatemsg error = " + chatMsg);
                }
            }
        }
    }
}
