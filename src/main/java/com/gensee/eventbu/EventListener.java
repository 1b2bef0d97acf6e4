package com.gensee.eventbu;

import com.gensee.understands.UnderStandEvent;
import com.gensee.vote.Vote;

/**
 * Pushes from the event service: a vote published, answered or closed, and an understanding
 * question.
 */
public interface EventListener {
    void onVotePublish(Vote vote);

    void onUnderstands(UnderStandEvent understands);
}
