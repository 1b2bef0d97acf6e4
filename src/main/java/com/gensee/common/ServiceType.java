package com.gensee.common;

/**
 * Kind of room: 0 webcast, 1 training (the INI's ServiceType value).
 */
public enum ServiceType {
    WEBCAST(0), TRAINING(1);

    public static final ServiceType ST_CASTLINE = WEBCAST;
    public static final ServiceType ST_TRAINING = TRAINING;

    private final int value;

    ServiceType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static ServiceType valueOf(int value) {
        return value == 1 ? TRAINING : WEBCAST;
    }
}
