package com.gensee.holder.medalpraise.medal;

/**
 * 检测是不是选中文档
 */
public interface OnCheckSelectDocTabListener {
    /**
     * 是不是选中文档tab
     *
     * @return true 选中文档
     */
    boolean isSelectDocOrUserTab();
}
