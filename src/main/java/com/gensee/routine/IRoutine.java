/*
 * Declares the request surface of a conference routine, grouped by area: a listener setter for
 * each event area, start-up and teardown calls, then requests for votes, cards, documents, as,
 * video, audio, chat, file transfer, lod, Q&A, lottery, room control, hongbao, tip and praise.
 * Most requests take an OnTaskRet callback and also return a boolean. A smaller set answers only
 * through the return value with no callback, such as the user lookups, voteQuary, docGetCurrentDoc
 * and the IDC and token getters.
 */
package com.gensee.routine;

import com.gensee.pdu.AbsAnno;
import com.gensee.pdu.PduDoc;
import com.gensee.taskret.AbsTaskRet;
import com.gensee.taskret.OnTaskRet;
import com.gensee.videoparam.VideoParam;
import com.gensee.vote.VoteGroup;

public interface IRoutine {

    public void setLogLevel(int level);

    /**
     * Each setter from here through setLodEvent takes the matching listener interface nested in
     * IRTEvent, one per area.
     */
    public void setAsEvent(IRTEvent.IAsEvent listener);

    public void setDocEvent(IRTEvent.IDocEvent listener);

    public void setAuidoEvent(IRTEvent.IAudioEvent listener);

    public void setChatEvent(IRTEvent.IChatEvent listener);

    public void setFtEvent(IRTEvent.IFtEvent listener);

    public void setQaEvent(IRTEvent.IQaEvent listener);

    public void setRoomEvent(IRTEvent.IRoomEvent listener);

    public void setVoteEvent(IRTEvent.IVoteEvent listener);

    public void setVideoEvent(IRTEvent.IVideoEvent listener);

    public void setLodEvent(IRTEvent.ILodEvent listener);


    /**
     * initWithParam and init have identical signatures, an XML parameter string plus a callback,
     * so the interface alone does not tell them apart.
     */
    public boolean initWithParam(String xmlParams, final OnTaskRet callback);

    public boolean init(String xmlParams, final OnTaskRet callback);

    /**
     * Unlike the other start-up calls, this takes no callback and reports only through its boolean
     * return.
     */
    public boolean initPrvgFromXml(String strPrvg);

    public boolean createRTRoutine(String confID, OnTaskRet callback);

    public boolean routineRelease(final OnTaskRet callback);


    public boolean join(final OnTaskRet callback);

    public boolean leave(boolean all, final OnTaskRet callback);

    /**
     * Returns a UserInfo directly rather than through a callback; UserInfo equality depends only
     * on id, so two snapshots of one user compare equal even when their role or status differ.
     */
    UserInfo getUserInfoByID(long userID);

    UserInfo getMyUserInfo();

    /**
     * Vote requests name a vote by its string id, except voteAdd and voteSubmit, which pass the
     * whole VoteGroup.
     */
    public boolean voteAdd(VoteGroup vote, final OnTaskRet l);

    public boolean voteDel(String voteID, final OnTaskRet l);

    public boolean voteDeadline(String voteID, final OnTaskRet l);

    public VoteGroup voteQuary(String voteID);

    public boolean voteSubmit(VoteGroup vote, final OnTaskRet l) ;

    public boolean votePublish(String voteID, boolean is, final OnTaskRet l);

    public boolean votePublishResult(String voteID,  final OnTaskRet l);

    /**
     * Import takes XML text and export takes a file path; neither takes a callback, so the boolean
     * is their only result.
     */
    public boolean voteImport(String votexml);

    public boolean voteExport(String path);

    public boolean voteAddThirdUrl(String url, final OnTaskRet callback);


    /**
     * Item ids and item texts are passed as two separate arrays, and duration is a plain int whose
     * unit the signature does not fix.
     */
    public boolean cardPublish(int cardType, int[] itemIds, String[] itemTexts, int duration, final OnTaskRet callback);

    public boolean cardPublishResult(int[] results, final OnTaskRet callback);

    public boolean cardSubmit(int[] answers, final OnTaskRet callback);

    public boolean cardEnd(final OnTaskRet callback);


    /**
     * docOpen takes an AbsTaskRet and an int synHost, whereas the other doc calls take an
     * OnTaskRet and a boolean; docSaveToServer also passes synHost as an int, and roomSetData
     * passes it as a long.
     */
    public boolean docOpen(String strUrl, int synHost, final AbsTaskRet callback);

    public boolean docNewWhiteboard(String docName, boolean bAsynHost, final OnTaskRet callback);

    public boolean docClose(int docId, boolean synHost, final OnTaskRet callback);

    public boolean docGotoPage(int docId, int pageId, boolean synHost, final OnTaskRet callback);

    public boolean docGotoAnimation(int docId,int pageId, int stepId, boolean synHost, final OnTaskRet callback);

    public boolean docAddAnnotation(int docId, int pageId, AbsAnno anno,
                                    final OnTaskRet callback);

    public boolean docRemoveAnnotation(int docId, int pageId, AbsAnno anno, final OnTaskRet callback);

