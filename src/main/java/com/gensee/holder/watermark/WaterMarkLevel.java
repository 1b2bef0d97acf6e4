/*
 * Three watermark strength levels; the holder maps the integers 0, 1 and 2 onto them.
 */
package com.gensee.holder.watermark;

public enum  WaterMarkLevel {
    LOW,
    MIDDLE,
    HIGHER,
}
