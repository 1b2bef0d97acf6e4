/*
 * Provides one facade over a live room client: each instance method forwards to the process-wide
 * RTRoom singleton, or for user lists to the UserManager singleton, so separate RtSdk objects all
 * act on the same room and user state. Most room actions first read RTRoom's IRoutine. When it is
 * null they return false, null, an empty string or nothing; otherwise they pass the caller's
 * OnTaskRet through so the outcome can arrive later. Callbacks for video, as, lod, docs, audio,
 * chat, vote, QA, hongbao, tips and medals are registered through matching setters. Vote creation
 * and submission are checked locally first, and failures come back as VoteResult codes.
 */
package com.gensee.room;

import com.gensee.callback.IAsCallBack;
import com.gensee.callback.IAudioCallBack;
import com.gensee.callback.IChatCallBack;
import com.gensee.callback.IDocCallBack;
import com.gensee.callback.IHongbaoCallBack;
import com.gensee.callback.ILodCallBack;
import com.gensee.callback.IMedalPraiseCallback;
import com.gensee.callback.IQACallback;
import com.gensee.callback.IRoomCallBack;
import com.gensee.callback.ITipInfoCallBack;
import com.gensee.callback.IVideoCallBack;
import com.gensee.callback.IVoteCallBack;
import com.gensee.doc.DocEventImpl;
import com.gensee.doc.IDocModule;
import com.gensee.pdu.GSDocView;
import com.gensee.routine.ChatEventImpl;
import com.gensee.routine.IDCInfo;
import com.gensee.routine.IRoutine;
import com.gensee.routine.UserInfo;
import com.gensee.taskret.OnTaskRet;
import com.gensee.user.UserManager;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.RTLog;
import com.gensee.video.VideoEventImpl;
import com.gensee.view.GSDocViewGx;
import com.gensee.view.LocalVideoView;
import com.gensee.vote.VoteAnswer;
import com.gensee.vote.VoteGroup;
import com.gensee.vote.VoteQuestion;

import java.util.List;

/**
 * Has no instance fields, so any number of instances behave like one. The lifecycle calls
 * (initWithParam or initWithLaunchCode, then join, leave and release) all reach the same RTRoom.
 */
public class RtSdk {
    /**
     * Log tag used with RTLog by displayVideo and unDisplayVideo.
     */
    private static final String TAG = "RtSdk";

    /**
     * 加载sdk内部动态库
     */
    public static void loadLibrarys() {
        // Static, so it can be called without an RtSdk instance; it only forwards to RTRoom's own
        // static loader.
        RTRoom.loadLibrarys();
    }

    public List<UserInfo> geAllUsers() {
        // Behaves exactly like getAllUsers, so callers using either name read the same list from
        // the shared UserManager.
        return UserManager.getIns().getUserList();
    }

    public List<UserInfo> getAllUsers() {
        return UserManager.getIns().getUserList();
    }

    public List<UserInfo> getSortUsers() {
        // The ordering of this list is decided inside UserManager, not here.
        return UserManager.getIns().getSortUserList();
    }

    public UserInfo getUserById(long userId) {
        return UserManager.getIns().getUserByUserId(userId);
    }

    public UserInfo getSelfUserInfo() {
        // The local user's own entry, as held by UserManager.
        return UserManager.getIns().getMyUserInfo();
    }

    public void clearAllUsers() {
        // Empties the shared UserManager, so every RtSdk instance and any other reader of
        // UserManager sees the cleared state.
        UserManager.getIns().clear();
    }

    public boolean initWithParam(String logPath, String strParam, IRoomCallBack roomCallBack) {
        // Takes a log path, a parameter string and the room callback; initWithLaunchCode is the
        // other entry, taking a launch code instead, and both configure the same singleton.
        return RTRoom.getIns().initRTRoom(logPath, strParam, roomCallBack);
    }

    /**
     *
     * @param logPath 日志路径
     * @param launchCode 启动码
     * @param roomCallBacker 房间回调接口
     * @return
     */
    public boolean initWithLaunchCode(String logPath, String launchCode, final IRoomCallBack roomCallBacker){
        // Goes through RTRoom.initRt rather than initRTRoom; the room callback given here is the
        // one later used by getLiveInfo.
        return RTRoom.getIns().initRt(logPath, launchCode, roomCallBacker);
    }

    /**
     * 请求举手
     *
     * @param strData
     * @param onTaskRet
     * @return 是否调用成功
     */
    public boolean roomHandup(String strData, final OnTaskRet onTaskRet) {
        // Pattern used by most actions below: the routine is read on every call rather than
        // cached, so a routine that RTRoom creates or drops later is picked up. A null routine
        // yields false without sending anything, so false means either no routine or the routine's
        // own refusal.
        IRoutine iRoutine = RTRoom.getIns().getRoutine();
        return iRoutine != null ? iRoutine.roomHandup(strData, onTaskRet) : false;
    }