    public boolean docRemoveAllAnnotation(int docId, int pageId, final OnTaskRet callback);

    public PduDoc docGetCurrentDoc();

    public boolean docSaveToServer(int synHost, final OnTaskRet callback);

    public boolean docRemoteOpen(String strId, final OnTaskRet callback);

    /**
     * docTranslateBegin, docTranslataData and docTranslateEnd all carry the same docId; the data
     * call adds page size, step count, text fields and a raw byte payload, and the end call
     * reports success as a boolean.
     */
    public boolean docTranslateBegin(int docId, final OnTaskRet callback);

    public boolean docTranslataData(int docId, int pageId, int width, int height, int stepCount,
                                    String title, String text, String anno, String extra,
                                    byte[] data, final OnTaskRet callback);

    public boolean docTranslateEnd(int docId, boolean success, final OnTaskRet callback);


    public boolean asBegin(boolean asBegin, final OnTaskRet callback);

    public boolean asEnd(final OnTaskRet callback);

    /**
     * Takes neither arguments nor a callback.
     */
    public boolean asForceKey();


    public boolean videoOpenCamera(final OnTaskRet callback);

    public boolean videoCloseCamera(final OnTaskRet callback);

    public boolean videoDisplayVideo(long userID, final OnTaskRet callback);

    public boolean videoUndisplayVideo(long userID, final OnTaskRet l);


    boolean videoSetParam(long userID, int videoWidth, int videoHeight, int videoRate, int videoFps, final OnTaskRet callback);

    boolean videoActive(long userID, boolean nPlayID,final OnTaskRet callback);

    boolean videoGetParam(long userID, VideoParam videoParam, final OnTaskRet callback);

    boolean videoSetSyncDisplay(boolean synHost, final OnTaskRet callback);


    public boolean audioOpenMic(final OnTaskRet callback);

    public boolean audioCloseMic(final OnTaskRet callback);

    public boolean audioOpenSpeaker(final OnTaskRet callback);

    public boolean audioCloseSpeaker(final OnTaskRet callback);

    /**
     * Volume is a Java byte, signed from -128 to 127; the signature sets no narrower range and
     * takes no callback.
     */
    public boolean audioSetMicVolume(byte vol);

    public boolean audioSetSpeakerVolume(byte vol);


    public boolean roomSetData(String strData, long synHost, final OnTaskRet callback);


    public boolean chatWithPublic(String msg, String type, final OnTaskRet callback);

    public boolean chatWithPersion(String msg, String type, long userID, final OnTaskRet callback);

    public boolean chatWithPanelist(String msg, String type, final OnTaskRet callback);

    /**
     * Addresses one user by a long id and toggles with value; the room user-control calls below
     * use the same long userID form.
     */
    public boolean chatEnable(long userID, boolean value, final OnTaskRet callback);


    public boolean ftUploadFile(String strPath, final OnTaskRet callback);

    /**
     * Download and both cancel calls identify the transfer by an int docID, while upload takes
     * only a path.
     */
    public boolean ftDownloadFile(int docID, String strPath, final OnTaskRet callback);

    public boolean ftCancelUpload(int docID, final OnTaskRet callback);

    public boolean ftCancelDownload(int docID, final OnTaskRet callback);


    /**
     * Lod entries are keyed by a string id in add, remove, stop, skip and pause, while lodStart
     * takes a name plus first and duration ints.
     */
    public boolean lodAdd(String id, String url, final OnTaskRet callback);

    public boolean lodRemove(String id, final OnTaskRet callback);

    public boolean lodStart(String name, int first, int duration, final OnTaskRet callback);

    public boolean lodStop(String id, final OnTaskRet callback);

    public boolean lodSkip(String id, int pos, final OnTaskRet callback);

    public boolean lodPause(String id, final OnTaskRet callback);

    /**
     * Returns void, so it gives no success signal at all.
     */
    public void qaHistoryOff(boolean off);

    /**
     * Carries two separate booleans, setEnable and enable, besides answerByVoice.
     */
    boolean qaSetState(boolean setEnable, boolean enable, boolean answerByVoice, final OnTaskRet callback);

    public boolean qaAssign2Panelist(String questionID, long processor, final OnTaskRet callback);

    boolean qaPush2Panelist(String questionID, final OnTaskRet callback);

    boolean qaPublish(String questionID, boolean publish, final OnTaskRet callback);

    boolean qaSetReplyByVoice(String questionID, boolean replyByVoice,
                              final OnTaskRet callback);

    /**
     * The voice variant takes a boolean status, while qaNowReplyingByText takes an int.
     */
    boolean qaNowReplyingByVoice(String questionID, boolean bStatus, final OnTaskRet callback);

    boolean qaNowReplyingByText(String questionID, int bStatus, final OnTaskRet callback);

    boolean qaAddQuestion(String msg, final OnTaskRet callback);

    boolean qaAddAnswer(String questionID, String answer, final OnTaskRet callback);


