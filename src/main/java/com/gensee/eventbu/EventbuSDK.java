/*
 * Sends user events to the upload URL in the login entity and turns incoming JSON broadcast
 * messages into vote and understanding callbacks. Every other method depends on the entity that
 * init stores. Until it is set, isInit fails and the publish and submit methods return false, null
 * or nothing. Vote and understanding tasks go through sendData, which stamps them with base and
 * extra fields and posts them on one shared submitter. Seat, card, vote-result, hand-up and leave
 * events each get a fresh submitter. Incoming messages arrive through notify and are routed by
 * their command field to the registered listener.
 */
package com.gensee.eventbu;

import com.gensee.common.GenseeConfig;
import com.gensee.entity.LoginResEntity;
import com.gensee.event.AnswerEvent;
import com.gensee.event.EventInfo;
import com.gensee.event.EventSubmitter;
import com.gensee.event.EventTask;
import com.gensee.event.SeatEvent;
import com.gensee.event.UserEvent;
import com.gensee.event.VoteEvent;
import com.gensee.net.AbsHandler;
import com.gensee.service.IBaseExtension;
import com.gensee.understands.UnderStandEvent;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.StringUtil;
import com.gensee.vote.Vote;

import org.json.JSONObject;

/**
 * Description:客户端上报信息
 */

public class EventbuSDK implements IBaseExtension {

    private static final String TAG = "EventbuSDK";


    /**
     * JSON key read from each incoming message to choose which branch of notify handles it.
     */
    private static final String JSON_TYPE_CONMAND = "command";
    /**
     * 通知
     */
    private EventListener listener;

    /**
     * Login data set by init. Null means the SDK is not ready, and every URL and id field sent is
     * derived from it.
     */
    private LoginResEntity entity;
    /**
     * Shared by every sendData call. Each call adds its task and replaces the listener, so the
     * listener passed in the latest call is the one set when synSubmit runs.
     */
    private EventSubmitter<EventbuTask> submitter = new EventSubmitter();

    /**
     * 设置监听
     *
     * @param listener
     */
    public void setListener(EventListener listener) {
        this.listener = listener;
    }

    /**
     * Must be called before any publish or submit method. Passing null returns the SDK to the
     * not-initialized state, because isInit only checks for null.
     */
    @Override
    public void init(LoginResEntity entity) {
        this.entity = entity;
    }

    @Override
    public void notify(String result) {
        // Only non-empty strings that begin with "{" are parsed. Anything else, including null,
        // only logs a warning.
        if (!StringUtil.isEmpty(result) && result.startsWith("{")) {
            GenseeLog.d(TAG, "notify listener = " + listener + " result:" + result);
            JSONObject jsonObj = AbsHandler.converToJson(result);
            // A command that matches none of the branches below is dropped without a log.
            String command = AbsHandler.getJsonString(jsonObj, JSON_TYPE_CONMAND);
            JSONObject mainObj = AbsHandler.getJSONObj(jsonObj, "main");
            // All three vote commands build a Vote from main and deliver it through onVotePublish.
            // The action set on it is the only way the listener can tell publish, answer and
            // deadline apart. With no listener registered, the message is not parsed.
            if ("vote_publish".equals(command)) {// 通知
                if (listener != null) {

                    Vote vote = convertVote(mainObj);
                    vote.setAction("vote_publish");
                    listener.onVotePublish(vote);
                }
            } else if ("vote_answer".equals(command)) {
                if (listener != null) {
                    Vote vote = convertVote(mainObj);
                    vote.setAction("vote_answer");
                    listener.onVotePublish(vote);
                }
            } else if ("vote_deadline".equals(command)) {// 设置截止作答时间
                if (listener != null) {
                    Vote vote = convertVote(mainObj);
                    vote.setAction("vote_deadline");
                    listener.onVotePublish(vote);
                }
            } else if ("understand".equals(command)) {
                if (listener != null) {
                    // Incoming understanding messages are always typed "publish-understand", and
                    // the event is then filled from main.
                    UnderStandEvent understands = new UnderStandEvent("publish-understand");
                    understands.fromJson(mainObj);
                    listener.onUnderstands(understands);
                }
            }
        } else {
            GenseeLog.w(TAG, "notify other message!");
        }
    }


    private Vote convertVote(JSONObject mainObj) {
        Vote vote = new Vote();
        return vote.fromJson(mainObj);
    }


