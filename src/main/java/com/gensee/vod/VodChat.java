/*
 * Loads the chat history of a recorded session from a local XML file on a pool thread and hands
 * the parsed messages to the registered listener. getChatHistory picks the file in this order: a
 * chat.xml in the same directory as localPath; otherwise the chat file named by the VodObject
 * cached in VodMr; otherwise the chat file named by a descriptor parsed from localPath, which is
 * then cached. getChatFromFile parses that file and reports through the listener, with an empty
 * list when the path is empty, the file is missing or parsing yields nothing.
 */
package com.gensee.vod;

import com.gensee.entity.ChatMsg;
import com.gensee.entity.VodObject;
import com.gensee.parse.VodAttrParse;
import com.gensee.parse.VodChatParse;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.StringUtil;
import com.gensee.utils.ThreadPool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VodChat {

	private static final String TAG = "VodChat";
	/**
	 * Receives onChatHistory on the pool thread, not on the thread that called getChatHistory.
	 */
	private OnVodChatListener chatListener;

	public void setChatListener(OnVodChatListener chatListener) {
		GenseeLog.d(TAG, "setChatListener " + chatListener);
		this.chatListener = chatListener;
	}

	/**
	 * Returns at once; the result arrives later through the listener, with offset passed through
	 * unchanged and the last argument always false.
	 */
	public void getChatHistory(final String vodId, final String localPath, final int offset) {

		ThreadPool.getExecutorService().submit(new Runnable() {

			@Override
			public void run() {

				String path = "";
				// Keeps the directory with its trailing slash, e.g. "/sdcard/vod/rec.xml" gives
				// "/sdcard/vod/"; a name with no slash, or a slash only at index 0, leaves path
				// empty.
				if (null != localPath && localPath.lastIndexOf("/") > 0) {
					path = localPath.substring(0, localPath.lastIndexOf("/") + 1);
				}
				File saveFile = new File(path + "chat.xml");
				if (saveFile.exists()) {
					getChatFromFile(vodId, saveFile.getPath(), offset);
				} else {
					String filePath = null;
					// A cached object is preferred, so localPath is parsed only on the first
					// request for a given vodId.
					VodObject obj = VodMr.getIns().getVodObjById(vodId);
					if (null != obj) {
						filePath = obj.getChatFile();
					} else if (null != localPath) {

						FileInputStream in = null;
						try {
							obj = new VodObject();
							in = new FileInputStream(localPath);
							// The parsed object gets the id and is cached so later calls take the
							// cached branch; if the file is missing, filePath stays null.
							new VodAttrParse().vodParse(in, obj);
							obj.setVodId(vodId);
							VodMr.getIns().putVodObj(obj);
							filePath = obj.getChatFile();

						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} finally {
							closeQuietly(in);
						}
					}

					// The chat file name from the descriptor is resolved against the descriptor's
					// directory.
					getChatFromFile(vodId, path + filePath, offset);
				}
			}
		});
	}

	private void getChatFromFile(final String vodId, final String filePath, final int offset) {
		List<ChatMsg> chatMsgs = null;
		if (!StringUtil.isEmpty(filePath)) {
			File chatFile = new File(filePath);
			if (chatFile.exists() && chatFile.isFile()) {
				FileInputStream in = null;
				try {

					VodChatParse chatParse = new VodChatParse();
					in = new FileInputStream(chatFile);
					chatParse.parse(in);
					chatMsgs = chatParse.getChatMsgs();

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally {
					closeQuietly(in);
				}
			} else {
				GenseeLog.w(TAG, "getChatFromFile chatfile not exists ");
			}
		} else {
			GenseeLog.w(TAG, "getChatFromFile file path is empty");
		}
		// The listener always gets a non-null list, even when the file could not be read.
		if (null == chatMsgs) {
			chatMsgs = new ArrayList<ChatMsg>(0);
		}
		// Read into a local once so that a concurrent setChatListener(null) cannot clear it
		// between the null check and the call.
		OnVodChatListener listener = chatListener;
		if (null != listener) {
			listener.onChatHistory(vodId, chatMsgs, offset, false);
		}
	}

	/**
	 * Close failures are printed rather than thrown, so the finally blocks that call this never
	 * raise an exception of their own.
	 */
	private static void closeQuietly(FileInputStream in) {
		if (null != in) {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
