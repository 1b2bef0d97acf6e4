/*
 * Runs a login without input widgets of its own and keeps the waiting state up for at least one
 * second from the start of login; it then opens the join-select screen with MANAGE_AUTO_LOGIN set
 * to 1 on failure or 2 on success, and finishes the current activity.
 */
package com.gensee.ui.sitemanage.holder.login;

import android.content.Intent;
import android.view.View;

import com.gensee.glivesdk.glive.BaseActivity;
import com.gensee.ui.join.JoinSelectActivity;

import java.util.Calendar;

public class AutoLoginHolder extends BaseLoginHolder {
	private long nBeginTimeStamp = 0;//开始登录的时间戳，毫秒
    public AutoLoginHolder(View view,Object args) {
        super(view,args);
    }
    @Override
    protected void initComp(Object args) {
    }

    @Override
    protected void initData(Object args) {
    	
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void login(String domain, String account, String pwd, int serviceType) {
    	// Each call overwrites the start time, so processLogin measures from the most recent login
    	// call.
    	nBeginTimeStamp = Calendar.getInstance().getTimeInMillis();//开始登录的时间戳，毫秒
    	super.login(domain, account, pwd, serviceType);
    }
    
    protected void processLogin(boolean success){
    	long nEndTimeStamp = Calendar.getInstance().getTimeInMillis();
    	// Pads the elapsed time up to 1000 ms. For example, a result after 300 ms sleeps 700 ms
    	// more, and a result after 1200 ms is not delayed.
    	if (nEndTimeStamp-nBeginTimeStamp<1000){//至少显示1s
    		try{
    			Thread.sleep(1000-(nEndTimeStamp-nBeginTimeStamp));
    		}catch(Exception e){
    			
    		}
    	}
    	
    	if (false == success){
    		//--登录失败
            Intent i = new Intent(getContext(), JoinSelectActivity.class);
            i.putExtra("MANAGE_AUTO_LOGIN", 1);
            getContext().startActivity(i);
    	}else{//--登录OK
            Intent i = new Intent(getContext(), JoinSelectActivity.class);
            i.putExtra("MANAGE_AUTO_LOGIN", 2);
            getContext().startActivity(i);
    	}

        // The current activity is finished through post, after the join-select activity has
        // already been started above.
        post(new Runnable(){
            @Override
            public void run() {
                ((BaseActivity)getContext()).finish();
            }
        });
    }
    
}
