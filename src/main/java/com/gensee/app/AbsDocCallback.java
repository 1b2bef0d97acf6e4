package com.gensee.app;

import com.gensee.callback.IDocCallBack;
import com.gensee.pdu.AbsAnno;
import com.gensee.pdu.PduDoc;
import com.gensee.pdu.PduPage;

/**
 * 文档监听基类,主要处理当前文档被关闭的情况
 * 
 * 
 */
public abstract class AbsDocCallback implements IDocCallBack {
	/**
	 * Id of the document last moved to a page; 0 means none yet, so a close arriving before any
	 * page switch is ignored.
	 */
	private int curDocId = 0;

	@Override
	public void onDocJoinConfirm(boolean bRet) {

	}

	@Override
	public void onDocOpened(PduDoc doc) {

	}

	/**
	 * 关闭某个文档
	 * 
	 * @param docId
	 */
	@Override
	public void onDocClosed(int docId) {
		// Only a close of that current document reaches the subclass hook; closes of other
		// documents are dropped.
		if (curDocId != 0 && curDocId == docId) {
			onDocClosed();
		}
	}

	protected abstract void onDocClosed();

	/**
	 * 切换页面
	 * 
	 * @param docId
	 * @param pageId
	 * @param step
	 */
	@Override
	public void onDocGotoPage(int docId, int pageId, int step) {
		// Recording the id here is what lets onDocClosed(int) recognise the current document.
		curDocId = docId;
	}

	@Override
	public void onDocGotoAnimation(int docId, int pageId, int step) {

	}

	@Override
	public void onDocSavedOnServer(int docId, boolean bRet, boolean savedByMyself) {

	}

	@Override
	public void onDocPageReady(int docId, PduPage page, byte[] data) {

	}

	@Override
	public void onDocReceiveAnno(int docId, int pageId, AbsAnno pAnno) {

	}

	@Override
	public void onDocRemoveAnno(int docId, int pageId, long llAnnoId) {

	}
}
