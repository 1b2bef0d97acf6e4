/*
 * Turns plain method calls into RxBus posts: each method builds one new event object from its
 * arguments and posts it to the shared bus. The class holds no state, so every instance behaves
 * the same. The name method posts a WaterMarkNameEvent rather than one of the RxEvent types.
 */
package com.gensee.rx;

import com.gensee.holder.watermark.WaterMarkNameEvent;

public class RxNotify {
    public void onNotifyQAList(int qaSize){
        RxBus.getInstance().post(new RxEvent.OnQaNotifyEvent(qaSize));
    }

    public void onNotifyUser(){
        RxBus.getInstance().post(new RxEvent.OnUserNotifyEvent());
    }

    public void onNotifyPraiseEnable(boolean isSiteEnable,boolean isTeacherOrAssistantOnRoster){
        RxEvent.OnPraiseEnableEvent praiseEnableEvent = new RxEvent.OnPraiseEnableEvent(isSiteEnable,isTeacherOrAssistantOnRoster);
        RxBus.getInstance().post(praiseEnableEvent);
    }
    public void onNotifyShowMedalCount(){
        RxBus.getInstance().post(new RxEvent.OnShowMedalCountEvent());
    }

    /**
     * Posts OnGoneMedalCountEvent, the counterpart of the show event above.
     */
    public void onNotifyGoneMedalPraiseHolder(){
        RxBus.getInstance().post(new RxEvent.OnGoneMedalCountEvent());
    }

    public void onNotifyRostrumEvent(){
        RxBus.getInstance().post(new RxEvent.OnRostrumEvent());
    }

    public void onNotifyMedalEnable(){
        RxBus.getInstance().post(new RxEvent.OnMedalEnable());
    }

    public void onNotifyMyName(String name) {
        RxBus.getInstance().post(new WaterMarkNameEvent(name));
    }
}