    /**
     * 请求放下
     *
     * @param bAll 是否所有人
     * @param onTaskRet
     * @return
     */
    public boolean roomHanddown(boolean bAll, final OnTaskRet onTaskRet) {

        IRoutine routine = RTRoom.getIns().getRoutine();

        // bAll is forwarded unchanged; what true and false select is decided by the routine.
        return routine != null ? routine.roomHanddown(bAll, onTaskRet) : false;
    }

    /**
     * 发起签到
     *
     * @param duration  签到时间
     * @param onTaskRet
     * @return
     */
    public boolean roomRollcall(int duration, final OnTaskRet onTaskRet) {
        IRoutine routine = RTRoom.getIns().getRoutine();
        // duration goes to the routine as an int with no range check here, so zero or negative
        // values are passed as given.
        return routine != null ? routine.roomRollcall(duration, onTaskRet) : false;
    }

    /**
     * 签到应答
     *
     * @param onTaskRet
     * @return
     */
    public boolean roomRollcallAck(final OnTaskRet onTaskRet) {
        IRoutine routine = RTRoom.getIns().getRoutine();
        // Reply to a rollcall; like the other routine calls it returns false when no routine
        // exists.
        return routine != null ? routine.roomRollcallAck(onTaskRet) : false;
    }

    /**
     * 保存签到结果
     *
     * @param onTaskRet
     * @return
     */
    public boolean roomSaveRollcallResult(final OnTaskRet onTaskRet) {
        IRoutine routine = RTRoom.getIns().getRoutine();
        return routine != null ? routine.roomSaveRollcallResult(onTaskRet) : false;
    }


    /**
     * 踢人
     *
     * @param lUseId
     * @return
     */
    public boolean roomEjectUser(long lUseId,boolean isForbidEjected, OnTaskRet onTaskRet) {
        // Goes to RTRoom.ejectUser directly, not through the routine, so there is no null-routine
        // check at this level; isForbidEjected travels with the user id.
        return RTRoom.getIns().ejectUser(lUseId,isForbidEjected, onTaskRet);
    }

    /***
     * 公布、下架视频   -- (主持人)
     *
     * @param bPub
     * @return
     */
    public boolean roomPublish(byte bPub, OnTaskRet onTaskRet){
        // The byte flag is passed as is; this method neither maps it to a boolean nor checks its
        // range.
        return RTRoom.getIns().roomPublish(bPub, onTaskRet);
    }


    /***
     * 主动发起录制  -- (主持人)
     *
     * @param bRecord
     * @return
     */
    public boolean roomRecord(byte bRecord, OnTaskRet onTaskRet){
        // Same direct RTRoom path as roomPublish, with bRecord passed unchanged.
        return RTRoom.getIns().roomRecord(bRecord, onTaskRet);
    }

    public void join(OnTaskRet onTaskRet){
        // Join returns nothing here; its outcome is reported only through onTaskRet.
        RTRoom.getIns().join(onTaskRet);
    }

    public boolean leave(boolean bOver,OnTaskRet onTaskRet) {
        // bOver and onTaskRet go to RTRoom.leave together, and the boolean returned is RTRoom's
        // own result.
        return RTRoom.getIns().leave(bOver,onTaskRet);
    }

    public void release(OnTaskRet onTaskRet) {
        // Like join, release returns nothing and reports through onTaskRet.
        RTRoom.getIns().release(onTaskRet);
    }

    /**
     * 获取自由模式
     */
    public boolean isFreeMode() {
        return RTRoom.getIns().isFreeMode();
    }

    /**
     * 设置自由模式
     */
    public void setFreeMode(boolean freeMode) {
        // Free mode is stored by RTRoom, so a value set here is what isFreeMode returns on any
        // RtSdk instance.
        RTRoom.getIns().setFreeMode(freeMode);
    }

    public int getChatMode() {
        return RTRoom.getIns().getChatMode();
    }

    public void setChatMode(int chatMode) {
        // Chat mode is a raw int kept by RTRoom; no check of allowed values is made here.
        RTRoom.getIns().setChatMode(chatMode);
    }

    // -------------------------------draw lines video---------------------------

    public void setVideoCallBack(IVideoCallBack videoCallBack) {
        // Registers the video callback on RTRoom; the local preview view is set separately, on the
        // video event object.
        RTRoom.getIns().setVideoCallBack(videoCallBack);
    }

    //设置视频View
    public void setLocalVideoView(LocalVideoView localVideoView) {
        ((VideoEventImpl) RTRoom.getIns().getVideoEvent()).setLocalVideoView(localVideoView);
    }

