/*
 * Bridges a Java room API to a native real-time library. Each wrapper that takes an OnTaskRet or
 * AbsTaskRet captures its arguments in an IGSTask and hands it to addTask, inherited from GSWork.
 * The native call runs only when that task's doTask is invoked, and its outcome reaches the caller
 * through the callback, not through the wrapper's return value. The static initializer loads the
 * native libraries before any native method can bind. A static handle, cRoutine, is set by the
 * creation task, cleared by the release task, and read by join, leave and routineRelease before
 * they queue anything. A heartbeat callback that forwards to native code is installed once the
 * creation task is accepted.
 */
package com.gensee.routine;

import com.gensee.common.GenseeConfig;
import com.gensee.heartbeat.GSHeartBeat;
import com.gensee.heartbeat.GSWork;
import com.gensee.pdu.AbsAnno;
import com.gensee.pdu.PduDoc;
import com.gensee.taskret.AbsTaskRet;
import com.gensee.taskret.IGSTask;
import com.gensee.taskret.OnTaskRet;
import com.gensee.utils.GenseeLog;
import com.gensee.videoparam.VideoParam;
import com.gensee.vote.VoteGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * native方法封装
 * 私有native是间接方法,是对公开方法封装一次
 */
public class Routine extends GSWork implements IRoutine {
	/**
	 * Log tag for the GenseeLog.d traces in the lifecycle tasks. The GenseeLog.w calls here pass
	 * only a message that starts with the class name, so they do not use it.
	 */
	protected static final String TAG = "Routine";
    /**
     * Native handle returned by createRTRoutine; zero means no native routine exists. Because it
     * is static, every Routine instance reads and overwrites the same handle. Tasks write it,
     * while join, leave and routineRelease read it on the caller's thread before queuing.
     */
    private static long cRoutine = 0;
    private List<IGSTask> tasks;

    static {
        // The boolean result is discarded. A failed load only prints a stack trace, and class
        // initialisation still completes, so the failure shows up later when a native method is
        // called.
        loadLibrarys();
    }

    public Routine() {
        tasks = new ArrayList<IGSTask>();
    }

    /**
     * Creates the native routine inside a task, then starts the heartbeat. The method returns
     * false only when addTask refuses the task. Once addTask accepts it, the heartbeat starts at
     * once on the calling thread, which can be before the task has run and before cRoutine is
     * non-zero. Whether native creation succeeded reaches the caller only through taskRet, as
     * cRoutine != 0.
     */
    @Override
    public boolean createRTRoutine(final String logFileName, final OnTaskRet taskRet) {
        boolean ret = addTask(new IGSTask() {
            @Override
            public int doTask() {
                // setSwfdocOff is issued in the same task and ahead of the creation call whenever
                // GenseeConfig.isDocDataPng is set, so it always precedes createRTRoutine.
                if (GenseeConfig.isDocDataPng)
                    setSwfdocOff();

                GenseeLog.d(TAG, "createRTRoutine start");
                // The returned handle overwrites whatever handle the static field held. A zero
                // result makes later join and leave calls take their no-handle path.
                cRoutine = createRTRoutine(logFileName);
                GenseeLog.d(TAG, "createRTRoutine routine = " + cRoutine);
                if (null != taskRet) {
                    // The tag "createRTRoutine" and the second argument 0 are fixed. Only the
                    // success flag varies with the native result.
                    taskRet.onTaskRet(cRoutine != 0, 0, "createRTRoutine");
                }
                // This task returns 3, the routineRelease task returns 4, and the other tasks
                // return 0. Whatever consumes doTask's result therefore sees distinct values for
                // the two lifecycle tasks.
                return 3;
            }
        });

        // A refused task leaves the heartbeat unstarted and the handle untouched.
        if (!ret)
            return false;

        ret = true;

        // Runs only on the accepted path, right after queuing, without waiting for the native
        // routine to exist.
        startHeartBeat();
        return ret;
    }

    /**
     * Installs a callback on GSHeartBeat that forwards each beat to this instance's native
     * heartBeat, then starts GSHeartBeat with a null argument. The callback is set before the
     * start call, so a beat delivered right after starting already has a target.
     */
    private void startHeartBeat() {
        GSHeartBeat.setCastHBeat(new GSHeartBeat.HeartBeat() {
            @Override
            public void heartBeat() {
                // The Routine.this qualifier is required because the anonymous HeartBeat class
                // declares its own heartBeat(). An unqualified call would invoke that method and
                // recurse without end.
                Routine.this.heartBeat();
            }
        });
        GSHeartBeat.startHeartBeat(null);
    }


    /**
     * Releases the native routine. With no handle, nothing is queued: taskRet fires immediately on
     * the calling thread with success, and the method returns true. With a handle, the method
     * returns addTask's verdict, and the release and callback happen inside the task.
     */
    @Override
    public boolean routineRelease(final OnTaskRet taskRet) {
        boolean ret = false;
        if (cRoutine == 0) {
            // Logged as a warning, yet treated as success, so repeated releases are harmless from
            // the caller's view.
            GenseeLog.w("Routine routineRelease cRoutine is 0");
            ret = true;
            if (null != taskRet) {
                taskRet.onTaskRet(ret, 0, "routineRelease");
            }
        } else {
            ret = addTask(new IGSTask() {
                @Override
                public int doTask() {
                    // Checked again inside the task because the handle can change between queuing
                    // and running. For example, when two releases are queued while a handle
                    // exists, the second task finds zero and only logs.
                    if (cRoutine != 0) {
                        GenseeLog.d(TAG, "routineRelease release...");
                        routineRelease();
                        GenseeLog.d(TAG, "routineRelease end...");
                    } else {
                        GenseeLog.w("Routine routineRelease cRoutine is 0");
                    }
                    // Cleared whether or not the native release ran, so later join and leave calls
                    // report failure without queuing.
                    cRoutine = 0;
                    if (null != taskRet) {
                        // Always reports success, even when the handle was already zero by the
                        // time the task ran.
                        taskRet.onTaskRet(true, 0, "routineRelease");
                    }
                    return 4;
                }
            });
        }
        return ret;
    }

