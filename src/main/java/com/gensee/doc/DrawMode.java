package com.gensee.doc;

public enum DrawMode {
	/**
	 * 笔
	 */
	PEN(0),
	/**
	 * 橡皮
	 */
	ERASE(1),
	/**
	 * 删除
	 */
	ERASE_ALL(2),
	/**
	 * 箭头
	 */
	DOC_TIP(3),
	/**
	 * 方框
	 */
	RECT(4),
	/**
	 * 线条
	 */
	LINE(5),
	/**
	 * 高亮
	 */
	HLIGHT(6),
	/**
	 * 圆
	 */
	CIRCLE(7),
	/**
	 * 虚线
	 */
	LINE_DASH(8),
	/**
	 * 箭头
	 */
	LINE_ARROW(9),
	/**
	 * 文本
	 */
	TEXT(10),
	/**
	 * 图片
	 */
	PICTURE(11);

	/**
	 * The index is not stored. ordinal() gives the same numbers, 0 through 11.
	 */
	DrawMode(int index) {}
}