    public boolean publishVote(Vote vote, EventSubmitter.OnSubmitListener listener) {
        if (!isInit() || vote == null) {
            GenseeLog.w(TAG, "publishVote vote is " + vote);
            return false;
        }
        // Overwrites any action already on the vote, so a Vote received through notify can be sent
        // again as a publish.
        vote.setAction("vote_publish");

        return sendData(vote, listener);
    }


    public boolean answerVote(Vote vote, EventSubmitter.OnSubmitListener listener) {
        if (!isInit() || vote == null) {
            GenseeLog.w(TAG, "answerVote vote is " + vote);
            return false;
        }

        vote.setAction("vote_answer");

        return sendData(vote, listener);
    }


    public boolean deadlineVote(Vote vote, EventSubmitter.OnSubmitListener listener) {
        if (!isInit() || vote == null) {
            GenseeLog.w(TAG, "deadlineVote vote is " + vote);
            return false;
        }

        vote.setAction("vote_deadline");

        return sendData(vote, listener);
    }

    /**
     * Returns the new event only when sendData reports success, so the caller holds the instance
     * that was sent. Null means either not initialized or the submit returned false.
     */
    public UnderStandEvent publishUnderstands(EventSubmitter.OnSubmitListener listener) {
        if (!isInit()) {
            return null;
        }

        UnderStandEvent understands = new UnderStandEvent("publish-understand");
        if (sendData(understands, listener)) {
            return understands;
        }

        return null;
    }

    public boolean answerUnderstand(String understandId,int operType,EventSubmitter.OnSubmitListener listener) {
        // A null or empty id is rejected before isInit is checked, and it returns false with the
        // same warning.
        if (StringUtil.isEmpty(understandId) || !isInit()) {
            GenseeLog.w(TAG, "answerUnderstand understandId = " + understandId);
            return false;
        }

        UnderStandEvent understands = new UnderStandEvent("confirm-understand");
        understands.setUnderstandId(understandId);
        // operType is passed to setConfirm unchanged.
        understands.setConfirm(operType);
        return sendData(understands, listener);
    }

    /**
     * 封装并提交数据
     */
    private boolean sendData(EventbuTask task, EventSubmitter.OnSubmitListener<EventbuTask> listener) {
        // The null result of initBuData is ignored here. Every caller reaches this point only
        // after isInit has passed.
        initBuData(task);
        submitter.addEventTask(task);
        submitter.setListener(listener);

        // Returns the boolean from synSubmit. The URL is the upload URL with "/event" appended.
        return submitter.synSubmit(getSubmitUrl());
    }

    /**
     * 离开事件
     *
     * @param leaveReason
     */
    public void submitLeaveEvent(final int leaveReason) {
        if (!isNeedSubmit() || !isInit()) {
            return;
        }

        UserEvent userEvent = new UserEvent();
        userEvent.setAction(2);
        userEvent.setLeaveReason(leaveReason);
        userEvent.setNickName(entity.getNickName());
        initBaseData(userEvent);

        // A fresh submitter keeps leave events off the shared vote submitter and attaches no
        // listener. The result of synSubmit is discarded.
        EventSubmitter<EventTask> submitter = new EventSubmitter<EventTask>();
        submitter.addEventTask(userEvent).synSubmit(getSubmitUrl());
    }

    /**
     * 班级报表
     */
    public void getClassReport(EventSubmitter.OnSubmitListener<EventInfo> listener) {
        if (!isInit()) {
            return;
        }
        EventInfo eventInfo = new EventInfo();
        initBaseData(eventInfo);
        eventInfo.addEventDataType(4);
        eventInfo.addEventDataType(16);
        eventInfo.addEventDataType(8);
        eventInfo.addEventDataType(32);
        eventInfo.addEventDataType(64);
        // Replaces the retry count of 10 that initBaseData set with 0.
        eventInfo.setFailTryTimes(0);

        EventSubmitter<EventInfo> submitter = new EventSubmitter<EventInfo>();
        submitter.addEventTask(eventInfo);
        submitter.setListener(listener);
        // Reports go to the upload URL plus "/client/event", not the "/event" used for
        // submissions.
        submitter.synSubmit(getReportUrl());
    }


    /**
     * 提交座位事件
     */
    public void submitSeatEvent(final int seatNo) {
        if (!isNeedSubmit() || !isInit()) {
            return;
        }
        GenseeLog.i(TAG, "start submitSeatEvent action=" + seatNo);

        SeatEvent seatEvent = new SeatEvent(seatNo);

        initBaseData(seatEvent);

        EventSubmitter<EventTask> submitter = new EventSubmitter<EventTask>();
        submitter.addEventTask(seatEvent).synSubmit(getSubmitUrl());
    }

