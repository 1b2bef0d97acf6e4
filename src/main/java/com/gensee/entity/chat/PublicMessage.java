package com.gensee.entity.chat;

/**
 * A line to everyone in the room.
 */
public class PublicMessage extends AbsChatMessage {
}
