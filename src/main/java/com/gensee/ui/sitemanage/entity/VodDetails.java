package com.gensee.ui.sitemanage.entity;

/**
 * http获取Vod 详情实体类
 */
public class VodDetails extends Vod {
}