    /**
     * lotteryBegin and lotteryCancel take only a callback; lotteryEnd adds one string argument.
     */
    public boolean lotteryBegin(final OnTaskRet callback);

    public boolean lotteryEnd(String string, final OnTaskRet callback);

    boolean lotteryCancel(final OnTaskRet callback);


    boolean roomPushUserList2Web(boolean push, final OnTaskRet callback);

    boolean roomPushUserQuantity2Web(boolean push, final OnTaskRet callback);

    boolean roomGetFakeUserBaseQuantity(final OnTaskRet callback);

    boolean roomSetFakeUserBaseQuantity(int nCount, final OnTaskRet callback);

    /**
     * roomPublish and roomRecord pass their status as a byte.
     */
    boolean roomPublish(byte nStatus, final OnTaskRet callback);

    boolean roomRecord(byte nStatus, final OnTaskRet callback);

    public boolean roomLock(boolean lock, final OnTaskRet callback);

    boolean roomEjectUser(long userID, boolean isToy, final OnTaskRet callback);

    boolean roomNotifyBroadcastMsg(String msg, boolean save,
                                   final OnTaskRet callback);

    boolean roomSetWebLayout(int nMode, final OnTaskRet callback);

    boolean roomUpgradeUserClient(long userID,
                                  final OnTaskRet callback);

    boolean roomGrantHost(long userID, final OnTaskRet callback);


    public boolean roomOpenUserAudio(long userID, final OnTaskRet callback);

    public boolean roomInvateUserAudio(long userID, boolean micNoticeOn, final OnTaskRet l);

    boolean roomCloseUserAudio(long userID, final OnTaskRet callback);

    boolean roomOpenUserVideo(long userID, final OnTaskRet callback);

    boolean roomCloseUserVideo(long userID, final OnTaskRet callback);

    boolean roomRename(long userID, String userName, final OnTaskRet callback);

    boolean roomSetUserTopmost(long userID, boolean isTopMost, final OnTaskRet callback);

    public boolean roomGrantPresentor(long userID, final OnTaskRet callback);

    boolean roomRollcall(int nRollCallType, final OnTaskRet callback);

    /**
     * roomHandup sends a data string, while roomHanddown takes only the isOperByHost flag.
     */
    boolean roomHandup(String strData,final OnTaskRet callback);
    boolean roomHanddown(boolean isOperByHost,final OnTaskRet callback);

    boolean roomRollcallAck(final OnTaskRet callback);

    boolean roomSaveRollcallResult(final OnTaskRet callback);

    /**
     * The IDC list and current id are read without a callback; only changing the current IDC takes
     * one.
     */
    public IDCInfo[] roomIDCGetList();

    public String roomIDCGetCurrent();


    public boolean roomIDCSetCurrent(String idcId, final OnTaskRet callback);

    /**
     * roomGetToken and roomDetectToken return an int with no callback, while roomReleaseToken
     * takes a callback.
     */
    int roomGetToken();

    int roomDetectToken();

    boolean roomReleaseToken(final OnTaskRet callback);

    /**
     * Red envelope, tip and praise sinks and requests, and screen-share push. Each request answers
     * through the event set here; praise types are "medal" and "favour".
     */
    void setHongbaoEvent(IRTEvent.IHongbaoEvent listener);

    void setTipInfoEvent(IRTEvent.ITipInfoEvent listener);

    void setMedalPraiseEvent(IRTEvent.IMedalPraiseEvent listener);

    boolean hongbaoGrabHongbao(String hongbaoId, final OnTaskRet callback);

    boolean hongbaoQueryHongbaoList(final OnTaskRet callback);

    boolean hongbaoQueryHongbaoGrabList(String hongbaoId, final OnTaskRet callback);

    boolean hongbaoQuerySelfGrabList(final OnTaskRet callback);

    boolean tipQueryTotalAmount(final OnTaskRet callback);

    boolean tipQueryTopList(final OnTaskRet callback);

    boolean getPraiseInfo(String type, long userId, final OnTaskRet callback);

    boolean setPraiseInfo(String type, int value, final OnTaskRet callback);

    boolean sendPraise(String type, long receiverId, final OnTaskRet callback);

    boolean getPraiseRecvList(String type, final OnTaskRet callback);

    boolean asPushModeEnable(boolean enable, final OnTaskRet callback);

    /**
     * Here fps and format come before width and height, but videoSendData below takes width and
     * height before format and adds rotate, so argument order cannot be copied between the two.
     */
    boolean asPushData(byte[] data, int fps, int format, int width, int height, final OnTaskRet callback);

    /**
     * Own captured frame, sent on the caller's (capture) thread, not as a task.
     */
    boolean videoSendData(byte[] data, int width, int height, int format, int rotate);

    /**
     * Interface constants are implicitly public, static and final; the codes are the bytes 0, 1
     * and 2.
     */
    interface IToken {
        byte TOKEN_NONE = 0;
        byte TOKEN_AS = 1;
        byte TOKEN_LOD = 2;
    }
}
