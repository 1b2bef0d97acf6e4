/*
 * Collects the event interfaces that the room modules answer to, one nested interface per module,
 * together with the constants their arguments use. An implementer takes one module's interface, as
 * ChatEventImpl does for IChatEvent, and receives that module's notifications. Some members return
 * data to the caller instead, such as camera queries, settings queries, onGetContext,
 * onFtFileUploadGetData and the share-state queries. Join results, leave reasons, user updates,
 * layouts and Q&A states are plain int constants rather than enums, so they are compared by value.
 */
package com.gensee.routine;

import android.content.Context;
import android.os.Handler;

import com.gensee.card.Card;
import com.gensee.entity.RewardResult;
import com.gensee.ft.FtFile;
import com.gensee.hongbao.GrabInfo;
import com.gensee.hongbao.HongbaoInfo;
import com.gensee.hongbao.TipInfo;
import com.gensee.hongbao.UserGrabInfo;
import com.gensee.pdu.AbsAnno;
import com.gensee.pdu.PduDoc;
import com.gensee.pdu.PduPage;
import com.gensee.praise.PraiseInfo;
import com.gensee.praise.PraiseUserInfo;
import com.gensee.qa.QaQuestion;
import com.gensee.vote.VoteGroup;

public interface IRTEvent {
    /**
     * Byte state codes 0 to 3, visible by simple name inside every nested interface.
     */
    byte STATE_NONE = 0;// none
    byte STATE_RUNNING = 1;// running
    byte STATE_STOP = 2;// stop
    byte STATE_PAUSE = 3;// pause

    public interface IModule {
        /**
         * Two methods each module exposes; setHandler takes an Android Handler, named here as the
         * UI handler.
         */
        public void exit();

        public void setHandler(Handler uiHandler);
    }

    public enum SYNC_MODE {//同步模式
        SYNC_NONE, SYNC_AUTO
    }

    public enum LAYOUT_TYPE {//布局模式
        LAYOUT_ALL, LAYOUT_VIDEO, LAYOUT_SINGLE
    }

    public enum CHAT_TYPE {
        CHAT_TYPE_PRIVATE, CHAT_TYPE_BROADCAST, CHAT_TYPE_PANELIST
    }

    public enum DATA_TYPE {
        DOC_TYPE, LOD_TYPE, VOTE_TYPE, FT_TYPE
    }

    public interface IRoomEvent {
        /**
         * ROSTRUM, ASKER, ROSTRUM_DOWN and ASKER_DOWN are the powers of two 1, 2, 4 and 8;
         * VIDEO_UP also has the value 1.
         */
        public final static int SELF_ACTION_VIDEO_UP = 1;// 我摄像头启动
        public final static int SELF_ACTION_ROSTRUM = 1;// 我可以发小喇叭
        public final static int SELF_ACTION_ASKER = 2;// 我可以签到
        public final static int SELF_ACTION_ROSTRUM_DOWN = 4;//我小喇叭禁用
        public final static int SELF_ACTION_ASKER_DOWN = 8;//我签到禁用

        /**
         * 初始化结果
         *
         * @param b true:成功
         */
        void OnInit(boolean b);

        /**
         * 加入会议结果
         *
         * @param i  0成功 ，其他 错误码
         *           JoinResult
         */
        void OnRoomJoin(int i, long id, boolean b);

        // 会议被锁定
        void OnRoomLock(boolean b);

        /**
         * 离开会议
         *
         * @param code 原因
         *             LeaveReason
         */
        void OnRoomLeave(int code);

        void OnNetworkReport(byte b);

        void OnRoomSendLog();

        void OnRoomReconnecting();

        void OnRoomUserJoin(UserInfo person);

        void OnRoomUserUpdate(UserInfo person, int flag);

        /**
         * A leave carries only the id, while a join or an update carries the whole UserInfo.
         */
        void OnRoomUserLeave(long id);

        // 云课堂active user web页面布局
        void OnRoomWebLayoutChange(int layout);

        // 发布
        void OnRoomPublish(State state);

        // 录制状态变化
        void OnRoomRecord(State state);

        void OnRoomData(String tag, long id);

        void OnRoomHandup(long id, String platform);

        void OnRoomHanddown(long id);

        void OnRoomRollcall(int timeLen);

        void OnRoomRollcallAck(long id);

        void OnRoomBroadcastMsg(String msg);

        // 抽奖
        void OnLottery(byte type, String names);

