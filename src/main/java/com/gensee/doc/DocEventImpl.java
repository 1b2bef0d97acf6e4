/*
 * Keeps the list of open documents and which one is current, and turns routine callbacks (document
 * opened or closed, page turns, page content ready, annotations received or removed) into updates
 * on those documents, callbacks to docCallBack and handler messages to an attached view. Most
 * callbacks are moved onto postPool before they touch state. The docs list is guarded by
 * synchronizing on the list itself, while curDoc is read and written without a lock. Outgoing
 * actions (page turns, adding or removing annotations, opening a document) go through
 * getRoutine(). A view gets messages once setDocView or setDocViewGx has passed its handler to
 * setHandler.
 */
package com.gensee.doc;

import android.content.Context;

import com.gensee.callback.IDocCallBack;
import com.gensee.pdu.AbsAnno;
import com.gensee.pdu.AnnoAction;
import com.gensee.pdu.AnnoCleaner;
import com.gensee.pdu.GSDocView;
import com.gensee.pdu.PduDoc;
import com.gensee.pdu.PduPage;
import com.gensee.room.AbsModule;
import com.gensee.routine.IRTEvent;
import com.gensee.routine.IRoutine;
import com.gensee.taskret.AbsTaskRet;
import com.gensee.taskret.OnTaskRet;
import com.gensee.user.UserManager;
import com.gensee.utils.FileUtil;
import com.gensee.utils.GenseeLog;
import com.gensee.view.GSDocViewGx;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DocEventImpl extends AbsModule implements IRTEvent.IDocEvent, AnnoAction,
		IDocModule {
	private static final String TAG = "DocEventImpl";

	private GSDocView docView;
	/**
	 * When this is non-null, page content is routed to PduDoc.onGlContent instead of onContent in
	 * onDocPageReady.
	 */
	private GSDocViewGx glDocView;
	private IDocCallBack docCallBack;

	/**
	 * Every access locks on this list. onDocOrLodAdd skips entries already contained, and removal
	 * goes through indexOf, so both depend on PduDoc equality.
	 */
	private List<PduDoc> docs;
	/**
	 * Set by changeCurDoc and runDocGotoPage, and cleared by onDocClosed and cleanData, all
	 * without holding the docs lock.
	 */
	private PduDoc curDoc;
	/**
	 * Replaced by a fresh random int on each onDocJoinConfirm.
	 */
	private int annoTmpUserId;

	/**
	 * Pre-incremented in getPhotoCount, so the first call returns 1, the second returns 2, and so
	 * on.
	 */
	private int photoCount = 0;
	/**
	 * Time of the previous annotation added to the current document. It is used to measure the gap
	 * between successive type-16 annotations.
	 */
	private long lastAnnoReceiveTime = 0;

	/**
	 * Points PduPage's static file directory at the "rtsdk" cache subdirectory. release later
	 * deletes that same directory.
	 */
	public static void initPageCachDir(Context c) {
		PduPage.setFileDir(FileUtil.getCachDir(c, "rtsdk"));
	}

	public DocEventImpl() {
		docs = new ArrayList<PduDoc>(0);
	}

	/**
	 * A null view clears the handler. Otherwise this module uses the view's handler, registers
	 * itself as its AnnoAction, and resends the current page with message 138 so a newly attached
	 * view shows the page that is already current.
	 */
	public void setDocView(GSDocView docView) {
		this.docView = docView;
		if (null != this.docView) {
			setHandler(this.docView.getHandler());
			this.docView.setAnnoAction(this);
			if (null != curDoc) {
				PduPage p = curDoc.getCurPage();
				if (null != p) {
					sendMessage(138, p);
				}
			}
		} else {
			setHandler(null);
		}
	}

	/**
	 * Unlike setDocView, a null argument only clears the field; the handler set by an earlier call
	 * stays in place.
	 */
	public void setDocViewGx(GSDocViewGx glDocViewGroup) {
		glDocView = glDocViewGroup;
		if (null != glDocView) {
			setHandler(glDocView.getHandler());
			glDocView.setAnnoAction(this);
			if (null != curDoc) {
				PduPage p = curDoc.getCurPage();
				if (null != p) {
					sendMessage(138, p);
				}
			}
		}
	}

	public void setDocCallbak(IDocCallBack docCallBack) {
		this.docCallBack = docCallBack;
	}

	public List<PduDoc> getDocs() {
		return docs;
	}

	public PduDoc getCurrentDoc() {
		return curDoc;
	}

	/**
	 * Compares by document id, and returns false when either side is null.
	 */
	public boolean isCurrentDoc(PduDoc doc) {
		return (doc != null && curDoc != null)
				&& doc.getDocId() == curDoc.getDocId();
	}

	/**
	 * An index at or past the size returns null and leaves curDoc unchanged; for example, with 2
	 * docs, index 2 gives null. A null entry also fails the instanceof test and returns null.
	 */
	public PduDoc changeCurDoc(int index) {
		synchronized (docs) {
			PduDoc curDoc = null;
			if (index < docs.size() && docs.get(index) instanceof PduDoc) {
				curDoc = docs.get(index);
				this.curDoc = curDoc;
				return this.curDoc;
			} else {
				return null;
			}
		}

	}

	/**
	 * Reports failure at once through taskRet(false, 0, "switchPage") when the page or routine is
	 * missing. Otherwise it forwards the page's doc and page ids to the routine.
	 */
	public void gotoPage(PduPage page, boolean syn, OnTaskRet taskRet) {
		IRoutine routine = getRoutine();
		if (null == page || null == routine) {
			if (null != taskRet) {
				taskRet.onTaskRet(false, 0, "switchPage");
			}
			return;
		}
		routine.docGotoPage(page.getDocId(), page.getPageId(), syn, taskRet);
	}

	/**
	 * Returns curDoc directly when its id matches. Otherwise it scans docs under the lock,
	 * returning null if no entry has that id.
	 */
	private PduDoc getDocById(int docId) {
		PduDoc doc = null;
		if (curDoc == null || curDoc.getDocId() != docId) {
			synchronized (docs) {
				for (Object o : docs) {
					if (o instanceof PduDoc) {
						doc = (PduDoc) o;
						if (doc != null && doc.getDocId() == docId) {
							return doc;
						}
					}
				}
				return null;
			}
		} else {
			doc = curDoc;
		}
		return doc;
	}

	/**
	 * 添加一个标注
	 * 
	 * @param anno
	 */
	private void onAnnoAdd(AbsAnno anno) {
		if (anno == null) {
			return;
		}
		// Annotations for a document that is not current are only stored in it; no view message is
		// sent.
		if (curDoc == null || curDoc.getDocId() != anno.getDocId()) {
			PduDoc doc = getDocById(anno.getDocId());
			if (doc != null) {
				doc.addAnno(anno);
			}
			return;
		}

		long now = System.currentTimeMillis();
		long lag = now - lastAnnoReceiveTime;
		lastAnnoReceiveTime = now;
		PduDoc doc = curDoc;
		// The returned flag picks the message: -1 sends nothing, and for non-type-16 annotations 0
		// sends 136, 1 sends 141 and any other value sends nothing. Messages are sent only while
		// the current page is prepared.
		int nAnnoFlag = doc.addAnno(anno);
		boolean bCurrentDoc = isCurPagePrepared();
		if(bCurrentDoc && nAnnoFlag != -1){
			// Each type-16 annotation posts 136 after 100 ms. With arrivals at 0, 5 and 8 ms, the
			// later two each find a gap under 10 ms and remove the pending message, so only the
			// one posted at 8 ms fires, at 108 ms.
			if (anno.getType() == 16) {
				// drop the pending update when these arrive in quick succession
				if(lag< 10){
					removeMessages(136);
				}
				sendMessageDelayed(136, anno, 100L);
			} else {
				if(nAnnoFlag == 0){
					sendMessage(136, anno);
				}else if (nAnnoFlag == 1){
					sendMessage(141, anno);
				}
			}
		
		}
		
	}

	/**
	 * Follows the same routing as onAnnoAdd. Message 144 goes out only when delAnno reports a
	 * change on the current document and its current page is prepared.
	 */
	private void onClean(AbsAnno cleaner) {
		if (cleaner == null) {
			return;
		}
		if (curDoc == null || curDoc.getDocId() != cleaner.getDocId()) {
			PduDoc doc = getDocById(cleaner.getDocId());
			if (doc != null) {
				doc.delAnno(cleaner);
			}
			return;
		}

		PduDoc doc = curDoc;
		boolean b = doc.delAnno(cleaner);
		if (b && isCurPagePrepared()) {
			sendMessage(144, null);
		}
	}

	private void onPoint(AbsAnno p) {
		if (p == null) {
			return;
		}
		GenseeLog.d(TAG, "onPoint p = " + p);
		if (curDoc == null || curDoc.getDocId() != p.getDocId()) {
			PduDoc doc = getDocById(p.getDocId());
			if (doc != null) {
				doc.changePoint(p);
			}
			return;
		}

		PduDoc doc = curDoc;
		boolean b = doc.changePoint(p);
		if (b && isCurPagePrepared()) {
			// Removing the pending 135 first keeps at most one queued point update, so the view
			// draws only the latest position.
			removeMessages(135);
			sendMessage(135, null);
		}
	}

	public boolean sendAnno(final AbsAnno anno) {
		boolean b = false;
		IRoutine routine = getRoutine();
		if (curDoc != null && routine != null) {
			// The annotation is stamped with the current document's id, whatever id it carried,
			// while its own page id is kept. The result is false when there is no current document
			// or routine.
			anno.setDocId(curDoc.getDocId());
			b = routine.docAddAnnotation(anno.getDocId(), anno.getPageId(),
					anno, new OnTaskRet() {

						@Override
						public void onTaskRet(boolean ret, int id, String desc) {
							GenseeLog.d(DocEventImpl.TAG, "sendAnno onTask"
									+ anno.toString());
						}
					});
		}
		return b;
	}

	/**
	 * Same as sendAnno(AbsAnno), with the routine's result passed to taskRet as well.
	 */
	@Override
	public boolean sendAnno(final AbsAnno anno, final OnTaskRet taskRet) {
		boolean b = false;
		IRoutine routine = getRoutine();
		if (curDoc != null && routine != null) {
			anno.setDocId(curDoc.getDocId());
			b = routine.docAddAnnotation(anno.getDocId(), anno.getPageId(), anno, taskRet);
		}
		return b;
	}

	/**
	 * The document id comes from curDoc and the page id from anno. With isAll set, every
	 * annotation on that page is removed and anno serves only for its page id. No completion
	 * callback is passed.
	 */
	public boolean deleteAnno(final AbsAnno anno, boolean isAll) {
		boolean b = false;
		IRoutine routine = getRoutine();
		if (curDoc != null && routine != null) {
			int iDocId = curDoc.getDocId();
			int iPageId = anno.getPageId();
			GenseeLog.d(TAG, "deleteAnno " + anno.toString());
			if (isAll) {
				b = routine.docRemoveAllAnnotation(iDocId, iPageId, null);
			} else {
				b = routine.docRemoveAnnotation(iDocId, iPageId, anno, null);
			}

		}
		return b;
	}

	private void onDocOrLodAdd(PduDoc o) {
		synchronized (docs) {
			if (!docs.contains(o)) {
				docs.add(o);
			}
		}
	}

	private void onDocOrLodRemove(Object o) {
		synchronized (docs) {
			int index = docs.indexOf(o);
			if (index == -1) {
				return;
			}
			docs.remove(index);
		}
	}

	/**
	 * Opening runs as a chain: docOpen, then onDocOpened, docTranslateBegin, docTranslataData with
	 * data, w and h, and docTranslateEnd. Each step starts inside the previous step's callback
	 * whatever its result flag. The early return happens only if the UTF-8 charset is unsupported.
	 */
	public void openDoc(String path, final byte[] data, final int w, final int h) {

		String tmpData = null;
		try {
			tmpData = new String(data, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (tmpData == null) {
			return;
		}

		getRoutine().docOpen(path, 5, new AbsTaskRet() {

			public void onTaskRet(Object objRet, String errMsg) {
				if (objRet instanceof PduDoc) {
					final PduDoc newDoc = (PduDoc) objRet;
					onDocOpened(newDoc);
					getRoutine().docTranslateBegin(newDoc.getDocId(),
							new OnTaskRet() {

								@Override
								public void onTaskRet(boolean beginRet, int beginId,
										String beginDesc) {
									getRoutine()
											.docTranslataData(
													newDoc.getDocId(),
													0, w,
													h,
													0 ,
													"1", "", "", "", data,
													new OnTaskRet() {
														@Override
														public void onTaskRet(
																boolean ret,
																int decId,
																String error) {
															GenseeLog
																	.d(TAG,
																			"docTranslataData ret = "
																					+ ret
																					+ " data len = "
																					+ data.length,
																			" width = "
																					+ w
																					+ " height = "
																					+ h);
															getRoutine()
																	.docTranslateEnd(
																			newDoc.getDocId(),
																			true,
																			new OnTaskRet() {

																				@Override
																				public void onTaskRet(
																						boolean endRet,
																						int endId,
																						String endDesc) {
																					GenseeLog
																							.d(TAG,
																									"docTranslateEnd ret = "
																											+ endRet);
																				}
																			});
														}
													});
								}
							});
				}
			}
		});
	}

	/**
	 * Dereferences curDoc, so callers must already know it is non-null; every caller here checks
	 * or sets it first.
	 */
	private boolean isCurPagePrepared() {
		PduPage page = curDoc.getCurPage();
		return page != null && page.isPrepare();
	}

	public void onDocJoinConfirm(boolean bRet) {
		annoTmpUserId = new Random().nextInt();
		GenseeLog.d(TAG, "onDocJoinConfirm bRet = " + bRet + " annoTmpUserId = "
				+ annoTmpUserId);

	}

	public void onDocOpened(final PduDoc doc) {
		postPool(new Runnable() {
			public void run() {
				GenseeLog.d(TAG, "onDocOpened docId = " + doc.getDocId()
						+ " docName = " + doc.getDocName());
				// The doc is added to docs before docCallBack hears of it, so the callback can
				// already find it through getDocs.
				onDocOrLodAdd(doc);
				if (docCallBack != null)
					docCallBack.onDocOpened(doc);
			}
		});
	}

	/**
	 * Clears curDoc if it is the closed document. It then finds the list entry via indexOf with a
	 * new PduDoc built from docId.
	 */
	public void onDocClosed(final int docId) {
		postPool(new Runnable() {
			public void run() {
				GenseeLog.d(TAG, "onDocClosed docId = " + docId);
				if (curDoc != null && curDoc.getDocId() == docId) {
					curDoc = null;
				}
				onDocOrLodRemove(new PduDoc(docId));
				if (docCallBack != null)
					docCallBack.onDocClosed(docId);
			}
		});
	}

	public void onDocGotoPage(final int docId, final int pageId,
			final int aniStep) {
		postPool(new Runnable() {
			public void run() {
				runDocGotoPage(docId, pageId, aniStep);
			}
		});
	}

	/**
	 * do/while(false) lets each break skip the remaining steps. If the current document's current
	 * page already has pageId, only the animation step is updated and 142 sent. An unknown docId
	 * does nothing. Otherwise doc.onCmd yields the page and the doc becomes current.
	 */
	private void runDocGotoPage(int docId, int pageId, int aniStep) {
		GenseeLog.d(TAG, "onDocGotoPage docId = " + docId + " pageId = "
				+ pageId + " aniStep = " + aniStep);

		PduDoc doc = null;
		PduPage p = null;
		do {
			PduDoc curDoc = getCurrentDoc();
			if (curDoc != null && docId == curDoc.getDocId()) {
				PduPage curPage = curDoc.getCurPage();
				if (curPage != null && curPage.getPageId() == pageId) {
					curPage.setAniStep(aniStep);
					sendMessage(142, curPage);
					break;
				}
			}
			doc = getDocById(docId);
			if (doc == null) {
				break;
			}
			p = doc.onCmd(pageId, aniStep);
			// Must precede isCurPagePrepared below, which reads curDoc.
			this.curDoc = doc;
			if (docCallBack != null) {
				docCallBack.onDocGotoPage(docId, pageId, aniStep);
				if (p != null) {
					docCallBack
							.onDocPageSize(p.getImgWidth(), p.getImgHeight());
				}
			}
			if (isCurPagePrepared()) {
				sendMessage(138, p);
			}
		} while (false);
	}

	/**
	 * Matches only on pageId against the current document's current page; docId is not compared.
	 */
	public void onDocGotoAnimation(final int docId, final int pageId,
			final int step) {
		GenseeLog.d(TAG, "onDocGotoAnimation docId = " + docId + " pageId = "
				+ pageId + " step = " + step);
		postPool(new Runnable() {
			public void run() {
				PduPage curPage = null;
				if (curDoc != null)
					curPage = curDoc.getCurPage();
				if (curPage != null && curPage.getPageId() == pageId) {
					curPage.setAniStep(step);
					sendMessage(142, curPage);
				}
			}
		});
	}

	public void onDocSavedOnServer(final int docId, final boolean bRet,
			final boolean savedByMyself) {
		GenseeLog.d(TAG, "onDocSavedOnServer docId = " + docId + " bRet = "
				+ bRet);
		postPool(new Runnable() {
			public void run() {
				PduDoc doc = null;
				if (curDoc != null && curDoc.getDocId() == docId) {
					doc = curDoc;
				} else {
					doc = getDocById(docId);
				}
				if (doc != null) {
					// Stored as byte 1 for success and 0 for failure. docCallBack is notified even
					// when no document with this id is known.
					doc.setSavedOnServer((byte) (bRet ? 1 : 0));
				}
				if (docCallBack != null)
					docCallBack.onDocSavedOnServer(docId, bRet, savedByMyself);
			}
		});
	}

	public void onDocPageReady(final int docId, final PduPage page,
			final byte[] data) {
		if (page == null) {
			return;
		}

		GenseeLog.d(TAG, "onDocPageReady docId = " + docId + " pageId = "
				+ page.getPageId() + " data len = " + data.length);
		postPool(new Runnable() {
			public void run() {
				page.setDocId(docId);

				PduDoc doc = null;
				PduPage p = null;
				boolean isShowing = false;
				// isShowing is true only when the page is the current page of the current
				// document. In that case the existing page object is kept instead of being added
				// again.
				if (curDoc != null && curDoc.getDocId() == docId) {
					doc = curDoc;
					PduPage cur = curDoc.getCurPage();
					isShowing = false;
					if (cur != null && cur.getPageId() == page.getPageId()) {
						p = cur;
						isShowing = true;
					}
				} else {
					doc = getDocById(docId);
				}
				if (doc != null && p == null) {
					// If addPage returns false, p stays null, and docCallBack receives a null page
					// while the content is still handed to the doc.
					boolean bAdded = doc.addPage(page);
					if (bAdded) {
						p = page;
					}
				}
				if (doc != null) {
					if (glDocView != null) {
						doc.onGlContent(page.getPageId(), data, isShowing);
					} else {
						doc.onContent(page.getPageId(), data, isShowing);
					}

					// Message 140 goes out only for the page currently shown. Content for other
					// pages is just stored in their document.
					if (isShowing) {
						sendMessage(140, p);
					}
				}

				if (docCallBack != null)
					docCallBack.onDocPageReady(docId, p, data);
			}
		});
	}

	public void onDocReceiveAnno(final int docId, final int pageId,
			final AbsAnno anno) {
		postPool(new Runnable() {
			public void run() {
				// dispatch by annotation type: pointer updates, added annotations, cleaners
				switch (anno.getType()) {
				case 1:
				case 9:
					onPoint(anno);
					break;
				case 2:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
					onAnnoAdd(anno);
					break;
				case 3:
					onClean(anno);
					break;
				case 16:
					onAnnoAdd(anno);
					break;
				}
			}
		});
	}

	public void onDocRemoveAnno(final int docId, final int pageId,
			final long llAnnoId) {
		GenseeLog.d(TAG, "onDocRemoveAnno docId = " + docId + " pageId = "
				+ pageId + " llAnnoId = " + llAnnoId);
		postPool(new Runnable() {
			public void run() {
				// A removal by id is wrapped in an AnnoCleaner so it takes the same onClean path
				// as a type-3 annotation.
				AnnoCleaner cleaner = new AnnoCleaner();
				cleaner.setDocId(docId);
				cleaner.setPageId(pageId);
				cleaner.setRemovedId(llAnnoId);
				onClean(cleaner);
			}
		});
	}

	@Override
	protected String onGetLogTag() {
		return TAG;
	}

	public void cleanData() {
		synchronized (docs) {
			for (PduDoc doc : docs) {
				if (doc != null) {
					// Each doc is cleaned with true only for the current one. After that curDoc is
					// cleared and the list emptied under the same lock.
					doc.clean(doc.equals(curDoc));
				}
			}
			curDoc = null;
			docs.clear();
		}
	}

	@Override
	public void synCurrentDoc() {
		if ((UserManager.getIns().isHost() || UserManager.getIns()
				.isPanlist()) && null != curDoc) {
			PduPage page = curDoc.getCurPage();
			if (null != page) {
				getRoutine().docGotoPage(curDoc.getDocId(), page.getPageId(),
						true, null);
			}
		}
	}

	@Override
	public int getPhotoCount() {
		return ++photoCount;
	}

	/**
	 * Deletes the whole cache directory that initPageCachDir configured, when one is set.
	 */
	public void release() {
		String filePath = PduPage.getFileDir();
		if (null != filePath) {
			FileUtil.deleteFile(new File(filePath));
		}
	}
}
