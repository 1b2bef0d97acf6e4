package com.gensee.entity.chat;

/**
 * A notice shown in the chat list: a room broadcast, a red envelope grab or a reward.
 */
public class SysMessage extends AbsChatMessage {
}
