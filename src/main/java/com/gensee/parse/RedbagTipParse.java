/*
 * Parses a reward-message XML string into a RewardResult through the start-tag callback of
 * PullBase. parseRedbagTipXml runs parseXml and returns the reword field. The field is created
 * only when a broadmessage element has type "tip" or "hongbao". Later tip/hongbao, username,
 * tousername and comment elements then fill it; they are ignored while it is null.
 */
package com.gensee.parse;

import com.gensee.entity.RewardResult;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * 解析云讲堂toast信息
 */
public class RedbagTipParse extends PullBase {

    /*************************** xml信息 ************************************/
    private final static String ATTR_TYPE = "type";
    /**
     * 信息头节点
     **/
    private static final String NODE_BROADMESSAGE = "broadmessage";

    /**
     * 公共的头节点（公共头信息）
     **/

    private static final String NODE_TIP = "tip";

    /**
     * 用户名字
     **/
    private static final String NODE_USER_NAME = "username";

    /**
     * 接受人用户名
     **/
    private static final String NODE_TO_USERNAME = "tousername";
    /**
     * 评论
     **/
    private static final String NODE_COMMENT = "comment";

    /**
     * tip类型的
     **/
    private static final String TYPE_TIP = "tip";

    /**
     * Shared between onStartTag and parseRedbagTipXml. It is not cleared before a parse, so a
     * document without a matching broadmessage returns the object left by an earlier call.
     */
    private RewardResult reword;

    /**
     * 解析到一般的重要信息
     *
     * @param string
     * @return
     */
    public RewardResult parseRedbagTipXml(String string) {
        parseXml(string);
        // Null if no broadmessage of type "tip" or "hongbao" was seen.
        return reword;
    }

    @Override
    protected void onEndDoc(XmlPullParser xParser) {
    }

    @Override
    protected void onEndTag(String tag, XmlPullParser xParser) {
    }

    @Override
    protected void onStartDoc(XmlPullParser xParser) {
    }

    /**
     * 解析到标签头节点
     *
     * @param tag
     * @param xParser
     */
    @Override
    protected void onStartTag(String tag, XmlPullParser xParser) {
        // A broadmessage with type "tip" or "hongbao" starts a new result and replaces any earlier
        // one. Any other type leaves reword unchanged.
        if (NODE_BROADMESSAGE.equals(tag)) {
            String attrStrValue = getAttrStrValue(xParser, ATTR_TYPE);
            if (TYPE_TIP.equals(attrStrValue)
                    || "hongbao".equals(attrStrValue)) {
                reword = new RewardResult();
                reword.setMsgType(attrStrValue);
            }
        } else if (NODE_TIP.equals(tag) || "hongbao".equals(tag)) {
            // 公共的信息
            if (null != reword) {
                reword.setAmount(getAttrLongValue(xParser, "amount"));
                reword.setId(getAttrStrValue(xParser, "id"));
                reword.setReceiverId(getAttrLongValue(xParser, "touser"));
                reword.setTime(getAttrLongValue(xParser, "time"));
                reword.setTotal(getAttrLongValue(xParser, "total"));
                reword.setUserId(getAttrLongValue(xParser, "userid"));
                reword.setHongbaoType(getAttrByteValue(xParser, "hongbaotype"));
                // The element's own "type" attribute goes into step. msgType keeps the
                // broadmessage type, so a broadmessage of type "hongbao" holding a hongbao element
                // with type "2" yields msgType "hongbao" and step "2".
                reword.setStep(getAttrStrValue(xParser, "type"));
                reword.setDuration(getAttrIntValue(xParser, "duration"));
            }
        } else if (NODE_USER_NAME.equals(tag)) {
            // 返回 发起红包人的名字
            if (null != reword) {
                // Advances past the start tag so getText returns the element's text. If the
                // document ends instead, the name stays unset.
                if (XmlPullParser.END_DOCUMENT == nextEventType(xParser)) {
                } else {
                    reword.setName(xParser.getText());
                }
            }
        } else if (NODE_TO_USERNAME.equals(tag)) {
            // 接收人用户名
            if (null != reword) {
                if (XmlPullParser.END_DOCUMENT == nextEventType(xParser)) {
                } else {
                    reword.setReceiver(xParser.getText());
                }
            }
        } else if (NODE_COMMENT.equals(tag)) {
            // 评论
            if (null != reword) {
                if (XmlPullParser.END_DOCUMENT == nextEventType(xParser)) {
                } else {
                    reword.setComment(xParser.getText());
                }
            }
        }
    }

    /**
     * The stream entry point builds nothing and always returns null.
     */
    @Override
    public <T> T toParse(InputStream inStream) {
        return null;
    }

}
