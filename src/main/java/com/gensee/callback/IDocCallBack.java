/*
 * Adds a page-size notification to the engine's document events.
 */
package com.gensee.callback;

import com.gensee.routine.IRTEvent;

public interface IDocCallBack extends IRTEvent.IDocEvent {

	public void onDocPageSize(int width, int height);
}