    /**
     * Hands the launch code to the native init inside a task. Unlike join, no handle check is made
     * before queuing, so the native call happens even when cRoutine is zero. The return value only
     * says whether addTask took the task.
     */
    @Override
    public boolean init(final String launchCode, final OnTaskRet taskRet) {

        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                // Resolves by arity to the private native init(String), not to this wrapper. The
                // two share a name, so the wrappers and natives must keep different parameter
                // lists, or this call would recurse into the wrapper.
                boolean ret = Routine.this.init(launchCode);

                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "init");
                }
                // The result of the native init goes only to taskRet; the task itself always
                // returns 0.
                return 0;
            }
        });
    }

    /**
     * Same pattern as init, but passes the ini string to the native initWithParam and reports
     * under the tag "initWithParam". A null string is forwarded as null.
     */
    @Override
    public boolean initWithParam(final String ini, final OnTaskRet taskRet) {

        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.initWithParam(ini);

                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "initWithParam");
                }
                return 0;
            }
        });
    }

    /**
     * 加入直播
     */
    @Override
    public boolean join(final OnTaskRet taskRet) {
        // With no handle, taskRet receives false, yet the method still returns true. The return
        // value alone therefore does not show whether a join was attempted, and callers must rely
        // on the callback.
        boolean ret = false;
        if (cRoutine == 0) {
            GenseeLog.w("Routine join cRoutine is 0");
            ret = true;
            if (null != taskRet) {
                taskRet.onTaskRet(false, 0, "join");
            }
        } else {
            // With a handle present, the method returns addTask's verdict, and the native join
            // result arrives later through taskRet.
            ret = addTask(new IGSTask() {
                @Override
                public int doTask() {
                    boolean ret = false;
                    // Rechecked because the handle may have been cleared between queuing and
                    // running. In that case taskRet gets false and native join is never called.
                    if (cRoutine != 0) {
                        GenseeLog.d(TAG, "join join...");
                        ret = Routine.this.join();
                    } else {
                        GenseeLog.w("Routine join routine  is 0");
                    }

                    if (null != taskRet) {
                        taskRet.onTaskRet(ret, 0, "join");
                    }

                    return 0;
                }
            });
        }
        return ret;
    }

    /**
     * 离开直播
     *
     * @param isClose
     */
    @Override
    public boolean leave(final boolean isClose, final OnTaskRet taskRet) {
        // Mirrors join on a missing handle: taskRet receives false while the method returns true,
        // and nothing is queued.
        boolean ret = false;
        if (cRoutine == 0) {
            GenseeLog.w("Routine leave cRoutine is 0");
            ret = true;

            if (null != taskRet) {
                taskRet.onTaskRet(false, 0, "leave");
            }

        } else {
            ret = addTask(new IGSTask() {
                @Override
                public int doTask() {
                    // Unlike join, the task does not recheck the handle, so native leave runs even
                    // if a release cleared the handle after this task was queued.
                    GenseeLog.d(TAG, "leave leave...");
                    // isClose is forwarded unchanged; its effect is decided entirely in native
                    // code.
                    boolean ret = Routine.this.leave(isClose);

                    if (null != taskRet) {
                        taskRet.onTaskRet(ret, 0, "leave");
                    }

                    return 0;
                }
            });
        }
        return ret;
    }

    /**
     * Queues native roomLock with the lock flag. Like every wrapper from here on, it performs no
     * handle check, so a call made before createRTRoutine still reaches native code when the task
     * runs.
     */
    @Override
    public boolean roomLock(final boolean lock, final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.roomLock(lock);

                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "roomLock");
                }

                return 0;
            }
        });
    }

    /**
     * The byte is forwarded unchanged to native roomPublish, whose parameter is named status. No
     * range check is made, so negative byte values pass through as well.
     */
    @Override
    public boolean roomPublish(final byte state, final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.roomPublish(state);

                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "roomPublish");
                }

                return 0;
            }
        });
    }

    /**
     * Same shape as roomPublish, aimed at the record native, with the state byte passed untouched.
     */
    @Override
    public boolean roomRecord(final byte state, final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.roomRecord(state);

                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "roomRecord");
                }

                return 0;
            }
        });
    }

    /**
     * Forwards a key and a long value in one native call. The key is not checked for null or
     * emptiness before queuing.
     */
    @Override
    public boolean roomSetData(final String key, final long value,
                               final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.roomSetData(key, value);

                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "roomSetData");
                }
                return 0;
            }
        });
    }

    /**
     * Each per-user audio and video wrapper takes a long user id and passes it unchanged. An
     * unknown id is left to the native side to reject through a false result.
     */
    @Override
    public boolean roomOpenUserAudio(final long userId, final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.roomOpenUserAudio(userId);

                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "roomOpenUserAudio");
                }

                return 0;
            }
        });
    }

    /**
     * Counterpart of roomOpenUserAudio. Opening and closing are separate tasks, so their native
     * calls run in whatever order the tasks are run, not necessarily the order in which the
     * wrappers were called.
     */
    @Override
    public boolean roomCloseUserAudio(final long userId,
                                      final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.roomCloseUserAudio(userId);

                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "roomCloseUserAudio");
                }

                return 0;
            }
        });
    }

    /**
     * Video counterpart of roomOpenUserAudio, reporting under the tag "roomOpenUserVideo".
     */
    @Override
    public boolean roomOpenUserVideo(final long userId, final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.roomOpenUserVideo(userId);
                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "roomOpenUserVideo");
                }
                return 0;
            }
        });
    }

    /**
     * Closes the given user's video through its own task, independent of any pending open task for
     * the same user.
     */
    @Override
    public boolean roomCloseUserVideo(final long userId,
                                      final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.roomCloseUserVideo(userId);

                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "roomCloseUserVideo");
                }
                return 0;
            }
        });
    }

    /**
     * Takes no argument besides the callback; the native boolean is the only information returned.
     */
    @Override
    public boolean audioCloseMic(final OnTaskRet taskRet) {

        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.audioCloseMic();

                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "audioCloseMic");
                }

                return 0;
            }
        });
    }

    /**
     * Mic open and close are independent tasks, and no state is kept here to stop the same request
     * from being queued twice.
     */
    @Override
    public boolean audioOpenMic(final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.audioOpenMic();

                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "audioOpenMic");
                }
                return 0;
            }
        });
    }

    /**
     * Speaker close; the result flag comes straight from native code.
     */
    @Override
    public boolean audioCloseSpeaker(final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.audioCloseSpeaker();

                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "audioCloseSpeaker");
                }
                return 0;
            }
        });
    }

    /**
     * Speaker open, with the same callback pattern under the tag "audioOpenSpeaker".
     */
    @Override
    public boolean audioOpenSpeaker(final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.audioOpenSpeaker();

                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "audioOpenSpeaker");
                }
                return 0;
            }
        });
    }

    /**
     * The top flag and the user id go to one native call, so setting and clearing use the same
     * path.
     */
    @Override
    public boolean roomSetUserTopmost(final long userId, final boolean top,
                                      final OnTaskRet taskRet) {
        return addTask(new IGSTask() {

            @Override
            public int doTask() {
                boolean ret = Routine.this.roomSetUserTopmost(userId, top);

                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "roomSetUserTopmost");
                }
                return 0;
            }
        });
    }

    /**
     * isForbidIp travels with the user id to the same native eject call; there is no separate call
     * for the IP part.
     */
    @Override
    public boolean roomEjectUser(final long userId, final boolean isForbidIp,
                                 final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.roomEjectUser(userId, isForbidIp);

                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "roomEjectUser");
                }
                return 0;
            }
        });
    }

    /**
     * Single-user request keyed by the long id, with the outcome reported under the tag
     * "roomUpgradeUserClient".
     */
    @Override
    public boolean roomUpgradeUserClient(final long userId,
                                         final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.roomUpgradeUserClient(userId);

                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "roomUpgradeUserClient");
                }
                return 0;
            }
        });
    }

    /**
     * cancel is forwarded as the second argument. The spelling of the name stays as is because the
     * matching native is bound by its exact method name.
     */
    @Override
    public boolean roomInvateUserAudio(final long userId, final boolean cancel,
                                       final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.roomInvateUserAudio(userId, cancel);

                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "roomInvateUserAudio");
                }
                return 0;
            }
        });
    }

    /**
     * The data string reaches native roomHandup unchanged and is not parsed here.
     */
    @Override
    public boolean roomHandup(final String data, final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.roomHandup(data);

                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "roomHandup");
                }
                return 0;
            }
        });
    }

    /**
     * allUser selects between one user and everyone in the native call; no user id is passed.
     */
    @Override
    public boolean roomHanddown(final boolean allUser, final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.roomHanddown(allUser);

                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "roomHanddown");
                }
                return 0;
            }
        });
    }

    /**
     * The duration int is passed with no unit conversion or bounds check.
     */
    @Override
    public boolean roomRollcall(final int duration, final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.roomRollcall(duration);

                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "roomRollcall");
                }
                return 0;
            }
        });
    }

    /**
     * Takes no arguments; the only result is the native boolean in the callback.
     */
    @Override
    public boolean roomRollcallAck(final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.roomRollcallAck();

                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "roomRollcallAck");
                }
                return 0;
            }
        });
    }

    /**
     * Same no-argument shape as roomRollcallAck, reporting under its own tag.
     */
    @Override
    public boolean roomSaveRollcallResult(final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.roomSaveRollcallResult();

                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "roomSaveRollcallResult");
                }
                return 0;
            }
        });
    }

    /**
     * Sends the user id and the new name together; the name is not trimmed or validated.
     */
    @Override
    public boolean roomRename(final long userId, final String newName,
                              final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.roomRename(userId, newName);

                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "roomRename");
                }
                return 0;
            }
        });
    }

    /**
     * No arguments; the direct natives roomGetToken and roomDetectToken, declared below, bypass
     * the task path entirely.
     */
    @Override
    public boolean roomReleaseToken(final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.roomReleaseToken();

                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "roomReleaseToken");
                }
                return 0;
            }
        });
    }

    /**
     * Host and presenter grants share this shape: one user id and a boolean result.
     */
    @Override
    public boolean roomGrantHost(final long userId, final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.roomGrantHost(userId);

                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "roomGrantHost");
                }
                return 0;
            }
        });
    }

    /**
     * Presenter grant keyed by user id, reported under the tag "roomGrantPresentor".
     */
    @Override
    public boolean roomGrantPresentor(final long userId,
                                      final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.roomGrantPresentor(userId);
                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "roomGrantPresentor");
                }
                return 0;
            }
        });
    }

    /**
     * The callback tag here is "RoomSetWebLayout" with a capital R, unlike the method name. A
     * listener that matches on tags must use that exact spelling.
     */
    @Override
    public boolean roomSetWebLayout(final int webLayout,
                                    final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.roomSetWebLayout(webLayout);

                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "RoomSetWebLayout");
                }
                return 0;
            }
        });
    }

    /**
     * The tag is again capitalised, "RoomSetFakeUserBaseQuantity". The int is forwarded with no
     * range check.
     */
    @Override
    public boolean roomSetFakeUserBaseQuantity(final int dwQuantity,
                                               final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.roomSetFakeUserBaseQuantity(dwQuantity);

                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "RoomSetFakeUserBaseQuantity");
                }
                return 0;
            }
        });
    }

    /**
     * The only OnTaskRet wrapper whose callback carries a value. The native int goes in the second
     * argument, and the success flag is fixed at true, so the flag says nothing about the native
     * outcome.
     */
    @Override
    public boolean roomGetFakeUserBaseQuantity(final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                int nValue = Routine.this.roomGetFakeUserBaseQuantity();

                if (null != taskRet) {
                    taskRet.onTaskRet(true, nValue, "RoomGetFakeUserBaseQuantity");
                }
                return 0;
            }
        });
    }

    /**
     * bPush is passed unchanged to the native push call for the user count.
     */
    @Override
    public boolean roomPushUserQuantity2Web(final boolean bPush,
                                            final OnTaskRet taskRet) {
        return addTask(new IGSTask() {

            @Override
            public int doTask() {
                boolean ret = Routine.this.roomPushUserQuantity2Web(bPush);

                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "roomPushUserQuantity2Web");
                }
                return 0;
            }
        });
    }

    /**
     * Same flag pattern as roomPushUserQuantity2Web, this time for the user list.
     */
    @Override
    public boolean roomPushUserList2Web(final boolean bPush,
                                        final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.roomPushUserList2Web(bPush);

                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "roomPushUserList2Web");
                }
                return 0;
            }
        });
    }

    /**
     * msg and bBuffer go to the native call as its data and buffer arguments, in that order.
     */
    @Override
    public boolean roomNotifyBroadcastMsg(final String msg,
                                          final boolean bBuffer, final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.roomNotifyBroadcastMsg(msg, bBuffer);

                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "roomNotifyBroadcastMsg");
                }
                return 0;
            }
        });
    }

    /**
     * Uses AbsTaskRet instead of OnTaskRet, so the PduDoc returned by native docOpen can be handed
     * back as an object. There is no separate success flag, and the document is passed on without
     * any check.
     */
    @Override
    public boolean docOpen(final String fileName, final int type,
                           final AbsTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                // Unqualified here, yet it still resolves to the private two-argument native
                // because the wrapper has three parameters.
                PduDoc doc = docOpen(fileName, type);

                if (null != taskRet) {
                    taskRet.onTaskRet(doc, "docOpen");
                }
                return 0;
            }
        });
    }

    /**
     * Takes only a file name; the native boolean is the whole result.
     */
    @Override
    public boolean docRemoteOpen(final String fileName, final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.docRemoteOpen(fileName);

                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "docRemoteOpen");
                }
                return 0;
            }
        });
    }

    /**
     * name and createOnce are forwarded to the native whiteboard call in that order.
     */
    @Override
    public boolean docNewWhiteboard(final String name,
                                    final boolean createOnce, final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.docNewWhiteboard(name, createOnce);

                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "docNewWhiteboard");
                }
                return 0;
            }
        });
    }

    /**
     * bDelOnServer is passed as the native delOnServer flag alongside the document id.
     */
    @Override
    public boolean docClose(final int docId, final boolean bDelOnServer,
                            final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.docClose(docId, bDelOnServer);

                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "docClose");
                }
                return 0;
            }
        });
    }

    /**
     * sync2other is forwarded with the document and page ids; the ids are not validated here.
     */
    @Override
    public boolean docGotoPage(final int docId, final int pageId,
                               final boolean sync2other, final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.docGotoPage(docId, pageId, sync2other);

                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "docGotoPage");
                }
                return 0;
            }
        });
    }

    /**
     * step becomes the native aniId argument. Apart from that, the shape is the same as
     * docGotoPage.
     */
    @Override
    public boolean docGotoAnimation(final int docId, final int pageId,
                                    final int step, final boolean sync2other, final OnTaskRet taskRet) {
        return addTask(new IGSTask() {

            @Override
            public int doTask() {
                boolean ret = Routine.this.docGotoAnimation(docId, pageId, step, sync2other);

                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "docGotoAnimation");
                }

                return 0;
            }
        });
    }

    /**
     * The document id is the only input; the outcome is reported under the tag "docSaveToServer".
     */
    @Override
    public boolean docSaveToServer(final int docId, final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.docSaveToServer(docId);

                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "docSaveToServer");
                }
                return 0;
            }
        });
    }

    /**
     * pAnno is captured by reference, not copied, so changes the caller makes to it before the
     * task runs are what native code receives.
     */
    @Override
    public boolean docAddAnnotation(final int docId, final int pageId,
                                    final AbsAnno pAnno, final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.docAddAnnotation(docId, pageId, pAnno);
                // Writes the result and the annotation's string form to System.out, separately
                // from GenseeLog and from the callback.
                System.out.println("docAddAnnotation ret = " + ret + "," + pAnno);
                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "docAddAnnotation");
                }
                return 0;
            }
        });
    }


    /**
     * Clears a whole page given its document and page ids, with no annotation object involved.
     */
    @Override
    public boolean docRemoveAllAnnotation(final int docId, final int pageId, final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.docRemoveAllAnnotation(docId, pageId);

                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "docRemoveAllAnnotation");
                }
                return 0;
            }
        });
    }

    /**
     * Takes the same annotation type as docAddAnnotation, and the object is likewise captured by
     * reference until the task runs.
     */
    @Override
    public boolean docRemoveAnnotation(final int docId, final int pageId,
                                       final AbsAnno pAnno, final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.docRemoveAnnotation(docId, pageId, pAnno);

                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "docRemoveAnnotation");
                }
                return 0;
            }
        });
    }

    /**
     * The three docTranslate wrappers share a fileHandle argument. Each is a separate task, and
     * nothing here enforces that begin, data and end reach native code in that order.
     */
    @Override
    public boolean docTranslateBegin(final int fileHandle, final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.docTranslateBegin(fileHandle);

                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "docTranslateBegin");
                }
                return 0;
            }
        });
    }

    /**
     * The byte array is captured by reference, not copied, so the caller must leave it unchanged
     * until the callback fires. This holds for every array argument queued in this class.
     */
    @Override
    public boolean docTranslataData(final int fileHandle, final int pageHandle,
                                    final int pageWidth, final int pageHeight, final int bitCount,
                                    final String titleText, final String fullText, final String aniCfg,
                                    final String pageComment, final byte[] data, final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                // All ten values reach the native call in declaration order. Swapping pageWidth
                // and pageHeight, for example, would go unnoticed here.
                boolean ret = Routine.this.docTranslataData(fileHandle, pageHandle,
                        pageWidth, pageHeight, bitCount, titleText, fullText,
                        aniCfg, pageComment, data);

                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "docTranslataData");
                }
                return 0;
            }
        });
    }

    /**
     * bSuccess is passed as the native status flag that closes the sequence for fileHandle.
     */
    @Override
    public boolean docTranslateEnd(final int fileHandle, final boolean bSuccess, final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.docTranslateEnd(fileHandle, bSuccess);

                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "docTranslateEnd");
                }
                return 0;
            }
        });
    }

    /**
     * text and richText reach native code as two separate strings, together with the recipient's
     * id. The spelling of the name matches the native binding.
     */
    @Override
    public boolean chatWithPersion(final String text, final String richText,
                                   final long userId, final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.chatWithPersion(text, richText, userId);

                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "chatWithPersion");
                }
                return 0;
            }
        });
    }

    /**
     * Same text and richText pair as the private chat, without a recipient id.
     */
    @Override
    public boolean chatWithPanelist(final String text, final String richText, final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.chatWithPanelist(text, richText);

                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "chatWithPanelist");
                }
                return 0;
            }
        });
    }

    /**
     * Public chat takes the same two strings; neither is checked for null before queuing.
     */
    @Override
    public boolean chatWithPublic(final String text, final String richText, final OnTaskRet taskRet) {

        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.chatWithPublic(text, richText);
                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "chatWithPublic");
                }

                return 0;
            }
        });
    }

    /**
     * The enable flag and the user id are forwarded as the native status and userId.
     */
    @Override
    public boolean chatEnable(final long userId, final boolean enable, final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.chatEnable(userId, enable);
                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "chatEnable");
                }
                return 0;
            }
        });
    }


    /**
     * The string id, dwTime and repeat are forwarded unchanged; no unit conversion is applied to
     * dwTime.
     */
    @Override
    public boolean lodStart(final String id, final int dwTime,
                            final int repeat, final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.lodStart(id, dwTime, repeat);
                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "lodStart");
                }
                return 0;
            }
        });
    }

    /**
     * Skips the item with the given id to dwTime, using the same id convention as lodStart.
     */
    @Override
    public boolean lodSkip(final String id, final int dwTime, final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.lodSkip(id, dwTime);
                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "lodSkip");
                }
                return 0;
            }
        });
    }

    /**
     * Stop and pause each take only the string id.
     */
    @Override
    public boolean lodStop(final String id, final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.lodStop(id);
                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "lodStop");
                }
                return 0;
            }
        });
    }

    /**
     * Pause request for the given id, reported under the tag "lodPause".
     */
    @Override
    public boolean lodPause(final String id, final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.lodPause(id);
                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "lodPause");
                }
                return 0;
            }
        });
    }

    /**
     * Adds an item from a name and a url. The url string is not parsed or checked here.
     */
    @Override
    public boolean lodAdd(final String name, final String url, final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.lodAdd(name, url);
                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "lodAdd");
                }
                return 0;
            }
        });
    }

    /**
     * Removal is keyed by the same string id used by start, skip, stop and pause.
     */
    @Override
    public boolean lodRemove(final String id, final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.lodRemove(id);
                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "lodRemove");
                }
                return 0;
            }
        });
    }

    /**
     * The VoteGroup is captured by reference, so edits made after this call but before the task
     * runs are what native code sees.
     */
    @Override
    public boolean voteAdd(final VoteGroup voteGroup, final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.voteAdd(voteGroup);
                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "voteAdd");
                }
                return 0;
            }
        });
    }

    /**
     * Deletion takes only the string id.
     */
    @Override
    public boolean voteDel(final String strID, final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.voteDel(strID);
                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "voteDel");
                }
                return 0;
            }
        });
    }


    /**
     * bForceAnswer is forwarded as the native forceAnswer flag.
     */
    @Override
    public boolean votePublish(final String strID, final boolean bForceAnswer, final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.votePublish(strID, bForceAnswer);
                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "votePublish");
                }
                return 0;
            }
        });
    }

    /**
     * Publishes results for the vote id; only a boolean comes back.
     */
    @Override
    public boolean votePublishResult(final String strID, final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.votePublishResult(strID);
                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "votePublishResult");
                }
                return 0;
            }
        });
    }


    /**
     * Submits a VoteGroup by reference, like voteAdd, through its own native method.
     */
    @Override
    public boolean voteSubmit(final VoteGroup voteGroup, final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.voteSubmit(voteGroup);
                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "voteSubmit");
                }
                return 0;
            }
        });
    }


    /**
     * Deadline request keyed by the vote id.
     */
    @Override
    public boolean voteDeadline(final String strID, final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.voteDeadline(strID);
                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "voteDeadline");
                }
                return 0;
            }
        });
    }

    /**
     * The URL string is forwarded as is.
     */
    @Override
    public boolean voteAddThirdUrl(final String strURL, final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.voteAddThirdUrl(strURL);
                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "voteAddThirdUrl");
                }
                return 0;
            }
        });
    }

    /**
     * itemIds and itemTexts are forwarded as separate arrays, and their lengths are not compared
     * here. cardPublish is also a public native, so callers can skip this task and call it
     * directly.
     */
    @Override
    public boolean cardPublish(final int type, final int[] itemIds,
                               final String[] itemTexts, final int timeout, final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                // Resolves to the four-argument public native, not this five-argument wrapper.
                boolean ret = Routine.this.cardPublish(type, itemIds, itemTexts,
                        timeout);
                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "cardPublish");
                }
                return 0;
            }
        });
    }

    /**
     * The int array is captured by reference until the task runs.
     */
    @Override
    public boolean cardPublishResult(final int[] rightItemIds, final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.cardPublishResult(rightItemIds);
                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "cardPublishResult");
                }
                return 0;
            }
        });
    }

    /**
     * Submits the chosen item ids as one array.
     */
    @Override
    public boolean cardSubmit(final int[] itemIds, final OnTaskRet taskRet) {

        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.cardSubmit(itemIds);
                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "cardSubmit");
                }
                return 0;
            }
        });
    }

    /**
     * Queued form of the public native cardEnd, which callers may also call directly.
     */
    @Override
    public boolean cardEnd(final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.cardEnd();
                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "cardEnd");
                }
                return 0;
            }
        });
    }

    /**
     * videoOpenCamera and videoCloseCamera are also public natives, so the task path is optional
     * for them.
     */
    @Override
    public boolean videoOpenCamera(final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.videoOpenCamera();
                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "videoOpenCamera");
                }
                return 0;
            }
        });
    }

    /**
     * Queued camera close, reported under the tag "videoCloseCamera".
     */
    @Override
    public boolean videoCloseCamera(final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.videoCloseCamera();
                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "videoCloseCamera");
                }
                return 0;
            }
        });
    }

    /**
     * Display and undisplay each take a long user id and run as independent tasks.
     */
    @Override
    public boolean videoDisplayVideo(final long userId, final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.videoDisplayVideo(userId);
                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "videoDisplayVideo");
                }
                return 0;
            }
        });
    }

    /**
     * Undisplay counterpart, with no state kept here about which users are displayed.
     */
    @Override
    public boolean videoUndisplayVideo(final long userId, final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.videoUndisplayVideo(userId);
                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "videoUndisplayVideo");
                }
                return 0;
            }
        });

    }

    /**
     * bActive is forwarded as the native active flag together with the user id.
     */
    @Override
    public boolean videoActive(final long userId, final boolean bActive, final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.videoActive(userId, bActive);
                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "videoActive");
                }
                return 0;
            }
        });

    }


    /**
     * bAutoSync is forwarded as the single argument of the native call.
     */
    @Override
    public boolean videoSetSyncDisplay(final boolean bAutoSync, final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.videoSetSyncDisplay(bAutoSync);
                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "videoSetSyncDisplay");
                }
                return 0;
            }
        });
    }

    /**
     * The width, height, frame rate and quantiser type are forwarded unchanged, with no range or
     * zero checks.
     */
    @Override
    public boolean videoSetParam(final long userId, final int nWidth,
                                 final int nHeight, final int nFPS, final int nQpType, final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.videoSetParam(userId, nWidth, nHeight, nFPS, nQpType);
                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "videoSetParam");
                }
                return 0;
            }
        });
    }

    /**
     * The callback carries only a boolean. The same VideoParam reference the caller passed is what
     * native code receives, so anything native code does with it is visible through the caller's
     * own reference.
     */
    @Override
    public boolean videoGetParam(final long userId, final VideoParam param, final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.videoGetParam(userId, param);
                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "videoGetParam");
                }
                return 0;
            }
        });
    }

    /**
     * The file id and destination path are passed together; the path is not checked here.
     */
    @Override
    public boolean ftDownloadFile(final int fileId, final String filePath, final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.ftDownloadFile(fileId, filePath);
                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "ftDownloadFile");
                }
                return 0;
            }
        });
    }

    /**
     * Upload takes only a path and gets no file id back through the callback; the second callback
     * argument is always 0.
     */
    @Override
    public boolean ftUploadFile(final String filePath, final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.ftUploadFile(filePath);
                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "ftUploadFile");
                }
                return 0;
            }
        });
    }


    /**
     * Cancel calls take the int file id.
     */
    @Override
    public boolean ftCancelDownload(final int fileId, final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.ftCancelDownload(fileId);
                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "ftCancelDownload");
                }
                return 0;
            }
        });
    }


    /**
     * Upload cancel, keyed by the same int file id type as download cancel.
     */
    @Override
    public boolean ftCancelUpload(final int fileId, final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.ftCancelUpload(fileId);
                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "ftCancelUpload");
                }
                return 0;
            }
        });
    }


    /**
     * 开启应用共享
     *
     * @param isDoubleStream
     */
    @Override
    public boolean asBegin(final boolean isDoubleStream, final OnTaskRet taskRet) {
        // isDoubleStream is forwarded unchanged; asEnd is the queued counterpart.
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.asBegin(isDoubleStream);
                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "asBegin");
                }
                return 0;
            }
        });
    }

    /**
     * No arguments; the native boolean is the only result.
     */
    @Override
    public boolean asEnd(final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.asEnd();
                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "asEnd");
                }
                return 0;
            }
        });
    }

    /**
     * Sets the current value from a string id. The matching getter roomIDCGetCurrent is a direct
     * native and is not queued.
     */
    @Override
    public boolean roomIDCSetCurrent(final String idcID, final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.roomIDCSetCurrent(idcID);
                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "roomIDCSetCurrent");
                }
                return 0;
            }
        });
    }


    /**
     * The question-and-answer wrappers below take string question ids or contents. Each runs its
     * native call in its own task and reports under a tag equal to the method name.
     */
    @Override
    public boolean qaAddQuestion(final String questContent, final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.qaAddQuestion(questContent);
                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "qaAddQuestion");
                }
                return 0;
            }
        });
    }

    /**
     * The first argument is the question id; the native parameter names it question.
     */
    @Override
    public boolean qaAddAnswer(final String questId, final String answerContent, final OnTaskRet taskRet) {

        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.qaAddAnswer(questId, answerContent);
                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "qaAddAnswer");
                }
                return 0;
            }
        });
    }

    /**
     * bPublish is forwarded as the native status flag.
     */
    @Override
    public boolean qaPublish(final String questId, final boolean bPublish, final OnTaskRet taskRet) {

        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.qaPublish(questId, bPublish);
                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "qaPublish");
                }
                return 0;
            }
        });
    }

    /**
     * Takes only the question id.
     */
    @Override
    public boolean qaPush2Panelist(final String questId, final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.qaPush2Panelist(questId);
                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "qaPush2Panelist");
                }
                return 0;
            }
        });
    }


    /**
     * Pairs a question id with the long id of the user it is assigned to.
     */
    @Override
    public boolean qaAssign2Panelist(final String questId, final long userId, final OnTaskRet taskRet) {

        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.qaAssign2Panelist(questId, userId);
                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "qaAssign2Panelist");
                }
                return 0;
            }
        });
    }


    /**
     * bReplyByVoice is forwarded as the native status flag.
     */
    @Override
    public boolean qaSetReplyByVoice(final String questId, final boolean bReplyByVoice, final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.qaSetReplyByVoice(questId, bReplyByVoice);
                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "qaSetReplyByVoice");
                }
                return 0;
            }
        });
    }

    /**
     * bNowReplying is forwarded as the native status flag.
     */
    @Override
    public boolean qaNowReplyingByVoice(final String questId, final boolean bNowReplying, final OnTaskRet taskRet) {

        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.qaNowReplyingByVoice(questId, bNowReplying);
                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "qaNowReplyingByVoice");
                }
                return 0;
            }
        });
    }

    /**
     * duration becomes the native length argument, with no unit conversion.
     */
    @Override
    public boolean qaNowReplyingByText(final String questId, final int duration, final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.qaNowReplyingByText(questId, duration);
                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "qaNowReplyingByText");
                }
                return 0;
            }
        });
    }

    /**
     * The three flags go to native code in the order autoPush, autoPublish and enable. Swapping
     * two of them would not be caught here.
     */
    @Override
    public boolean qaSetState(final boolean bAutoPushQuestion, final boolean bAutoPublishQuestion, final boolean bQAEnable, final OnTaskRet taskRet) {

        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.qaSetState(bAutoPushQuestion, bAutoPublishQuestion, bQAEnable);
                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "qaSetState");
                }
                return 0;
            }
        });
    }


    /**
     * Begin and cancel take no arguments.
     */
    @Override
    public boolean lotteryBegin(final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.lotteryBegin();
                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "lotteryBegin");
                }
                return 0;
            }
        });
    }

    /**
     * The user list is a single string, passed unparsed.
     */
    @Override
    public boolean lotteryEnd(final String sUserList, final OnTaskRet taskRet) {

        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.lotteryEnd(sUserList);
                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "lotteryEnd");
                }
                return 0;
            }
        });
    }

    /**
     * Cancel request with no arguments, reported under the tag "lotteryCancel".
     */
    @Override
    public boolean lotteryCancel(final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.lotteryCancel();
                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "lotteryCancel");
                }
                return 0;
            }
        });
    }

    /**
     * The grab and grab-list wrappers take a string id; the two list queries below take none.
     */
    @Override
    public boolean hongbaoGrabHongbao(final String hongbaoId, final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.hongbaoGrabHongbao(hongbaoId);
                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "hongbaoGrabHongbao");
                }
                return 0;
            }
        });
    }

    /**
     * No-argument query reported under the tag "hongbaoQueryHongbaoList".
     */
    @Override
    public boolean hongbaoQueryHongbaoList(final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.hongbaoQueryHongbaoList();
                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "hongbaoQueryHongbaoList");
                }
                return 0;
            }
        });
    }

    /**
     * The id string is forwarded unchanged.
     */
    @Override
    public boolean hongbaoQueryHongbaoGrabList(final String hongbaoId, final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.hongbaoQueryHongbaoGrabList(hongbaoId);
                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "hongbaoQueryHongbaoGrabList");
                }
                return 0;
            }
        });
    }

    /**
     * No-argument query whose only result is the native boolean.
     */
    @Override
    public boolean hongbaoQuerySelfGrabList(final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.hongbaoQuerySelfGrabList();
                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "hongbaoQuerySelfGrabList");
                }
                return 0;
            }
        });
    }

    /**
     * No-argument queries; the callback carries only whether the native call returned true.
     */
    @Override
    public boolean tipQueryTotalAmount(final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.tipQueryTotalAmount();
                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "tipQueryTotalAmount");
                }
                return 0;
            }
        });
    }

    /**
     * Same no-argument shape as tipQueryTotalAmount.
     */
    @Override
    public boolean tipQueryTopList(final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.tipQueryTopList();
                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "tipQueryTopList");
                }
                return 0;
            }
        });
    }

    /**
     * The type string and the user id go to the native call together.
     */
    @Override
    public boolean getPraiseInfo(final String type, final long userId, final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.getPraiseInfo(type, userId);
                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "getPraiseInfo");
                }
                return 0;
            }
        });
    }

    /**
     * The type string is paired with an int value.
     */
    @Override
    public boolean setPraiseInfo(final String type, final int value, final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.setPraiseInfo(type, value);
                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "setPraiseInfo");
                }
                return 0;
            }
        });
    }

    /**
     * The type string is paired with the receiver's long id.
     */
    @Override
    public boolean sendPraise(final String type, final long receiverId, final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.sendPraise(type, receiverId);
                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "sendPraise");
                }
                return 0;
            }
        });
    }

    /**
     * Only the type string is passed.
     */
    @Override
    public boolean getPraiseRecvList(final String type, final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.getPraiseRecvList(type);
                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "getPraiseRecvList");
                }
                return 0;
            }
        });
    }

    /**
     * Toggles the mode through one boolean.
     */
    @Override
    public boolean asPushModeEnable(final boolean enable, final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.asPushModeEnable(enable);
                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "asPushModeEnable");
                }
                return 0;
            }
        });
    }

    /**
     * The frame buffer is captured by reference along with fps, format, width and height. Reusing
     * the buffer for the next frame before this task runs would send the newer contents.
     */
    @Override
    public boolean asPushData(final byte[] data, final int fps, final int format, final int width, final int height, final OnTaskRet taskRet) {
        return addTask(new IGSTask() {
            @Override
            public int doTask() {
                boolean ret = Routine.this.asPushData(data, fps, format, width, height);
                if (null != taskRet) {
                    taskRet.onTaskRet(ret, 0, "asPushData");
                }
                return 0;
            }
        });
    }

    /**
     * Loads the twelve native libraries in a fixed sequence and reports whether all of them
     * loaded.
     */
    public static boolean loadLibrarys() {

        try {
            // Loading stops at the first failure, so libraries after a failing one are never
            // attempted.
            System.loadLibrary("stlport_shared");
            System.loadLibrary("x264");
            System.loadLibrary("speex");
            System.loadLibrary("AVCDecoder");
            System.loadLibrary("H264Android");
            System.loadLibrary("ucbase");
            System.loadLibrary("ucnet");
            System.loadLibrary("ucpdu");
            System.loadLibrary("ucpingpdu");
            System.loadLibrary("ucwcc");
            System.loadLibrary("RtRoutine");
            System.loadLibrary("android_routine");
            // Reached only when all twelve loads succeed.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        // Every caught failure falls through to false after its stack trace is printed.
        return false;
    }

    /**
     * The natives below are bound by JNI name and signature, so renaming one or changing its
     * parameter types breaks its binding. The wrappers above reach them through exactly these
     * parameter lists.
     */
    private native boolean initWithParam(String ini);

    private native boolean init(String launchCode);

    /**
     * Public natives are called directly on the caller's thread, with no task or callback in
     * between.
     */
    @Override
    public native boolean asForceKey();

    /**
     * Direct and void, so there is no success result to report.
     */
    @Override
    public native void qaHistoryOff(boolean trueOff);

    /**
     * Its result becomes cRoutine; zero is what the creation task treats as failure.
     */
    private native long createRTRoutine(String logFileName);

    /**
     * Called only from the release task, and only while cRoutine is non-zero.
     */
    private native void routineRelease();

    /**
     * Called only from the creation task, before createRTRoutine, when GenseeConfig.isDocDataPng
     * is set.
     */
    private native void setSwfdocOff();

    private native boolean join();

    private native boolean leave(boolean isClose);

    private native boolean roomLock(boolean lock);

    private native boolean roomPublish(byte status);

    private native boolean roomRecord(byte status);

    private native boolean roomSetData(String key, long value);

    private native boolean roomOpenUserAudio(long userId);

    private native boolean roomCloseUserAudio(long userId);

    private native boolean roomOpenUserVideo(long userId);

    private native boolean roomCloseUserVideo(long userId);

    private native boolean audioCloseMic();

    private native boolean audioOpenMic();

    private native boolean audioCloseSpeaker();

    private native boolean audioOpenSpeaker();

    private native boolean roomSetUserTopmost(long userId, boolean top);

    private native boolean roomEjectUser(long userId, boolean isForbidIp);

    private native boolean roomUpgradeUserClient(long userId);

    private native boolean roomInvateUserAudio(long userId, boolean cancel);

    private native boolean roomHandup(String data);

    private native boolean roomHanddown(boolean allUser);

    private native boolean roomRollcall(int duration);

    private native boolean roomRollcallAck();

    private native boolean roomSaveRollcallResult();

    private native boolean roomIDCSetCurrent(String sIDCID);

    private native boolean roomRename(long userId, String newName);

    private native boolean roomReleaseToken();

    private native boolean roomGrantHost(long userId);

    private native boolean roomGrantPresentor(long userId);

    private native boolean roomSetWebLayout(int webLayout);

    private native boolean roomSetFakeUserBaseQuantity(int quantity);

    /**
     * Its int result is what the wrapper forwards as the callback's second argument.
     */
    private native int roomGetFakeUserBaseQuantity();

    private native boolean roomPushUserQuantity2Web(boolean push);

    private native boolean roomPushUserList2Web(boolean push);

	private native boolean roomNotifyBroadcastMsg(String data, boolean buffer);

    private native boolean docTranslataData(int fileHandle, int pageHandle,
                                            int pageWidth, int pageHeight, int bitCount, String titleText,
                                            String fullText, String aniCfg, String pageComment, byte[] data);

    private native boolean chatWithPersion(String str, String rich, long userId);

    private native boolean chatWithPublic(String str, String rich);

    private native boolean ftDownloadFile(int fileId, String filePath);

    private native boolean ftUploadFile(String filePath);

    private native boolean ftCancelDownload(int fileId);

    private native boolean ftCancelUpload(int fileId);

    private native boolean chatWithPanelist(String str, String rich);

    private native boolean chatEnable(long userId, boolean status);

    private native boolean lodStart(String id, int dwTime, int repeat);

    private native boolean lodSkip(String id, int dwTime);

    private native boolean lodStop(String id);

    private native boolean lodPause(String id);

    private native boolean lodAdd(String name, String url);

    private native boolean lodRemove(String id);

    private native boolean lodGetPlayParam();

    private native boolean lodSetPlayParam(int dwTime, int repeat, int step, boolean sync2other);

    private native boolean votePublishResult(String voteId);

    private native boolean voteDeadline(String voteId);

    private native boolean voteAddThirdUrl(String url);

    /**
     * Public, so the same native serves both the queued wrapper and direct callers.
     */
    public native boolean cardPublish(int type, int[] itemIds,
                                      String[] itemTexts, int timeout);

    public native boolean cardPublishResult(int[] rightIds);

    public native boolean cardSubmit(int[] itemId);

    public native boolean cardEnd();

    private native boolean voteSubmit(VoteGroup add);

    private native boolean voteDel(String voteId);

    private native boolean voteAdd(VoteGroup add);

    private native boolean votePublish(String voteId, boolean forceAnswer);

    private native boolean videoSetParam(long userId, int nWidth, int nHeight, int nFPS, int nQpType);

    /**
     * Public camera natives can also be called without the queued wrappers.
     */
    public native boolean videoOpenCamera();

    public native boolean videoCloseCamera();

    private native boolean videoDisplayVideo(long userId);

    private native boolean videoUndisplayVideo(long userId);

    private native boolean videoActive(long userId, boolean active);

    private native boolean videoSetSyncDisplay(boolean bAuto);

    private native boolean asBegin(boolean isDoubleStream);

    private native boolean asEnd();

    /**
     * Returns the object that the docOpen wrapper hands to AbsTaskRet.
     */
    private native PduDoc docOpen(String fileName, int type);

    private native boolean docNewWhiteboard(String name, boolean createonce);

    private native boolean docRemoteOpen(String fileName);

    private native boolean docClose(int docId, boolean delOnServer);

    private native boolean docGotoPage(int docId, int pageId, boolean sync2Other);

    private native boolean docGotoAnimation(int docId, int pageId, int aniId, boolean sync2Other);

    private native boolean videoGetParam(long userId, VideoParam videoParam);

    private native boolean docSaveToServer(int docId);

    private native boolean docAddAnnotation(int docId, int pageId,
                                            AbsAnno pAnno);

    private native boolean docRemoveAllAnnotation(int docId, int pageId);

    private native boolean docRemoveAnnotation(int docId, int pageId,
                                               AbsAnno pAnno);

    private native boolean docTranslateBegin(int fileHandle);

    private native boolean docTranslateEnd(int fileHandle, boolean status);

    private native boolean qaAddQuestion(String question);

    private native boolean qaAddAnswer(String question, String answer);

    private native boolean qaPublish(String question, boolean status);

    private native boolean qaPush2Panelist(String questionId);

    private native boolean qaAssign2Panelist(String questionId, long userId);

    private native boolean qaSetReplyByVoice(String questionId, boolean status);

    private native boolean qaNowReplyingByVoice(String questionId, boolean status);

    private native boolean qaNowReplyingByText(String questionId, int length);

    private native boolean qaSetState(boolean autoPush, boolean autoPublish, boolean qaOpen);

    private native boolean lotteryBegin();

    private native boolean lotteryEnd(String list);

    private native boolean lotteryCancel();

    /**
     * Listener setters are native and immediate: they pass the given listener straight to native
     * code on the caller's thread, outside any task.
     */
    @Override
    public native void setAuidoEvent(IRTEvent.IAudioEvent l);

    @Override
    public native void setVideoEvent(IRTEvent.IVideoEvent l);

    @Override
    public native void setDocEvent(IRTEvent.IDocEvent l);

    @Override
    public native void setVoteEvent(IRTEvent.IVoteEvent l);

    @Override
    public native void setChatEvent(IRTEvent.IChatEvent l);

    @Override
    public native void setFtEvent(IRTEvent.IFtEvent l);

    @Override
    public native void setAsEvent(IRTEvent.IAsEvent l);

    @Override
    public native void setLodEvent(IRTEvent.ILodEvent l);

    @Override
    public native void setQaEvent(IRTEvent.IQaEvent l);

    @Override
    public native void setRoomEvent(IRTEvent.IRoomEvent l);

    /**
     * Direct native call with the level passed unchanged.
     */
    @Override
    public native void setLogLevel(int level);

    private native boolean hongbaoGrabHongbao(String hongbaoId);

    private native boolean hongbaoQueryHongbaoList();

    private native boolean hongbaoQueryHongbaoGrabList(String hongbaoId);

    private native boolean hongbaoQuerySelfGrabList();

    private native boolean tipQueryTotalAmount();

    private native boolean tipQueryTopList();

    private native boolean getPraiseInfo(String type, long userId);

    private native boolean setPraiseInfo(String type, int value);

    private native boolean sendPraise(String type, long receiverId);

    private native boolean getPraiseRecvList(String type);

    private native boolean asPushModeEnable(boolean enable);

    private native boolean asPushData(byte[] data, int fps, int format, int width, int height);

    /**
     * Further listener setters, called directly like those above.
     */
    @Override
    public native void setHongbaoEvent(IRTEvent.IHongbaoEvent l);

    @Override
    public native void setTipInfoEvent(IRTEvent.ITipInfoEvent l);

    @Override
    public native void setMedalPraiseEvent(IRTEvent.IMedalPraiseEvent l);

    /**
     * Sends a frame with its size, format and rotation in one direct call, without the task path
     * used by asPushData.
     */
    @Override
    public native boolean videoSendData(byte[] data, int width, int height, int format, int rotate);

    /**
     * Queries from here on run synchronously and return their results directly, unlike the queued
     * wrappers.
     */
    public native UserInfo getMyUserInfo();

    public native int roomGetToken();

    public native int roomDetectToken();

    public native String roomIDCGetCurrent();

    public native IDCInfo[] roomIDCGetList();

    /**
     * Direct query that returns a PduDoc, as opposed to the callback route used by docOpen.
     */
    public native PduDoc docGetCurrentDoc();

    public native UserInfo getUserInfoByID(long id);

    private native int getDataCount();

    private native int getDataCountByType(byte type);

    /**
     * Invoked by the callback installed in startHeartBeat.
     */
    private native void heartBeat();

    /**
     * Vote import, export and query take a string and run directly.
     */
    public native boolean voteImport(String str);

    public native boolean voteExport(String str);

    public native VoteGroup voteQuary(String str);

    public native boolean initPrvgFromXml(String xmlStr);

    /**
     * The volume is a signed Java byte, so values above 127 cannot be expressed directly. It is
     * passed straight to native code.
     */
    public native boolean audioSetMicVolume(byte volume);

    public native boolean audioSetSpeakerVolume(byte volume);
}