    /**
     * 设置某个用户进入分屏
     *
     * @param lUserId
     * @return
     */
    public boolean displayVideo(long lUserId, final OnTaskRet ont){
        // The log is written before the routine check, so a request is logged even when it is then
        // dropped for lack of a routine.
        RTLog.d(TAG, "bindDisplayVideo userId = " + lUserId);
        IRoutine routine = RTRoom.getIns().getRoutine();
        if (routine == null){
            return  false;
        }
        return routine.videoDisplayVideo(lUserId, ont);
    }

    /**
     * 取消分屏
     *
     * @param lUserId
     * @return
     */
    public boolean unDisplayVideo(long lUserId, OnTaskRet onTaskRet) {
        RTLog.d(TAG, "unDisplayVideo userId = " + lUserId);

        IRoutine routine = RTRoom.getIns().getRoutine();

        return routine == null ? false : routine.videoUndisplayVideo(lUserId, onTaskRet);
    }

    /**
     * 打开视频
     *
     * @return
     */
    public boolean videoOpenCamera(OnTaskRet onTaskRet){
        IRoutine routine = RTRoom.getIns().getRoutine();
        // The boolean is the routine's return value for the request; any later outcome comes
        // through onTaskRet.
        return routine != null ? routine.videoOpenCamera(onTaskRet) : false;
    }

    /**
     * 关闭视频
     *
     * @return
     */
    public boolean videoCloseCamera(final OnTaskRet onTaskRet){
        IRoutine routine = RTRoom.getIns().getRoutine();
        return routine != null ? routine.videoCloseCamera(onTaskRet) : false;
    }

    /**
     * 把用户设置为活跃用户
     *
     * @return
     */
    public boolean videoActive(long lTargetId, boolean bActive, final OnTaskRet onTaskRet){
        IRoutine routine = RTRoom.getIns().getRoutine();
        // bActive decides whether lTargetId is set active or cleared; both cases use the same
        // routine call.
        return routine != null ? routine.videoActive(lTargetId, bActive, onTaskRet) : false;
    }

    // ----------------------draw lines as-------------------------
    public void setAsCallBack(IAsCallBack asCallBack) {
        RTRoom.getIns().setAsCallBack(asCallBack);
    }

    public boolean isAsPlaying(){
        // Reads state held by RTRoom; this class keeps no copy of it.
        return RTRoom.getIns().isAsPlaying();
    }

    // ----------------------draw lines lod-------------------------
    public void setLodCallBack(ILodCallBack lodCallBack) {
        RTRoom.getIns().setLodCallBack(lodCallBack);
    }

    // ----------------------draw lines doc-------------------------
    public void setDocView(GSDocView docView) {
        ((DocEventImpl) RTRoom.getIns().getDocEvent()).setDocView(docView);
    }

    /**
     * Uses the same cast pattern as setDocView: RTRoom's doc event object must be a DocEventImpl,
     * or the cast throws ClassCastException before the view is set.
     */
    public void setGSDocViewGx(GSDocViewGx docView) {
        ((DocEventImpl) RTRoom.getIns().getDocEvent()).setDocViewGx(docView);
    }

    public IDocModule getDocModule() {
        // The cast compiles only because DocEventImpl implements IDocModule, so callers get the
        // same doc event object that setDocView and setDocCallback configure.
        return (DocEventImpl) RTRoom.getIns().getDocEvent();
    }

    /**
     * This callback is set on the doc event object, unlike the other callback registrations, which
     * call setters on RTRoom itself.
     */
    public void setDocCallback(IDocCallBack callBack) {
        ((DocEventImpl) RTRoom.getIns().getDocEvent()).setDocCallbak(callBack);
    }

    public void setAudioCallback(IAudioCallBack audioCallBack) {
        // Audio uses a setter on RTRoom, not the doc-style event object.
        RTRoom.getIns().setAudioCallBack(audioCallBack);
    }

    public boolean audioOpenMic(OnTaskRet onTaskRet) {
        IRoutine routine = RTRoom.getIns().getRoutine();
        return routine != null ? routine.audioOpenMic(onTaskRet) : false;
    }

    public boolean audioCloseMic(OnTaskRet onTaskRet) {
        IRoutine routine = RTRoom.getIns().getRoutine();

        return routine != null ? routine.audioCloseMic(onTaskRet) : false;
    }

    /**
     * 主持人操作开口
     *
     * @param userId
     * @param onTaskRet
     * @return
     */
    public boolean openUserAudio(long userId, OnTaskRet onTaskRet) {

        IRoutine routine = RTRoom.getIns().getRoutine();

        // Acts on another user's audio by id through roomOpenUserAudio; audioOpenMic above is for
        // the local microphone.
        return routine != null ? routine.roomOpenUserAudio(userId, onTaskRet) : false;
    }

