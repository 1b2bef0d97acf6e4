package com.gensee.ui.sitemanage.entity;

/**
 * A live as listed in LiveEntity.
 */
public class LiveParams extends Live {
}
