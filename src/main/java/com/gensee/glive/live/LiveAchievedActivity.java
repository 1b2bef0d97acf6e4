/*
 * Shows the end-of-live summary and lets the host share a screenshot of it or leave. onCreate
 * reads the exit-mode flag from the intent and binds the views. initData then fills them from the
 * RTLive singleton and the "live_started_time" extra. Each share button goes through
 * getScreenShot, which captures the window with takeScreenshot, writes it with saveToSDCard to the
 * path from GenseeUtils.getShareImgPath, and reuses that file on later shares. clearScreenShot
 * deletes the file on entry and when closing to the join-select screen, so a new results page
 * never shares an old image.
 */
package com.gensee.glive.live;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.widget.TextView;

import com.gensee.core.RTLive;
import com.gensee.glivesdk.glive.BaseActivity;
import com.gensee.ui.join.JoinSelectActivity;
import com.gensee.util.GenseeUtils;
import com.gensee.utils.GenseeLog;
import com.gensee.webcast.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**直播结束结果页面
 */

public class LiveAchievedActivity extends BaseActivity implements View.OnClickListener {

	private View ly_achieve_lower_part;
	private View rlSharTip;
	private TextView tv_user_name;
	private TextView tv_room_title;
	private TextView tv_attended_users;
	private TextView tv_duration;
	/**
	 * Set from the "LIVE_ENTER_FLAG" extra, default false; it decides what the close button does
	 * in onClick.
	 */
	boolean bExitListFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live_achieved_layout);
		
		Intent intent = getIntent();
		bExitListFlag = intent.getBooleanExtra("LIVE_ENTER_FLAG", false);
		
		tv_user_name = (TextView) findViewById(R.id.tv_user_name);
		tv_room_title = (TextView) findViewById(R.id.tv_room_title);
		tv_attended_users = (TextView) findViewById(R.id.tv_attended_users);
		tv_duration = (TextView) findViewById(R.id.tv_duration);
		
		findViewById(R.id.iv_archive_share_wx).setOnClickListener(this);
		findViewById(R.id.iv_archive_share_sina).setOnClickListener(this);
		findViewById(R.id.iv_archive_share_friend).setOnClickListener(this);
		findViewById(R.id.iv_archive_share_qq).setOnClickListener(this);
		findViewById(R.id.tv_archive_close).setOnClickListener(this);
		ly_achieve_lower_part = findViewById(R.id.ly_achieve_lower_part);
		rlSharTip = findViewById(R.id.share_tip_ly);
		
		initData();
	}
	
	private void initData(){
		// The duration arrives as an already formatted string extra and is shown unchanged; it is
		// null when the extra is absent.
		String duration = getIntent().getStringExtra("live_started_time");
		
		// Only the user name is guarded against a missing self; the title and attendee values are
		// read directly from RTLive.
		if (RTLive.getIns().getSelf() != null) {
			tv_user_name.setText(GenseeUtils.formatUserNameLength(RTLive.getIns()
					.getSelf().getName()));
		}
		tv_room_title.setText(GenseeUtils.formatTitleLength(RTLive.getIns().getRoomTitle()));
		tv_attended_users.setText(RTLive.getIns().getAttendees());
		tv_duration.setText(duration);
		
		// Removes any image left by an earlier results page, so the first share here captures this
		// page's numbers.
		clearScreenShot();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_archive_share_wx:
			GenseeLog.i(TAG, "iv_archive_share_wx onclick");
			GenseeUtils.shareWXImage(this, getScreenShot());
			break;
		case R.id.iv_archive_share_sina:
			GenseeLog.i(TAG, "iv_archive_share_sina onclick");
			GenseeUtils.shareSinaWeiboImage(this, new Handler(), getScreenShot());
			break;
		case R.id.iv_archive_share_friend:
			GenseeLog.i(TAG, "iv_archive_share_friend onclick");
			GenseeUtils.shareWXFriendImage(this, getScreenShot());
			break;
		case R.id.iv_archive_share_qq:
			GenseeLog.i(TAG, "iv_archive_share_qq onclick");
			GenseeUtils.shareQQImage(this, getScreenShot());
			break;
		case R.id.tv_archive_close:
			GenseeLog.i(TAG, "tv_archive_close onclick");
			// When true, the page only finishes and returns to whatever started it; when false, it
			// opens JoinSelectActivity first and deletes the shared image, since this page will
			// not reuse it.
			if (bExitListFlag)
			{
				finish(); // 返回直播间列表
			}
			else
			{
				Intent joinSelectIntent = new Intent(this, JoinSelectActivity.class);
				startActivity(joinSelectIntent); // 返回 加入直播间选择
				clearScreenShot();
				finish();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Returns quietly when the share path is null or empty, and deletes the file only if it
	 * exists.
	 */
	private void clearScreenShot(){
		String capPath = GenseeUtils.getShareImgPath();	
		if (capPath == null || "".equals(capPath)) {
			return;
		}
		File file = new File(capPath);
		if (file != null && file.exists()) {
			file.delete();
		}
	}
	
	/**
	* 获取当前屏幕的截图
	*/
	public Bitmap takeScreenshot(Activity activity){
		// View是你需要截图的View 
		View view = activity.getWindow().getDecorView();
		view.buildDrawingCache();
		Rect frame = new Rect(); 
		view.getWindowVisibleDisplayFrame(frame);
		// The top of the visible frame is the status bar height, which is cropped out of the
		// capture.
		int statusBarHeight = frame.top;

		Display display = activity.getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		view.setDrawingCacheEnabled(true);
		int newWidth = 640;
		// Scales the capture to a fixed width of 640 and keeps the aspect ratio; e.g. a 1080x1920
		// display with a 72 px status bar gives a scale of about 0.593 and an output of about
		// 640x1095.
		float scale = newWidth / ((float) width);

		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		
		Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache(), 0, statusBarHeight, width, height - statusBarHeight,matrix, true);

		view.destroyDrawingCache();

		return bitmap;
	}
	
	/**
	* 保存Bitmap对象到SD卡中
	*/
	private boolean saveToSDCard(Bitmap bitmap,String fileName){
		
		File file = new File(fileName);//将要保存图片的路径
		// Writes only when external storage is mounted; otherwise, or on any I/O exception, it
		// returns false.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			try {
				file.createNewFile();
				FileOutputStream fileOutputStream = new FileOutputStream(file);
				if(null != fileOutputStream){
					// PNG is lossless, so the quality argument 80 has no effect on the output.
					bitmap.compress(Bitmap.CompressFormat.PNG,80, fileOutputStream);
					
					fileOutputStream.flush();
					fileOutputStream.close();
					
					return true;
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} 
		}
		return false;
	}
	
	private String getScreenShot(){
		final String capPath = GenseeUtils.getShareImgPath();	
		File file = new File(capPath);
		
		// An image already on disk is returned without recapturing, so repeated shares from this
		// page send the same file.
		if (file.exists()) {
			return capPath;
		} else {
			// The lower part is swapped for the share tip before capture, so the image shows the
			// tip instead of the buttons. The layout is restored after the save attempt; on
			// failure null is returned.
			ly_achieve_lower_part.setVisibility(View.GONE);
			rlSharTip.setVisibility(View.VISIBLE);
		}
		
		final String capImgPath = capPath;

		Bitmap bitmap = takeScreenshot(this);

		// Both outcomes restore the buttons and hide the tip; only a failed save returns null to
		// the share call.
		boolean saveFlag = saveToSDCard(bitmap,capImgPath);
		
		if (saveFlag) {
			ly_achieve_lower_part.setVisibility(View.VISIBLE);
			rlSharTip.setVisibility(View.GONE);
		} else {
			ly_achieve_lower_part.setVisibility(View.VISIBLE);
			rlSharTip.setVisibility(View.GONE);
			return null;
		}
		
		return capImgPath;
	}


}