    /**
     * 主持人操作闭口
     *
     * @param userId
     * @param onTaskRet
     * @return
     */
    public boolean closeUserAudio(long userId, OnTaskRet onTaskRet) {

        IRoutine routine = RTRoom.getIns().getRoutine();
        // Counterpart of openUserAudio, calling roomCloseUserAudio with the same user id rules.
        return routine != null ? routine.roomCloseUserAudio(userId, onTaskRet) : false;
    }

    /**
     * 关闭扬声器
     *
     * @param onTaskRet
     * @return 是否调用成功
     */
    public boolean audioCloseSpeaker(OnTaskRet onTaskRet) {

        IRoutine routine = RTRoom.getIns().getRoutine();

        return routine != null ? routine.audioCloseSpeaker(onTaskRet) : false;
    }

    /**
     * 打开扬声器
     *
     * @param onTaskRet
     * @return 是否调用成功
     */
    public boolean audioOpenSpeaker(OnTaskRet onTaskRet) {

        IRoutine routine = RTRoom.getIns().getRoutine();

        return routine != null ? routine.audioOpenSpeaker(onTaskRet) : false;
    }

    // ------------------------draw lines chat--------------------------//
    public void setChatCallback(IChatCallBack chatCallBack) {
        // Registers the chat callback on RTRoom; sending goes through the chat event object in the
        // two methods below.
        RTRoom.getIns().setChatCallBack(chatCallBack);
    }

    /**
     * Public chat goes through RTRoom's chat event cast to ChatEventImpl, so the same cast rule as
     * the doc methods applies; the plain and rich text are both passed along.
     */
    public void chatWithPublic(String strText, String strRichText, OnTaskRet onTaskRet) {
        ((ChatEventImpl) RTRoom.getIns().getChatEvent()).chatWithPublic(strText, strRichText, onTaskRet);
    }

    /**
     * The argument order differs from this signature: userId becomes the first argument of
     * ChatEventImpl.chatWithPersion, so keep that mapping when changing either side.
     */
    public void chatWithPersion(String strText, String strRichText, long userId, OnTaskRet onTaskRet) {
        ((ChatEventImpl) RTRoom.getIns().getChatEvent()).chatWithPersion(userId, strText, strRichText, onTaskRet);
    }

    /************************
     * vote begin
     *******************/
    /**
     * 检查VoteInfo 字段合法性
     */
    public static class VoteResult {
        /**
         * Codes returned by voteAdd and voteSubmit: zero means success, and each negative value
         * names the first check that failed.
         */
        public static final int SUCCESS = 0;
        public static final int VOTE_NAME_EMPTY = -1;
        public static final int QUESTON_NAME_EMPTY = -2;
        public static final int QUESTION_LIST_EMPTY = -3;
        public static final int ANSWER_LIST_EMPTY = -4;
        public static final int ANSWER_CONTENT_EMPTY = -5;
        /**
         * Only voteSubmit returns this code; voteAdd stops at the first of codes -1 to -5.
         */
        public static final int VOTE_NO_ANSWER_SELECTED = -6;
    }

    public void setVoteCallback(IVoteCallBack voteCallBack) {
        // Set on RTRoom like the other callback registrations.
        RTRoom.getIns().setVoteCallBack(voteCallBack);
    }

