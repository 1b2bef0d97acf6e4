package com.gensee.parse;

import android.util.Xml;

import com.gensee.utils.GenseeLog;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

/**
 * Base of the pull parsers: walks a document and hands each start/end of document and tag to the
 * subclass. The attribute readers give "" or 0 for a missing or bad value.
 */
public abstract class PullBase {
    private static final String TAG = "PullBase";

    protected abstract void onStartDoc(XmlPullParser xParser);

    protected abstract void onEndDoc(XmlPullParser xParser);

    protected abstract void onStartTag(String tag, XmlPullParser xParser);

    protected abstract void onEndTag(String tag, XmlPullParser xParser);

    public abstract <T> T toParse(InputStream inStream);

    /**
     * False when the text is empty or not well-formed; what was read until then stays delivered.
     */
    public boolean parseXml(String xml) {
        if (xml == null || xml.length() == 0) {
            return false;
        }
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(new StringReader(xml));
            return parse(parser);
        } catch (XmlPullParserException e) {
            GenseeLog.w(TAG, "parseXml " + e);
            return false;
        }
    }

    protected boolean parse(XmlPullParser parser) {
        try {
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        onStartDoc(parser);
                        break;
                    case XmlPullParser.START_TAG:
                        onStartTag(parser.getName(), parser);
                        break;
                    case XmlPullParser.END_TAG:
                        onEndTag(parser.getName(), parser);
                        break;
                    default:
                        break;
                }
                // A subclass may have read ahead (nextEventType); the parser's current event
                // is where the walk goes on.
                if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                    break;
                }
                eventType = parser.next();
            }
            onEndDoc(parser);
            return true;
        } catch (XmlPullParserException | IOException e) {
            GenseeLog.w(TAG, "parse " + e);
            return false;
        }
    }

    /**
     * Moves to the next event and returns its type (END_DOCUMENT on error).
     */
    protected int nextEventType(XmlPullParser parser) {
        try {
            return parser.next();
        } catch (XmlPullParserException | IOException e) {
            return XmlPullParser.END_DOCUMENT;
        }
    }

    protected String getAttrStrValue(XmlPullParser parser, String attr) {
        String v = parser.getAttributeValue(null, attr);
        return v == null ? "" : v;
    }

    protected long getAttrLongValue(XmlPullParser parser, String attr) {
        try {
            return Long.parseLong(getAttrStrValue(parser, attr).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    protected int getAttrIntValue(XmlPullParser parser, String attr) {
        try {
            return Integer.parseInt(getAttrStrValue(parser, attr).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    protected byte getAttrByteValue(XmlPullParser parser, String attr) {
        try {
            return Byte.parseByte(getAttrStrValue(parser, attr).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