        void OnUpgradeNotify(String url);

        void OnRoomPushUserQuantity2WebChange(boolean bEnable);

        void OnRoomPushUserList2WebChange(boolean bEnable);

        /**
         * Codes run from -1 to 8, and JR_ERROR_GETPARAM is the only negative one.
         */
        interface JoinResult {// 加入会议结果，来自于OnRoomJoin
            public final static int JR_ERROR_GETPARAM = -1;// 获取加入会议参数错误或者取配置错误
            public final static int JR_OK = 0; // 成功
            public final static int JR_ERROR = 1; // 未知错误
            public final static int JR_ERROR_LOCKED = 2; // 房间锁定状态，禁止加入
            public final static int JR_ERROR_HOST = 3;// 主持人错误
            public final static int JR_ERROR_LICENSE = 4; // License用完，无法加入会议
            public final static int JR_ERROR_CODEC = 5;// 编码器错误
            public final static int JR_ERROR_TIMESUP = 6; // 时间已到
            public final static int JR_ERROR_IP_DENY = 7;// 当前用户的IP被拒绝访问
            public final static int JR_NOT_ATTENDE = 8;// 当前用户没有参会权限
        }

        /**
         * Codes 0 to 4 for OnRoomLeave's code argument.
         */
        interface LeaveReason {// 会议结束原因
            public final static int LR_NORMAL = 0; // 正常退出
            public final static int LR_EJECTED = 1;// 被踢出房间
            public final static int LR_TIMESUP = 2; // 时间到了
            public final static int LR_CLOSED = 3; // 房间结束
            public final static int LR_EJECTED_IP_DENY = 4;// ip权限没有
        }

        /**
         * Five consecutive codes, 0 to 4, rather than separate bits: UF_STATUS (3) has the same
         * bit pattern as UF_ROLE | UF_PRI.
         */
        interface UserUpdateFlag {// OnRoomUserUpdate的flag取值
            int UF_ALL = 0x00000000;// 全部
            // 角色发生变化
            int UF_ROLE = 0x00000001;
            int UF_PRI = 0x00000002;// 权限变化
            int UF_STATUS = 0x00000003;// 状态变化
            int UF_ORDER = 0x00000004;// 次序发生变化
        }

        /**
         * These are String constants, so compare them with equals, not ==.
         */
        public interface AppPlatform {
            public final static String APP_PHONE = "phone";
            public final static String APP_TABLET = "tablet";
        }

        /**
         * Each value equals the constant's ordinal, from 0 for MODULE_CHAT to 6 for MODULE_AS, so
         * getValue and ordinal() agree only as long as the order and the numbers stay unchanged.
         */
        enum ModuleType {
            MODULE_CHAT(0), MODULE_AUDIO(1), MODULE_VIDEO(2), MODULE_DOC(3), MODULE_VOTE(4), MODULE_LOD(5), MODULE_AS(6);

            /**
             * Set only in the constructor.
             */
            private int value;

            ModuleType(int v) {
                value = v;
            }

            public int getValue() {
                return this.value;
            }
        }

        /**
         * Query and set come as two overloads each, split by value type; only the int query
         * carries a default, defval, and both set methods return a boolean.
         */
        int OnSettingQuery(String key, int defval);

        String OnSettingQuery(String key);

        boolean OnSettingSet(String key, int value);

        boolean OnSettingSet(String key, String value);
    }

    /**
     * Each audio change has its own method; speaker level comes in two overloads, one with only
     * the level and one that adds a userId. onGetContext is the one member here that returns a
     * value, an Android Context.
     */
    public interface IAudioEvent {
        // 加入音频结果
        void onAudioJoinConfirm(boolean ok);

        // 麦克风可用
        void onAudioMicAvailable(boolean available);

        // 麦克风关闭
        void onAudioMicClosed();

        // 麦克风打开
        void onAudioMicOpened();

        // 麦克风说话级别
        void onAudioMicLevel(short level);

        // 麦克风音量
        void onAudioMicVolume(short volume);

        // 扬声器可用
        void onAudioSpeakerAvailable(boolean available);

        // 扬声器关闭
        void onAudioSpeakerClosed();

        // 扬声器打开
        void onAudioSpeakerOpened();

        // 扬声器说话级别
        void onAudioSpeakerLevel(short level);

        // 某人的说话级别
        void onAudioSpeakerLevel(short level, long userId);