    /**
     * 添加投票
     *
     * @param voteGroup
     * @param onTaskRet
     * @return
     */
    public int voteAdd(VoteGroup voteGroup, OnTaskRet onTaskRet) {
        // voteGroup must be non-null, since it is read at once. Checks run in this order and the
        // first failure wins: empty vote name, empty question list, empty question text, a
        // question with no answers, then an empty answer text. Only an empty string fails, because
        // "".equals(null) is false, so a null text passes.
        if ("".equals(voteGroup.getM_strText())) {
            return VoteResult.VOTE_NAME_EMPTY;
        }

        List<VoteQuestion> lsQuestion = voteGroup.getM_questions();

        // A group with no questions skips all the inner scans and ends in QUESTION_LIST_EMPTY from
        // the else branch.
        if (lsQuestion.size() > 0) {
            // One flag is shared by the three scans and reset to false before each of them.
            boolean bfinded = false;

            // 遍历所有问题，如果有空问题直接提示错误
            for (VoteQuestion q : lsQuestion) {
                if ("".equals(q.getM_strText())) {
                    bfinded = true;
                    break;
                }
            }

            if (bfinded) {
                return VoteResult.QUESTON_NAME_EMPTY;
            }

            // 遍历所有问题，如果有没有答案的问题，直接提示错误
            bfinded = false;
            // Example: two questions, the first with an answer whose text is empty and the second
            // with no answers. This scan runs before the answer-text scan and finds the second
            // question, so the result is ANSWER_LIST_EMPTY (-4), not ANSWER_CONTENT_EMPTY (-5).
            for (VoteQuestion q : lsQuestion) {
                if (q.getM_answers().size() <= 0) {
                    bfinded = true;
                    break;
                }
            }

            if (bfinded) {
                return VoteResult.ANSWER_LIST_EMPTY;
            }

            // 遍历所有答案，若内容为空，直接提示错误
            bfinded = false;
            for (VoteQuestion q : lsQuestion) {
                List<VoteAnswer> lsAnswer = q.getM_answers();

                // The inner break leaves only the answer loop; the flag check after it ends the
                // question loop as well.
                for (VoteAnswer a : lsAnswer) {
                    if ("".equals(a.getM_strText())) {
                        bfinded = true;
                        break;
                    }
                }

                if (bfinded) {
                    break;
                }
            }

            if (bfinded) {
                return VoteResult.ANSWER_CONTENT_EMPTY;
            }

        } else {
            return VoteResult.QUESTION_LIST_EMPTY;
        }

        // Validation has passed. If there is no routine the vote is not sent, yet SUCCESS is still
        // returned, so the code reflects the local checks, not delivery.
        IRoutine routine = RTRoom.getIns().getRoutine();
        if (routine != null) {
            routine.voteAdd(voteGroup, onTaskRet);
        }

        return VoteResult.SUCCESS;
    }

    /**
     * 删除投票
     *
     * @param strID
     * @param onTaskRet
     */
    public void voteDel(String strID, OnTaskRet onTaskRet) {
        // Deletion and the other void vote calls give no sign when the routine is missing: the
        // request is skipped and onTaskRet is never handed on.
        IRoutine routine = RTRoom.getIns().getRoutine();
        if (routine != null) {
            routine.voteDel(strID, onTaskRet);
        }
    }

    /**
     * 发布投票
     *
     * @param strID
     * @param onTaskRet
     */
    public void votePublish(String strID, boolean isForce, OnTaskRet onTaskRet) {
        // isForce is passed to the routine unchanged.
        IRoutine routine = RTRoom.getIns().getRoutine();
        if (routine != null) {
            routine.votePublish(strID, isForce, onTaskRet);
        }
    }

    /**
     * 发布结果
     *
     * @param strID
     * @param onTaskRet
     */
    public void votePublishResult(String strID, OnTaskRet onTaskRet) {
        IRoutine routine = RTRoom.getIns().getRoutine();
        if (routine != null) {
            routine.votePublishResult(strID, onTaskRet);
        }
    }

    /**
     * 提交投票
     *
     * @param voteGroup
     * @param onTaskRet
     */
    public int voteSubmit(VoteGroup voteGroup, OnTaskRet onTaskRet) {
        // haveAnswer is the only local check; with no answer chosen, nothing is sent and
        // VOTE_NO_ANSWER_SELECTED (-6) is returned.
        if (!voteGroup.haveAnswer()) {

            return VoteResult.VOTE_NO_ANSWER_SELECTED;
        }

        // As in voteAdd, SUCCESS is returned whether or not a routine existed to send the
        // submission.
        IRoutine routine = RTRoom.getIns().getRoutine();
        if (routine != null) {
            routine.voteSubmit(voteGroup, onTaskRet);
        }
        return VoteResult.SUCCESS;
    }

    /**
     * 截止投票
     *
     * @param strID
     * @param onTaskRet
     */
    public void voteDeadline(String strID, OnTaskRet onTaskRet) {
        IRoutine routine = RTRoom.getIns().getRoutine();
        if (routine != null) {
            routine.voteDeadline(strID, onTaskRet);
        }
    }

    public void voteAddThirdUrl(String strUrl, OnTaskRet onTaskRet) {
        // The URL string is not checked here; an empty string is forwarded like any other.
        IRoutine routine = RTRoom.getIns().getRoutine();
        if (routine != null) {
            routine.voteAddThirdUrl(strUrl, onTaskRet);
        }
    }

    /**
     * 提交抢答
     *
     * @param cardId
     */
    public void cardSubmit(int[] cardId,OnTaskRet onTaskRet){
        // All card ids go to the routine in one call as a single array.
        IRoutine routine = RTRoom.getIns().getRoutine();
        if (routine != null) {
            routine.cardSubmit(cardId,onTaskRet);
        }
    }

    //====================== qa ========================
    public void setQACallback(IQACallback qaCallback) {
        // Set on RTRoom like the other callback registrations.
        RTRoom.getIns().setQACallback(qaCallback);
    }

