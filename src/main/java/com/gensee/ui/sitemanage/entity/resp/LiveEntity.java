/*
 * Holds a response's list of live entries behind getList and setList; the list starts empty rather
 * than null until a caller replaces it.
 */
package com.gensee.ui.sitemanage.entity.resp;

import com.gensee.ui.sitemanage.entity.BaseEntity;
import com.gensee.ui.sitemanage.entity.LiveParams;

import java.util.ArrayList;
import java.util.List;

public class LiveEntity extends BaseEntity {
	private List<LiveParams> liveList = new ArrayList<LiveParams>();

	public List<LiveParams> getList() {
		return liveList;
	}

	public void setList(List<LiveParams> liveList) {
		this.liveList = liveList;
	}

	@Override
	public String toString() {
		return "RespLiveEntity [liveList=" + liveList + "]";
	}
}