        // 音频流播放状态
        void onAudioStreamPlayStatus(int status);

        // 获取上下文
        Context onGetContext();

        // 扬声器音量
        void onAudioSpeakerVolume(short volume);
    }

    /**
     * Download and upload are reported per file id nFID; onFtFileDownload takes its arguments in
     * the order nFID, nOffset, total, data.
     */
    public interface IFtEvent {
        void onFtJoinConfirm(boolean ok);

        /***
         * 资料下载开始
         *
         * @param nFID
         *            资料地址
         */
        void onFtFileDownloadBegin(int nFID);

        /***
         * 资料下载数据处理
         *
         * @param nFID
         *            资料地址
         *
         * @param total
         *            资料总长度
         *
         * @param nOffset
         *            资料偏移位置
         *
         * @param data
         *            数据内容
         */
        void onFtFileDownload(int nFID, int nOffset, int total, byte[] data);

        /***
         * 资料下载结束
         *
         * @param nFID
         *            资料地址
         *
         * @param sc
         *            结果
         */
        void onFtFileDownloadEnd(int nFID, boolean sc);

        /**
         * Unlike the other members, returns an int and is handed a buffer from the caller.
         */
        int onFtFileUploadGetData(String sPath, int nOffset, byte[] buf);

        void onFtFileUploadBegin(int nFID);

        void onFtFileUploadEnd(int nFID, boolean sc);

        void onFtFileUpload(int nFID, int nue);

        // 有文件推送
        void onFtNewFile(FtFile ft);

        // 有文件移除
        void onFtRemoveFile(int fileId);

        /**
         * The minimum is a short while the maximum is an int.
         */
        void onSettingUpdate(short minSize, int maxSize);
    }

    /**
     * Pages, animations and annotations are addressed by nDocId; annotations also by page number.
     */
    public interface IDocEvent {
        /**
         * 初始化结果
         *
         * @param ok true成功，false失败
         */
        void onDocJoinConfirm(boolean ok);

        /**
         * 文档已打开
         *
         * @param pdu pdu文档
         */
        void onDocOpened(PduDoc pdu);

        /**
         * 文档已关闭
         *
         * @param nDocId 关闭的文档ID
         */
        void onDocClosed(int nDocId);

        /**
         * nPages comes with every page change along with the page number.
         */
        void onDocGotoPage(int nDocId, int nPageNum, int nPages);

        void onDocGotoAnimation(int nDocId, int nAniId, int nStep);

        /**
         * @param pdu  页面pdu
         * @param data 页面数据
         */
        void onDocPageReady(int nDocId, PduPage pdu, byte[] data);

        /**
         * Annotations arrive as AbsAnno objects but are removed by a long id alone.
         */
        void onDocReceiveAnno(int nDocId, int nPageNum, AbsAnno annoElem);

        void onDocRemoveAnno(int nDocId, int nPageNum, long nAnnotationId);

        void onDocSavedOnServer(int nDocId, boolean ok, boolean sucess);
    }

    /**
     * Every event carries a LiveodItem except failure and removal, which pass a reason string and
     * a resource id string.
     */
    public interface ILodEvent {
        void onLodJoinConfirm(boolean ok);

        /**
         * 开始播放 某个视频
         */
        void onLodStart(LiveodItem item);

        /**
         * 播放该视频
         */
        void onLodSkip(LiveodItem item);

        /**
         * 播放该视频，发生错误
         */
        void onLodFailed(String reason);

        /**
         * 暂停 某个视频
         */
        void onLodPause(LiveodItem item);

        /**
         * 终止某个视频
         */
        void onLodStop(LiveodItem item);

        /**
         * 某个正在播放
         */
        void onLodPlaying(LiveodItem item);

        /**
         * 某个视频播放资源添加到某列表中
         */
        void onLodResourceAdd(LiveodItem item);

        /**
         * 某个视频播放资源从某个列表中移除了
         *
         * @param id 资源ID
         */
        void onLodResourceRemove(String id);
    }

    /**
     * Mixes members the implementer answers (camera count, device name, start and stop of capture
     * with boolean results) with notifications about users' video.
     */
    public interface IVideoEvent {
        /**
         * 获得摄像头数量
         */
        int getNumberOfCameras();

        /**
         * 获得摄像头名字
         *
         * @param cameId 摄像头 Id
         */
        String getDeviceName(int cameId);