    /**
     * 提交问题
     */
    public boolean qaAddQuestion(String strText, OnTaskRet onTaskRet) {
        IRoutine routine = RTRoom.getIns().getRoutine();
        // The QA calls below share the routine pattern: they return the routine's boolean, or
        // false when there is none.
        return routine != null ? routine.qaAddQuestion(strText, onTaskRet) : false;
    }

    /**
     * 提交回答
     */
    public boolean qaAddAnswer(String questionId, String strText, OnTaskRet onTaskRet) {
        IRoutine routine = RTRoom.getIns().getRoutine();
        // questionId is not checked against known questions here; the routine receives it as
        // given.
        return routine != null ? routine.qaAddAnswer(questionId, strText, onTaskRet) : false;
    }

    /**
     * 公开问题
     */
    public boolean qaPublish(String questionId, boolean isPublish, OnTaskRet onTaskRet) {
        IRoutine routine = RTRoom.getIns().getRoutine();
        // The single isPublish flag covers both publishing and withdrawing, depending on its
        // value.
        return routine != null ? routine.qaPublish(questionId, isPublish, onTaskRet) : false;
    }

    /**
     * 推送问题到嘉宾答疑
     * @param questionId
     * @param onTaskRet
     */
    public boolean qaPush2Panelist(String questionId,OnTaskRet onTaskRet){
        IRoutine routine = RTRoom.getIns().getRoutine();
        return routine != null ? routine.qaPush2Panelist(questionId,onTaskRet) : false;
    }

    /**
     * 指定嘉宾答疑
     */
    public boolean qaAssign2Panelist(String questionId, long nUserId,OnTaskRet onTaskRet){
        IRoutine routine = RTRoom.getIns().getRoutine();
        // nUserId picks the panelist, whereas qaPush2Panelist above takes no user id.
        return routine != null ? routine.qaAssign2Panelist(questionId, nUserId,onTaskRet) : false;
    }

    /**
     * 设置语音答疑
     * @param questionId
     * @param bVoice
     * @param onTaskRet
     */
    public boolean qaSetReplyByVoice(String questionId,boolean bVoice,OnTaskRet onTaskRet){
        IRoutine routine = RTRoom.getIns().getRoutine();
        return routine != null ? routine.qaSetReplyByVoice(questionId,bVoice,onTaskRet) : false;
    }

    /**
     * 开始关闭语音答疑
     */
    public boolean qaNowReplyingByVoice(String questionId, boolean bNowVoice,OnTaskRet onTaskRet){
        IRoutine routine = RTRoom.getIns().getRoutine();
        return routine != null ? routine.qaNowReplyingByVoice(questionId, bNowVoice,onTaskRet) : false;
    }

    public boolean qaNowReplyingByText(String questionId, int duration,OnTaskRet onTaskRet){
        IRoutine routine = RTRoom.getIns().getRoutine();
        // duration is an int passed unchanged; how it is read is up to the routine.
        return routine != null ? routine.qaNowReplyingByText(questionId, duration,onTaskRet) : false;
    }

    /**
     * 设置推送模式，发布模式，答疑功能开关
     */
    public boolean qaSetState(boolean bPush,boolean bPublic, boolean bOpen,OnTaskRet onTaskRet){
        IRoutine routine = RTRoom.getIns().getRoutine();
        // All three flags go in one call, so a caller changing only one still has to supply the
        // other two.
        return routine != null ? routine.qaSetState(bPush,bPublic,bOpen,onTaskRet) : false;
    }

    /**
     * 设置是否关闭历史答疑
     */
    public void qaHistoryOff(boolean bOff){
        IRoutine routine = RTRoom.getIns().getRoutine();
        // Returns nothing, so a call made while no routine exists is lost silently.
        if(routine != null){
            routine.qaHistoryOff(bOff);
        }
    }

    public void setLogLevel(int level){
        IRoutine routine = RTRoom.getIns().getRoutine();
        // The level only reaches the routine; with no routine it is dropped, not stored for later.
        if(routine != null){
            routine.setLogLevel(level);
        }
    }

    /**
     * 幸运抽奖开始
     * @param onTaskRet
     * @return
     */
    public boolean lotteryBegin(OnTaskRet onTaskRet){
        IRoutine routine = RTRoom.getIns().getRoutine();
        return routine != null ? routine.lotteryBegin(onTaskRet) : false;
    }

    /**
     * 抽奖结束
     * @param ids 中奖用户列表
     * @param onTaskRet
     * @return
     */
    public boolean lotteryEnd(String ids,OnTaskRet onTaskRet){
        IRoutine routine = RTRoom.getIns().getRoutine();
        // ids is one string forwarded as is; this method neither splits nor checks it.
        return routine != null ? routine.lotteryEnd(ids,onTaskRet) : false;
    }

