package com.gensee.doc;

import com.gensee.pdu.PduDoc;
import com.gensee.pdu.PduPage;
import com.gensee.taskret.OnTaskRet;

import java.util.List;

/**
 * Document operations offered to callers. DocEventImpl implements it alongside the routine event
 * callbacks.
 */
public interface IDocModule {

	/**
	 * 获得当前所有文档列表
	 */
	List<PduDoc> getDocs();

	/**
	 * 获得当前显示的文档
	 */
	PduDoc getCurrentDoc();
	
	/**
	 * 给定文档是否与当前文档是同一个
	 */
	public boolean isCurrentDoc(PduDoc doc);
	
	/**
	 * Each call advances the counter. In DocEventImpl the first value is 1.
	 */
	int getPhotoCount();

	/**
	 * 跳到某一页
	 * 
	 * @param page
	 *            目标页
	 * @param posMark
	 *            是否同步
	 * @param taskRet
	 *            接口返回接口
	 */
	public void gotoPage(PduPage page, boolean posMark,
			OnTaskRet taskRet);

	/**
	 * 同步当前文档的当前页
	 */
	public void synCurrentDoc();

	/**
	 * 打开一个文档
	 * 
	 * @param docFilePath
	 *            文档名称
	 */
	public void openDoc(String docFilePath, byte[] data, int width, int height);
}
