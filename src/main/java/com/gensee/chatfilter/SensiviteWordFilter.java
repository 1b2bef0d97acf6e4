/*
 * Wraps a native sensitive-word filter whose handle lives in mFilter, where zero means none. init
 * replaces the handle, filter runs text through it, and release frees it.
 */
package com.gensee.chatfilter;

import com.gensee.utils.GenseeLog;

public class SensiviteWordFilter {
	
	private long mFilter;
	
	/**
	 * 初始化敏感词过滤器
	 * @param sensiviteWords 敏感词表
	 * @return 是否初始化成功
	 */
	public boolean init(String sensiviteWords) {
		release();
		try {
			mFilter = createSensiviteTextFilter(sensiviteWords);
		} catch (Throwable e) {
			GenseeLog.d(e.getMessage());
		}
		
		// If the native create throws, the handle stays zero after release, so false is returned.
		return mFilter != 0;
	}
	
	/**
	 * 对敏感词进行过滤
	 * @param input 输入文本
	 * @return 过滤后的文本
	 */
	public String filter(String input) {
		if (input == null || "".equals(input)) {
			return "";
		}
		
		long filter = mFilter;
		if (filter == 0) {
			return input;
		}
		return filterText(filter, input);
	}
	
	/**
	 * 销毁敏感词过滤器
	 */
	public void release() {
		long filter = mFilter;
		if (filter != 0) {
			// Clearing the field before the native destroy leaves later calls seeing zero rather
			// than a freed handle.
			mFilter = 0;
			destroySensiviteTextFilter(filter);
		}
	}

	private native long createSensiviteTextFilter(String sensiviteWords);
	
	private native String filterText(long textFilter, String text);

	private native void destroySensiviteTextFilter(long textFilter);


}