    /**
     * 取消抽奖
     * @param onTaskRet
     * @return
     */
    public boolean lotteryCancel(OnTaskRet onTaskRet){
        IRoutine routine = RTRoom.getIns().getRoutine();
        return routine != null ? routine.lotteryCancel(onTaskRet) : false;
    }

    /**
     * 设置用户昵称
     * @param userId
     * @param strNick
     * @param onTaskRet
     * @return
     */
    public boolean roomRename(long userId,String strNick,OnTaskRet onTaskRet){
        IRoutine routine = RTRoom.getIns().getRoutine();
        // strNick is forwarded as given; empty or null names are not filtered here.
        return routine != null ? routine.roomRename(userId,strNick,onTaskRet) : false;
    }

    /**
     * 授权助播
     * @param userId
     * @param onTaskRet
     * @return
     */
    public boolean roomGrantHost(long userId,OnTaskRet onTaskRet){
        IRoutine routine = RTRoom.getIns().getRoutine();
        return routine != null ? routine.roomGrantHost(userId,onTaskRet) : false;
    }


    /**
     * 授权嘉宾
     * @param userId
     * @param onTaskRet
     * @return
     */
    public boolean roomGrantPresentor(long userId,OnTaskRet onTaskRet){
        IRoutine routine = RTRoom.getIns().getRoutine();
        // Differs from roomGrantHost only in which routine method receives the user id.
        return routine != null ? routine.roomGrantPresentor(userId,onTaskRet) : false;
    }

    /**
     * 推送用户数量到web端
     * @param bPush
     * @param onTaskRet
     * @return
     */
    public boolean roomPushUserCount2Web(boolean bPush,OnTaskRet onTaskRet){
        IRoutine routine = RTRoom.getIns().getRoutine();
        // Forwards to roomPushUserQuantity2Web: the public name says Count, while the routine
        // method says Quantity.
        return routine != null ? routine.roomPushUserQuantity2Web(bPush,onTaskRet) : false;
    }

    /**
     * 推送用户列表到web端
     * @param bPush
     * @param onTaskRet
     * @return
     */
    public boolean roomPushUserList2Web(boolean bPush,OnTaskRet onTaskRet){
        IRoutine routine = RTRoom.getIns().getRoutine();
        return routine != null ? routine.roomPushUserList2Web(bPush,onTaskRet) : false;
    }

    /**
     * 全员广播文本消息
     * @param strMsg 消息内容
     * @param bSaveHistory 是否缓存
     * @param onTaskRet
     * @return
     */
    public boolean roomNotifyBroadcastMsg(String strMsg,boolean bSaveHistory,OnTaskRet onTaskRet){
        IRoutine routine = RTRoom.getIns().getRoutine();
        // bSaveHistory is forwarded beside the message, and the text is neither checked nor
        // trimmed here.
        return routine != null ? routine.roomNotifyBroadcastMsg(strMsg,bSaveHistory,onTaskRet) : false;
    }

    /**
     * 获取IDC列表
     * @return
     */
    public IDCInfo[] getIDCs(){
        IRoutine routine = RTRoom.getIns().getRoutine();
        // Returns null, not an empty array, when there is no routine, so callers must check for
        // null before reading the length.
        return routine != null ? routine.roomIDCGetList() : null;
    }

    /**
     * 获取当前IDC
     * @return
     */
    public String getCurIDC(){
        IRoutine routine = RTRoom.getIns().getRoutine();
        // An empty string marks the no-routine case here, unlike getIDCs, which returns null.
        return routine != null ? routine.roomIDCGetCurrent() : "";
    }

    /**
     * 选择当前要连接的IDC
     *
     * @param curIdc IDC ID
     * @return 是否调用成功
     */
    public boolean setCurIDC(String curIdc,OnTaskRet onTaskRet){
        IRoutine routine = RTRoom.getIns().getRoutine();
        // curIdc is not checked against the list from getIDCs here; the routine gets it as given.
        return routine != null ? routine.roomIDCSetCurrent(curIdc,onTaskRet) : false;
    }

    /**
     * 设置房间数据
     * @param key
     * @param nVal
     * @param onTaskRet
     * @return
     */
    public boolean roomSetData(String key,long nVal,OnTaskRet onTaskRet){
        IRoutine routine = RTRoom.getIns().getRoutine();
        // key and nVal are forwarded as a pair, with no range check on the long value.
        return routine != null ? routine.roomSetData(key,nVal,onTaskRet) : false;
    }

    public boolean containsStackLog(){
        // Static check on the log utility; it does not touch RTRoom or the routine.
        return GenseeLog.containsStackFile();
    }