    /**
     * 提交卡片问答事件
     */
    public void submitCardEvent(String answerId) {
        if (!isNeedSubmit() || !isInit()) {
            return;
        }

        GenseeLog.i(TAG, "start submitCardEvent card id=" + answerId);

        AnswerEvent answerEvent = new AnswerEvent();
        answerEvent.setAnswerId(answerId);

        initBaseData(answerEvent);

        EventSubmitter<EventTask> submitter = new EventSubmitter<EventTask>();
        submitter.addEventTask(answerEvent).synSubmit(getSubmitUrl());
    }

    /**
     * 提交答题事件
     */
    public void submitVoteEvent(String paperId, int rightAnswerNum, int topicTotal) {
        if (!isNeedSubmit() || !isInit()) {
            GenseeLog.w(TAG, "submitVoteEvent not need submit!");
            return;
        }

        GenseeLog.i(TAG, "start submitVoteEvent paperId = [" + paperId + "], rightAnswerNum = [" + rightAnswerNum + "], topicTotal = [" + topicTotal + "]");

        VoteEvent voteEvent = new VoteEvent();
        // initBaseData writes only ids, retry count and delay, so running it before the vote
        // fields are set changes nothing.
        initBaseData(voteEvent);
        voteEvent.setPaperId(paperId);
        voteEvent.setAnswerNumber(rightAnswerNum);
        voteEvent.setTopicTotal(topicTotal);

        EventSubmitter<EventTask> submitter = new EventSubmitter<EventTask>();
        submitter.addEventTask(voteEvent).synSubmit(getSubmitUrl());
    }

    /**
     * 提交举手事件
     */
    public void submitHandUpEvent() {
        if (!isNeedSubmit() || !isInit()) {
            return;
        }

        GenseeLog.i(TAG, "start submitHandUpEvent");
        // getBaseTask builds a plain EventTask with action "handup" and fills it with base data.
        new EventSubmitter<EventTask>().addEventTask(getBaseTask("handup")).synSubmit(getSubmitUrl());
    }

    /**
     * 提交加入会议事件
     */
    public void submitJoinEvent() {
        if (!isNeedSubmit() || !isInit()) {
            return;
        }

    }

    /**
     * Returns null when entity is null, because initBaseData does.
     */
    private EventTask getBaseTask(String action) {
        return initBaseData(new EventTask(action));
    }


    /**
     * Copies conference, site and user ids from the entity and reuses the user id as operator id.
     * It sets 10 retries and a delay value of 10, then returns the same task. When entity is unset
     * it returns null and leaves the task untouched.
     */
    private EventTask initBaseData(EventTask task) {
        if (entity == null) {
            GenseeLog.e(TAG, "initBaseData entity is null ,that not join room");
            return null;
        }
        task.setConfId(GenseeConfig.getConfId(entity));
        task.setSiteId(entity.getSiteId());
        task.setUserId(entity.getUserId());
        task.setOperaterUid(entity.getUserId());
        task.setFailTryTimes(10);
        task.setDelaySecond(10);

        return task;
    }

    /**
     * Adds the broadcast URL, service type and nickname on top of the base fields. Returns null if
     * the base fields could not be set.
     */
    private EventbuTask initBuData(EventbuTask task) {
        if (initBaseData(task) == null) {
            return null;
        }

        task.setAlbUrl(getAlbUrl());
        task.setServiceType(entity.getServicetype());
        task.setUserNickName(entity.getNickName());
        return task;
    }

    /**
     * The URL builders join a fixed path onto entity fields and need a non-null entity. For an
     * upload base X, getReportUrl gives X/client/event and getSubmitUrl gives X/event.
     */
    private String getReportUrl() {
        return entity.getBhvUploadUrl() + "/client/event";
    }

    private String getSubmitUrl() {
        return entity.getBhvUploadUrl() + "/event";
    }

    /**
     * The alb server plus "/albcmd/broadmsg", carried inside each EventbuTask.
     */
    private String getAlbUrl() {
        return entity.getAlbServer() + "/albcmd/broadmsg";
    }

    /**
     * 是否初始了
     */
    boolean isInit() {
        // Guard used by every public send method. It is package-private, so other classes in this
        // package can check readiness.
        if (entity == null) {
            GenseeLog.w(TAG, "isInit : not init or not join rooom");
            return false;
        }
        return true;
    }

    /**
     * 是否需要提交数据
     */
    private boolean isNeedSubmit() {
        // Always returns true, so this check in the submit methods never blocks a submission.
        return true;
    }
}