        /**
         * 开始采集视频
         *
         * @param userId       自己ID
         * @param deviceName   摄像头
         * @param nWidthLimit  最宽
         * @param nHeightLimit 最高
         * @param nBitrate     比特率
         */
        boolean startCaptureVideo(long userId, String deviceName, int nWidthLimit, int nHeightLimit, int nBitrate);

        /**
         * 停止视屏采集上传数据
         */
        boolean stopCaptureVideo();

        /**
         * 加入视频模块结果
         *
         * @param ret true成功
         */
        void onVideoJoinConfirm(boolean ret);

        /**
         * 摄像头设备可用
         */
        void onVideoCameraAvailiable(boolean available);

        /**
         * 摄像头打开
         */
        void onVideoCameraOpened();

        /**
         * 摄像头关闭
         */
        void onVideoCameraClosed();

        /**
         * 有人上线
         */
        void onVideoJoin(UserInfo user);

        /**
         * 有人掉线
         */
        void onVideoLeave(long id);

        /**
         * 有人发言
         *
         * @param actived true为有发言，false为取消发言
         */
        void onVideoActived(UserInfo user, boolean actived);

        /**
         * 开启某个人摄像头
         */
        void onVideoDisplay(UserInfo user);

        /**
         * 关闭某个人的摄像头
         */
        void onVideoUndisplay(long id);

        /**
         * 视频数据渲染
         *
         * @param userId  上麦用户ID
         * @param nWidth  视频宽
         * @param nHeight 视频高
         * @param data    视频数据
         * @param length  数据长度
         */
        void onVideoData4Render(long userId, int nWidth, int nHeight, int format, float degree, byte[] data, int length);

        /**
         * 同步视频时回调
         *
         * @param bSyncHostLayout 同步 true/不同步 false
         * @param userIds         主持人选中的用户ID
         */
        void onVideoSyncDisplay(boolean bSyncHostLayout, long[] userIds);
    }

    /**
     * ChatEventImpl implements this interface; it forwards join, private, public and enable events
     * to its callback and only logs the panelist and emotion ones.
     */
    public interface IChatEvent {
        // 聊天初始化结果
        void OnChatJoinConfirm(boolean ok);

        // 私聊的信息
        void OnChatWithPersion(final UserInfo userInfo, final String msg, final String rich);

        // 给主讲人发出去的
        void OnChatWithPanelist(final UserInfo userInfo, String msg, String rich);

        // 公聊的信息
        void OnChatWithPublic(UserInfo userInfo, String msg, String rich);

        // 我可以聊天 false 禁言
        void OnChatMyselfEnable(boolean bEnable);

        // 表情更新
        void OnChatEmotionIconUpdate(String imgUrl);
    }

    /**
     * Besides the join confirm and the three share events, two queries report whether a share is
     * running and whether it is the user's own.
     */
    public interface IAsEvent {

        void onAsJoinConfirm(boolean confirm);

        /**
         * 共享开始
         *
         * @param userId 用户ID
         */
        void onAsBegin(long userId);

        /**
         * 共享结束
         */
        void onAsEnd();

        /**
         * 处理共享数据
         *
         * @param data   数据信息
         * @param width  宽度
         * @param height 高度
         */
        void onAsData(byte[] data, int width, int height);

        boolean isAsPlaying();

        /**
         * Whether the screen share running now is the own one.
         */
        boolean isSelfAsPlaying();
    }

    // 房间布局
    public interface IWebLayout {
        // 文档 课件为主
        public final static int WEB_LAYOUT_MAJOR_DOC = 0;
        // 视频（讲师主屏）
        public final static int WEB_LAYOUT_MAJOR_VIDEO = 3;
        // 讲师视频全屏
        public final static int WEB_LAYOUT_MAX_VIDEO = 1;
        // 课件全屏
        public final static int WEB_LAYOUT_MAX_DOC = 2;
    }

    /**
     * Vote events carry a VoteGroup with a sender or receiver id; card events carry answers as int
     * arrays.
     */
    public interface IVoteEvent {
        void OnVoteJoinConfirm(boolean ok);

        void OnVotePublish(VoteGroup voteGroup, long sender);

        void OnVoteDel(VoteGroup voteGroup, long sender);

        /**
         * 提交投票
         */
        void OnVoteSubmit(VoteGroup voteGroup, long receiver);

        void OnVoteAdd(VoteGroup voteGroup, long sender);

        void OnVotePublishResult(VoteGroup voteGroup, long receiver);

