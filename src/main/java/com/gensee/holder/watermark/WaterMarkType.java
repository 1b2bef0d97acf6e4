/*
 * Layout variants for the watermark, passed unchanged to the background drawable.
 */
package com.gensee.holder.watermark;

public enum WaterMarkType {
    PHONE_DEFAULT,
    PHONE_SAMLL,
    PAD_DEFAULT,
    PAD_SMALL
}
