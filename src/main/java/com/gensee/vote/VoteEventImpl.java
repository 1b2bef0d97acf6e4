/*
 * Relays vote and card events from the room to one registered IVoteCallBack, handing each delivery
 * to postPool. After a successful join confirm, it opens a 3000 ms window. During that window,
 * add, publish, publish-result and deadline events are kept in cacheVoteList, with one entry per
 * vote id, instead of being delivered. When the window closes, a Timer task replays each cached
 * group once as the single callback that fits its final flags. Delete, submit, post-URL and all
 * card events bypass the cache.
 */
package com.gensee.vote;

import com.gensee.callback.IVoteCallBack;
import com.gensee.card.Card;
import com.gensee.room.AbsModule;
import com.gensee.routine.IRTEvent;
import com.gensee.user.UserManager;
import com.gensee.utils.RTLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class VoteEventImpl extends AbsModule implements IRTEvent.IVoteEvent {
    private static final String TAG = VoteEventImpl.class.getSimpleName();
    /**
     * Length of the cache window opened by a successful join confirm, in milliseconds, passed as
     * the delay to Timer.schedule.
     */
    private static final int TIMELONG = 3000; //单位为毫秒
    private IVoteCallBack voteCallBack;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Holds the latest VoteGroup per id while the window is open. It is replaced by a new empty
     * list on each successful confirm and is read and written only while holding this object's
     * monitor.
     */
    private List<VoteGroup> cacheVoteList;
    /**
     * True while the cache window is open. The add, publish, publish-result and deadline handlers
     * read it to choose between caching and immediate delivery, and the timer task clears it when
     * the window closes.
     */
    private AtomicBoolean bFirst = new AtomicBoolean(false);

    @Override
    protected String onGetLogTag() {
        return TAG;
    }

    public void setVoteCallBack(IVoteCallBack voteCallBack) {
        this.voteCallBack = voteCallBack;
    }

    @Override
    public void OnVoteJoinConfirm(final boolean bRet) {
        RTLog.i(TAG, "OnVoteJoinConfirm bRet " + bRet);
        postPool(new Runnable() {
            @Override
            public void run() {
                voteConfirm(bRet);
            }
        });
    }

    /**
     * The callback always hears the confirm result first, and only a true result opens a cache
     * window. A false result leaves any window and cache untouched.
     */
    private void voteConfirm(boolean bRet) {
        if (voteCallBack != null) {
            voteCallBack.onVoteJoinConfirm(bRet);
        }

        if (bRet) {
            bFirst.set(true);
            cacheVoteList = new ArrayList<VoteGroup>();
            // Stops an earlier window's timer, so its pending flush cannot run after this confirm
            // replaced the list it would replay.
            cancelTimer();
            // Kept in a local so the task cancels the timer it was scheduled on, even if a later
            // confirm has already replaced the timer field.
            final Timer voteTimer = new Timer();
            timer = voteTimer;
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    RTLog.i(TAG, "onVote cache  finish");
                    // Cleared before taking the lock, so events that arrive during the replay go
                    // straight to the callback rather than into the list being replayed.
                    bFirst.set(false);
                    synchronized (VoteEventImpl.this) {

                        for (int i = 0; i < cacheVoteList.size(); i++) {
                            VoteGroup voteMsg = cacheVoteList.get(i);

                            // A published result takes precedence over a deadline. For example, a
                            // cached group with both m_bPublishResult and m_bDeadline true yields
                            // only onVotePublishResult, and only for a host or panelist. Any other
                            // user gets no callback for a closed vote.
                            if (voteMsg.isM_bPublishResult() || voteMsg.isM_bDeadline()) {
                                boolean bCreator = UserManager.getIns().isHost() || UserManager.getIns().isPanlist();
                                if (bCreator) {
                                    if (voteMsg.isM_bPublishResult()) {
                                        if (voteCallBack != null) {
                                            voteCallBack.onVotePublishResult(voteMsg);
                                        }
                                    } else {
                                        if (voteCallBack != null) {
                                            voteCallBack.onVoteDeadline(voteMsg);
                                        }
                                    }

                                }
                            } else {
                                // A still-open vote replays as publish if it was published,
                                // otherwise as add. A vote that was added and then published
                                // inside the window therefore arrives once, as publish.
                                if (voteMsg.isM_bPublish()) {
                                    if (voteCallBack != null) {
                                        voteCallBack.onVotePublish(voteMsg);
                                    }
                                } else {
                                    if (voteCallBack != null) {
                                        voteCallBack.onVoteAdd(voteMsg);
                                    }
                                }

                            }

                        }

                    }
                    // The timer runs this one task only, so cancelling here ends its background
                    // thread once the replay finishes.
                    voteTimer.cancel();
                }
            };
            timer.schedule(timerTask, TIMELONG);
        }

    }


    @Override
    public void OnVoteAdd(final VoteGroup pGroup, long optUser) {
        RTLog.i(TAG, "OnVoteAdd optUser " + optUser);
        postPool(new Runnable() {
            @Override
            public void run() {
                // All four cacheable handlers use this same rule: deliver now when no window is
                // open, otherwise keep the group until the flush.
                if (!bFirst.get()) {
                    if (voteCallBack != null) {
                        voteCallBack.onVoteAdd(pGroup);
                    }
                } else {
                    cacheVote(pGroup);
                }

            }
        });
    }

    @Override
    public void OnVoteDel(final VoteGroup pGroup, long optUser) {
        RTLog.i(TAG, "OnVoteDel optUser " + optUser);
        postPool(new Runnable() {
            @Override
            public void run() {
                if (voteCallBack != null) {
                    voteCallBack.onVoteDel(pGroup);
                }
            }
        });
    }

    @Override
    public void OnVotePublish(final VoteGroup pGroup, long optUser) {
        RTLog.i(TAG, "OnVotePublish optUser " + optUser);
        postPool(new Runnable() {
            @Override
            public void run() {

                if (!bFirst.get()) {
                    if (voteCallBack != null) {
                        voteCallBack.onVotePublish(pGroup);
                    }
                } else {
                    cacheVote(pGroup);
                }

            }
        });
    }

    @Override
    public void OnVotePublishResult(final VoteGroup pGroup, long optUser) {
        RTLog.i(TAG, "OnVotePublishResult optUser " + optUser);
        postPool(new Runnable() {
            @Override
            public void run() {
                if (!bFirst.get()) {
                    if (voteCallBack != null) {
                        voteCallBack.onVotePublishResult(pGroup);
                    }
                } else {
                    cacheVote(pGroup);
                }

            }
        });
    }

    @Override
    public void OnVoteSubmit(final VoteGroup pGroup, long optUser) {
        RTLog.i(TAG, "OnVoteSubmit optUser " + optUser);
        // The callback is checked when the event arrives rather than inside the posted task. If no
        // callback is set at that moment, the event is dropped.
        if (voteCallBack != null) {
            postPool(new Runnable() {
                @Override
                public void run() {
                    voteCallBack.onVoteSubmit(pGroup);
                }
            });

        }
    }

    @Override
    public void OnVoteDeadline(final VoteGroup pGroup, long optUser) {
        RTLog.i(TAG, "OnVoteDeadline optUser " + optUser);
        postPool(new Runnable() {
            @Override
            public void run() {
                if (!bFirst.get()) {
                    if (voteCallBack != null) {
                        voteCallBack.onVoteDeadline(pGroup);
                    }
                } else {
                    cacheVote(pGroup);
                }

            }
        });
    }

    @Override
    public void OnVotePostUrl(final String strURL, final long optUser) {
        RTLog.i(TAG, "OnVotePostUrl optUser " + optUser);
        if (voteCallBack != null) {
            postPool(new Runnable() {
                @Override
                public void run() {
                    voteCallBack.onVotePostUrl(strURL, optUser);
                }
            });
        }
    }

    /**
     * Does nothing when no timer is set. Clearing the field makes a repeated call a no-op, and
     * bFirst is not changed here.
     */
    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * The list update is done before this call returns. An existing entry with the same id is
     * replaced in place and keeps its position. A new id is appended.
     */
    private void cacheVote(VoteGroup voteMsg) {
        RTLog.i(TAG, "cacheVote enter");
        // Uses the same monitor as the replay loop, so the flush never walks the list while an
        // entry is being replaced or appended.
        synchronized (this) {

            boolean bTrue = false;
            for (int i = 0; i < cacheVoteList.size(); i++) {

                VoteGroup tempVoteMsg = cacheVoteList.get(i);
                // Matching is by getM_strId with equals. For example, with a cache of [A, B], a
                // newer A' gives [A', B], while a new C gives [A', B, C], so only the newest state
                // of each vote is replayed.
                if (tempVoteMsg.getM_strId().equals(voteMsg.getM_strId())) {
                    bTrue = true;
                    cacheVoteList.set(i, voteMsg);
                    break;
                }
            }

            if (!bTrue) {
                cacheVoteList.add(voteMsg);
            }
        }

    }


    // 卡片被广播
    @Override
    public void onCardPublish(final Card card) {
        RTLog.i(TAG, "onCardPublish card " + card);
        if (voteCallBack != null) {
            postPool(new Runnable() {
                @Override
                public void run() {
                    voteCallBack.onCardPublish(card);

                }
            });
        }
    }

    // 卡片结果被广播
    @Override
    public void onCardResultPublish(final int type, final int totalSubmitted, final int[] itemSubmits, final int[] itemOptions) {
        postPool(new Runnable() {
            @Override
            public void run() {
                // Builds a space-separated id string for the log only. For example, itemSubmits
                // {3, 5} logs nSize 2 and ids " 3 5". The arrays are passed to the callback
                // unchanged.
                int nSize = itemSubmits.length;
                String ids = "";
                for (int id : itemSubmits) {
                    ids += (" " + id);
                }
                RTLog.i(TAG, "onCardResultPublish nSize " + nSize + " ids = " + ids);
                if (voteCallBack != null) {
                    voteCallBack.onCardResultPublish(type, totalSubmitted, itemSubmits, itemOptions);
                }
            }
        });

    }

    // 卡片被提交
    @Override
    public void onCardSubmit(final long userId, final int[] itemids) {
        postPool(new Runnable() {
            @Override
            public void run() {
                // Same logging as the result handler, where an empty itemids logs nSize 0 and an
                // empty id string. The callback is checked inside the posted task here.
                int nSize = itemids.length;
                String ids = "";
                for (int id : itemids) {
                    ids += (" " + id);
                }
                RTLog.i(TAG, "onCardSubmit nSize " + nSize + " ids = " + ids);
                if (voteCallBack != null) {
                    voteCallBack.onCardSubmit(userId, itemids);
                }
            }
        });

    }

    // 卡片结束
    @Override
    public void onCardEnd() {
        RTLog.i(TAG, "onCardEnd ");
        // Like onCardPublish, delivery is skipped entirely when no callback is set at the time the
        // event arrives.
        if (voteCallBack != null) {
            postPool(new Runnable() {
                @Override
                public void run() {
                    voteCallBack.onCardEnd();
                }
            });
        }

    }


}