        void OnVoteDeadline(VoteGroup voteGroup, long sender);

        void OnVotePostUrl(String url, long sender);

        /**
         * 有卡片推送
         *
         * @param card 卡片信息
         */
        void onCardPublish(Card card);

        /**
         * 卡片结束
         */
        void onCardEnd();

        /**
         * 卡片发布结果
         *
         * @param cardId       cardID
         * @param answerCount  答案个数
         * @param answerIds    答案ID
         * @param answerIdSize 答案个数
         */
        void onCardResultPublish(int cardId, int answerCount, int answerIds[], int answerIdSize[]);

        /**
         * 卡片提交
         *
         * @param senderId  用户ID
         * @param answerIds 答案数组
         */
        void onCardSubmit(long senderId, int answerIds[]);
    }

    /**
     * Codes 0 to 8 for OnQaQuestion's status; IQaEvent extends this interface, so the constants
     * can be reached through it too.
     */
    public interface IQAState {
        public static final int QA_STATE_QUESTION = 0; // 提出问题
        public static final int QA_STATE_ANSWER = 1; // 回答问题
        public static final int QA_STATE_PUBLISH = 2; // 发布问题
        public static final int QA_STATE_CANCEL_PUBLISH = 3;// 取消发布问题
        public static final int QA_STATE_PUSH = 4; // 自问自答
        public static final int QA_STATE_ASSIGN = 5; // 阅读问题
        public static final int QA_STATE_VOICE_REPLY = 6; // 语音回答
        public static final int QA_STATE_VOICE_REPLYING = 7; // 正在上麦语音回答
        public static final int QA_STATE_TEXT_REPLYING = 8; // 文字回答
    }

    /**
     * onQaJoinConfirm reports an int code, whereas the other modules' join confirms here take a
     * boolean.
     */
    public interface IQaEvent extends IQAState {
        /**
         * 初始化结果
         *
         * @param nRet 错误码
         */
        void onQaJoinConfirm(int nRet);

        /**
         * 有新的的问题和消息
         *
         * @param question 问答实体
         * @param status   状态，见 IQAState
         */
        void OnQaQuestion(QaQuestion question, int status);

        /**
         * qa开关标志更新
         *
         * @param allowAnonymous 是否允许匿名提问
         * @param allowVoice     是否允许语音提问
         * @param allowText      是否允许文字提问
         */
        void OnQaSettingUpdate(boolean allowAnonymous, boolean allowVoice, boolean allowText);
    }

    /**
     * Where a result is reported it is an int code, except onHongbaoQueryBalance, which reports a
     * boolean; money amounts are ints.
     */
    public interface IHongbaoEvent {
        void onHongbaoCreate(int result, String hongbaoId);

        void onHongbaoGrabHongbao(int result, String hongbaoId, int money);

        void onHongbaoQueryHongbaoList(HongbaoInfo[] hongbaoInfos);

        void onHongbaoQueryHongbaoGrabList(String hongbaoId, GrabInfo[] grabInfos);

        void onHongbaoQuerySelfGrabList(UserGrabInfo[] grabs);

        void onHongbaoQueryBalance(boolean result, int money);

        void onHongbaoComingNotify(HongbaoInfo hongbaoInfo);

        void onHongbaoGrabbedNotify(String hongbaoId, GrabInfo grabInfo, int hongbaoType);
    }

    /**
     * Both queries carry an int result code; onTipNotify gets a RewardResult together with the
     * total amount.
     */
    public interface ITipInfoEvent {
        void onTipQueryTotalAmount(int result, int totalAmount);

        void onTipQueryTopList(int result, TipInfo[] tips);

        void onTipNotify(RewardResult result, int totalAmount);
    }

    /**
     * Praise and medal answers; type is "medal" or "favour".
     */
    public interface IMedalPraiseEvent {
        void onSetPraiseInfo(int code, String type, PraiseUserInfo praiseUserInfo);

        void onGetPraiseInfo(int code, String type, PraiseUserInfo praiseUserInfo);

        void onSendPraise(int code, String type, PraiseUserInfo senderInfo);

        void onGetPraiseTotal(int code, String type, int count);

        /**
         * Here type comes before code, while the other five methods put code first.
         */
        void onSendPraiseNotify(String type, int code, PraiseUserInfo senderInfo, PraiseUserInfo receiverInfo, String ctx);

        void onGetPraiseRecvList(int code, String type, PraiseInfo[] praiseInfos);
    }
}
