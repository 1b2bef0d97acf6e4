/*
 * Detects and strips characters picked out by a single code-point predicate. Both public methods
 * share isEmojiCharacter, but containsEmoji tests code points while filterEmoji tests single
 * UTF-16 chars.
 */
package com.gensee.utils;

import android.text.TextUtils;

public class EmojiTools {
    public static boolean containsEmoji(String word) {
        if (TextUtils.isEmpty(word)) {
            return false;
        }
        boolean isEmoji = false;
        int nLen = word.length();
        for (int i = 0; i < nLen; i++) {
            // codePointAt is called at every char index. At a high surrogate it yields the full
            // code point, e.g. 0x1F600. At the low half that follows it yields the lone surrogate,
            // which also matches.
            isEmoji = isEmojiCharacter(word.codePointAt(i));
            if (isEmoji) {
                break;
            }
        }
        return isEmoji;
    }

    public static String filterEmoji(String source) {
        if (!containsEmoji(source)) {
            return source;
        }
        StringBuilder buf = null;
        int length = source.length();
        for (int i = 0; i < length; i++) {
            // Each char is tested alone, so a supplementary character is dropped as two surrogate
            // halves. Both halves lie in 0xD800-0xDFFF, which the first clause accepts.
            char codePoint = source.charAt(i);
            if (!isEmojiCharacter(codePoint)) {
                if (buf == null) {
                    buf = new StringBuilder(source.length());
                }
                buf.append(codePoint);
            }

        }
        // buf stays null only when every char was removed, which gives an empty string. A null
        // input has already returned null from the early exit.
        if (buf == null) {
            return "";
        } else {
            return buf.toString();
        }
    }

    private static boolean isEmojiCharacter(int codePoint) {
        // && binds tighter than ||, so the first parenthesised group is one term. It matches
        // 0x01-0x1F other than tab, LF and CR, all surrogates, and 0xFFFE-0xFFFF. The listed
        // symbol ranges are alternatives OR-ed after it.
        return (codePoint != 0x0) &&
                (codePoint != 0x9) &&
                (codePoint != 0xA) &&
                (codePoint != 0xD) &&
                ((codePoint < 0x20) || (codePoint > 0xD7FF)) &&
                ((codePoint < 0xE000) || (codePoint > 0xFFFD)) &&
                (codePoint < 0x10000) ||
                (codePoint == 0xA9) || (codePoint == 0xAE) || (codePoint == 0x2122)
                || (codePoint == 0x3030)
                || ((codePoint >= 0x25B6) && (codePoint <= 0x27BF)) || (codePoint == 0x2328)
                || ((codePoint >= 0x23E9) && (codePoint <= 0x23FA))
                || ((codePoint >= 0x1F000) && (codePoint <= 0x1FFFF))
                || ((codePoint >= 0x2702) && (codePoint <= 0x27B0))
                || ((codePoint >= 0x1F601) && (codePoint <= 0x1F64F));
    }
}
