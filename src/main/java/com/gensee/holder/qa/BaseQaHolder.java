/*
 * Shared base for the question-and-answer list holders. onMessage receives a message code, a list
 * of RtQaMsg and a bundle. For each known code it pushes the list into the subclass's QaAdapter
 * and updates the list UI with the bundle's "QALATEST" flag. Subclasses must create adapter in
 * initComp; until then notifyData does nothing.
 */
package com.gensee.holder.qa;

import android.os.Bundle;
import android.view.View;

import com.gensee.entity.qa.RtQaMsg;
import com.gensee.holder.LvHolder;
import com.gensee.holder.qa.impl.QaAdapter;

import java.util.List;

public abstract class BaseQaHolder extends LvHolder {

	protected QaAdapter adapter;

	public BaseQaHolder(View rootView, Object value){
		super(rootView, value);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onMessage(int what, Object obj, Bundle bundle) {
		super.onMessage(what, obj, bundle);
		boolean bLatestNewMsg;
		// Codes come from the subclasses' refreshMsg: QaHolder sends 20000, 20001, 20004 and
		// 20005, and QaSelfHolder receives 20002, 20006, 20007 and 20008. The load-more codes
		// (20005, 20007) stop the list's load-more state first. The pull codes (20004, 20006) call
		// onLvReLoad. All four of these clear bRefreshing.
		switch (what) {
			case 20000:
				bLatestNewMsg = bundle.getBoolean("QALATEST");
				notifyData((List<RtQaMsg>) obj);
				updateXListViewUi(bLatestNewMsg);
				break;
			case 20005:
				lvChat.stopLoadMore();
				notifyData((List<RtQaMsg>) obj);
				bLatestNewMsg = bundle.getBoolean("QALATEST");
				updateXListViewUi(bLatestNewMsg);
				bRefreshing  = false;
				break;
			case 20004:
				bLatestNewMsg = bundle.getBoolean("QALATEST");
				updateXListViewUi(bLatestNewMsg);
				notifyData((List<RtQaMsg>) obj);
				onLvReLoad();
				bRefreshing = false;
				break;
			case 20008:
				notifyData((List<RtQaMsg>) obj);
				updateXListViewUi(bundle.getBoolean("QALATEST"));
				break;
			case 20001:
				//撤回后刷新ui
				notifyData((List<RtQaMsg>) obj);
				updateXListViewUi(bundle.getBoolean("QALATEST"));
				break;
			case 20002:
				bLatestNewMsg = bundle.getBoolean("QALATEST");
				notifyData((List<RtQaMsg>) obj);
				updateXListViewUi(bLatestNewMsg);
				break;
			case 20006:
				bLatestNewMsg = bundle.getBoolean("QALATEST");
				updateXListViewUi(bLatestNewMsg);
				notifyData((List<RtQaMsg>) obj);
				onLvReLoad();
				bRefreshing = false;
				break;
			case 20007:
				lvChat.stopLoadMore();
				notifyData((List<RtQaMsg>) obj);
				bLatestNewMsg = bundle.getBoolean("QALATEST");
				updateXListViewUi(bLatestNewMsg);
				bRefreshing  = false;
				break;
			default:
				break;
		}
	}

	/**
	 * The bottom check runs 200 ms after the adapter update. If the list was at the bottom, it
	 * selects position msgList.size(), for example 5 for five messages, which moves the list to
	 * its end.
	 */
	protected void notifyData(final List<RtQaMsg> msgList){
		if(adapter != null) {
			adapter.notifyData(msgList);
			postDelayed(new Runnable() {
				@Override
				public void run() {
					if (getLvBottom()) {
						lvChat.setSelection(msgList.size());
					}
				}
			},200);
		}
	}

}