    /**
     * 诊断
     * @param descr
     * @return
     */
    public String reportDiagonse(String descr,boolean bOnlyReportStack, boolean isZipCurLog){
        // The returned string comes straight from RTRoom; bOnlyReportStack and isZipCurLog are
        // passed along unchanged.
        return RTRoom.getIns().reportDiagonse(descr,bOnlyReportStack, isZipCurLog);
    }

    /**
     * Hands the room's known live information (title, video logo) to the room callback again.
     */
    public void getLiveInfo() {
        // Named get but returns nothing; the data reaches the caller through the room callback
        // given at init.
        RTRoom.getIns().queryLiveInfo();
    }

    /**
     * Seconds the room has been published, in the id of onTaskRet.
     */
    public boolean roomPublishTime(OnTaskRet onTaskRet) {
        return RTRoom.getIns().roomPublishTime(onTaskRet);
    }

    public boolean lodStop(String lodId, OnTaskRet onTaskRet) {
        IRoutine routine = RTRoom.getIns().getRoutine();
        // lodId is forwarded unchanged; without a routine the call returns false and nothing is
        // sent.
        return routine != null ? routine.lodStop(lodId, onTaskRet) : false;
    }

    /**
     * 主持人打开/关闭某人视频
     */
    public boolean roomOpenUserVideo(long userId, OnTaskRet onTaskRet) {
        IRoutine routine = RTRoom.getIns().getRoutine();
        // Opens another user's video by id; roomCloseUserVideo below is its counterpart.
        return routine != null ? routine.roomOpenUserVideo(userId, onTaskRet) : false;
    }

    public boolean roomCloseUserVideo(long userId, OnTaskRet onTaskRet) {
        IRoutine routine = RTRoom.getIns().getRoutine();
        return routine != null ? routine.roomCloseUserVideo(userId, onTaskRet) : false;
    }

    /**
     * Allows (true) or forbids (false) a user's chat.
     */
    public boolean chatEable(long userId, boolean enable, OnTaskRet onTaskRet) {
        IRoutine routine = RTRoom.getIns().getRoutine();
        // Forwards to the routine's chatEnable, but the public method is spelled chatEable, so
        // callers must use that name.
        return routine != null ? routine.chatEnable(userId, enable, onTaskRet) : false;
    }

    // ----------------------draw lines hongbao tip praise-------------------------
    public void setHongbaoCallback(IHongbaoCallBack callBack) {
        // The hongbao, tip and medal callbacks are set on RTRoom, like the audio and vote ones.
        RTRoom.getIns().setHongbaoCallBack(callBack);
    }

    public void setTipInfoCallback(ITipInfoCallBack callBack) {
        RTRoom.getIns().setTipInfoCallBack(callBack);
    }

    public void setMedalPraiseCallback(IMedalPraiseCallback callBack) {
        RTRoom.getIns().setMedalPraiseCallBack(callBack);
    }

    /**
     * Tip totals and top list; the answers come through ITipInfoCallBack.
     */
    public boolean tipQueryTotalAmount(OnTaskRet onTaskRet) {
        IRoutine routine = RTRoom.getIns().getRoutine();
        return routine != null ? routine.tipQueryTotalAmount(onTaskRet) : false;
    }

    public boolean tipQueryTopList(OnTaskRet onTaskRet) {
        IRoutine routine = RTRoom.getIns().getRoutine();
        return routine != null ? routine.tipQueryTopList(onTaskRet) : false;
    }

    public boolean hongbaoGrabHongbao(String hongbaoId, OnTaskRet onTaskRet) {
        IRoutine routine = RTRoom.getIns().getRoutine();
        // hongbaoId is forwarded unchanged; rejecting an unknown id is left to the routine.
        return routine != null ? routine.hongbaoGrabHongbao(hongbaoId, onTaskRet) : false;
    }

    public boolean hongbaoQueryHongbaoList(OnTaskRet onTaskRet) {
        IRoutine routine = RTRoom.getIns().getRoutine();
        return routine != null ? routine.hongbaoQueryHongbaoList(onTaskRet) : false;
    }

    public boolean hongbaoQueryHongbaoGrabList(String hongbaoId, OnTaskRet onTaskRet) {
        IRoutine routine = RTRoom.getIns().getRoutine();
        // Takes a hongbaoId like hongbaoGrabHongbao, while the two neighbouring list queries take
        // none.
        return routine != null ? routine.hongbaoQueryHongbaoGrabList(hongbaoId, onTaskRet) : false;
    }

    public boolean hongbaoQuerySelfGrabList(OnTaskRet onTaskRet) {
        IRoutine routine = RTRoom.getIns().getRoutine();
        // Last of the hongbao queries; like the others, it returns false and sends nothing when
        // there is no routine.
        return routine != null ? routine.hongbaoQuerySelfGrabList(onTaskRet) : false;
    }
}
