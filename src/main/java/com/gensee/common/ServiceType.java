package com.gensee.common;

/**
 * Kind of room: webcast or training (the INI's ServiceType 0 or 1).
 */
public enum ServiceType {
    WEBCAST, TRAINING;

    public static final ServiceType ST_CASTLINE = WEBCAST;
    public static final ServiceType ST_TRAINING = TRAINING;
}
