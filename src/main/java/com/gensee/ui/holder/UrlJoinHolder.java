/*
 * Shows a banner that offers to join a session found in clipboard text. parseClipBoardContent
 * reads plain text from the clipboard and asks the join object to parse it, with this holder as
 * listener. scanParse then shows the parsed domain and number, or hides the banner when either is
 * empty, and clears the clipboard. Tapping enter parses the same stored text again through
 * joinParseListener. That listener either reports missing parts in dialogs or builds JoinParams,
 * with a service type taken from the parsed type, and starts the join.
 */
package com.gensee.ui.holder;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gensee.entity.JoinParams;
import com.gensee.glivesdk.glive.BaseActivity;
import com.gensee.holder.join.Join;
import com.gensee.util.GenseeUtils;
import com.gensee.webcast.R;

public class UrlJoinHolder extends JoinHolder implements View.OnClickListener, Join.OnScanParseListener{
	public static final String TAG = "ClipboardManager";
	private TextView tvUrlDomain;
	private TextView tvUrlNumber;
	private Button btUrlEnter;
	private ImageView ivUrlClose;

	/**
	 * Last clipboard text read. urlJoin does nothing while it is empty, and a join started from
	 * joinParseListener resets it.
	 */
	private String sCurrentClipStr = "";
	
	public UrlJoinHolder(View view) {
		super(view);
		ivUrlClose = (ImageView)view.findViewById(R.id.url_close_iv);
		ivUrlClose.setOnClickListener(this);
		tvUrlNumber = (TextView)view.findViewById(R.id.url_number_tv);
		tvUrlDomain = (TextView)view.findViewById(R.id.url_domain_tv);
		btUrlEnter = (Button)view.findViewById(R.id.url_join_btn);
		btUrlEnter.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.url_close_iv:
			// Hides the banner but keeps sCurrentClipStr.
			view.setVisibility(View.GONE);
			break;
		case R.id.url_join_btn:
			urlJoin();
			break;
		}
	}
	
	/**
	 * Returns quietly without text, a join object or an activity. A disconnected network shows a
	 * dialog instead of parsing.
	 */
	private void urlJoin(){
		if (null == sCurrentClipStr || "".equals(sCurrentClipStr)) {
			return;
		}
		if (join == null) {
			return;
		}
		if (getActivity() == null) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (!GenseeUtils.isNetEnable(getActivity())) {
					((BaseActivity) getActivity()).showErrMsg("", getString(R.string.net_disconnect), getString(R.string.i_known), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					return;
				}
				// Shows a progress dialog only for text containing "webcast", and both listeners
				// dismiss it when the parse result arrives.
				if (sCurrentClipStr.contains("webcast")) {
					((BaseActivity) getActivity()).showProgressDialog(R.string.number_loading);
				}
				// Switches the listener so that this parse starts a join instead of only filling
				// the banner through scanParse.
				join.setOnScanParseListener(joinParseListener);		
				join.parseScanMessage(sCurrentClipStr);
			}
		});
	}
	
	public void parseClipBoardContent(final Activity context){
		// Posted to the view's queue so the work runs on the UI thread. Only the first clip item
		// is read, and only when the clip is described as plain text.
		view.post(new Runnable() {
			@Override
			public void run() {
				boolean isSpecifiedUrl = true;
				ClipboardManager cmb = (ClipboardManager) context
						.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipDescription description = cmb.getPrimaryClipDescription();
				// 根据ClipboardManager 是否含有内容 等情况判断 是否为给定格式的url，(仅做了部分判断)
				if (!cmb.hasPrimaryClip() || null == description || !description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
					isSpecifiedUrl = false;
					Log.w(TAG, "parseClipBoardContent ,the clipboard doesn't contain data, or the clipboard has data but it is not plain text");
				} else {
					ClipData data = cmb.getPrimaryClip();
					ClipData.Item item = data.getItemAt(0);
					if (item != null && !TextUtils.isEmpty(item.getText())) {
						sCurrentClipStr = item.getText().toString();
					} else {
						Log.w(TAG, "parseClipBoardContent ,item or text is null ");
						isSpecifiedUrl = false;
					}
				}
				if (isSpecifiedUrl) {
					join.setOnScanParseListener(UrlJoinHolder.this);
					join.parseScanMessage(sCurrentClipStr, false);
				} else {
					view.setVisibility(View.GONE);
				}
			}
		});
	}

	
	@Override
	public void scanParse(final String sType, final String domain, final String number) {
		if (getActivity() == null) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				((BaseActivity) getActivity()).dismissProgressDialog();;
				if ("".equals(domain)) {
					view.setVisibility(View.GONE);
					return;
				}
				if ("".equals(number)) {
					view.setVisibility(View.GONE);
					return;
				}
				tvUrlDomain.setText(getString(R.string.url_domain) + "  " + domain);
				tvUrlNumber.setText(getString(R.string.url_number) + "  " + number);

				view.setVisibility(View.VISIBLE);
				// Clearing the clipboard means a later parseClipBoardContent finds empty text and
				// hides the banner. sCurrentClipStr still holds the text, so urlJoin keeps
				// working.
				setClipBoardContent(getActivity(), "");
			}
		});
	}
	
	/**
	 * Receives the parse result when the user taps enter. It reports a missing domain or number in
	 * a dialog, or clears the clipboard, banner and stored text before joining.
	 */
	private Join.OnScanParseListener joinParseListener = new Join.OnScanParseListener() {
		@Override
		public void scanParse(final String sType, final String domain, final String number) {
			if (getActivity() == null) {
				return;
			}
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					((BaseActivity) getActivity()).dismissProgressDialog();;
					if ("".equals(domain)) {
						((BaseActivity) getActivity()).showErrMsg("",
								getString(R.string.gl_domain_error),
								getString(R.string.i_known),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
						return;
					}
					if ("".equals(number)) {
						((BaseActivity) getActivity()).showErrMsg("",
								getString(R.string.number_loading_error),
								getString(R.string.i_known),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
						return;
					}				
					if (getActivity() != null) {
						setClipBoardContent(getActivity(), "");
						view.setVisibility(View.GONE);
						sCurrentClipStr = "";
						JoinParams joinParams = new JoinParams();
						joinParams.setDomain(domain);
						joinParams.setNumber(number);
						joinParams.setName("test");
						// Types other than webcast and training leave the service type at
						// JoinParams' default.
						if ("webcast".equals(sType)){
							joinParams.setAppServiceType(0);
						} else if("training".equals(sType)){
							joinParams.setAppServiceType(1);
						}
						if (join != null) {
							join.initWithGensee(joinParams, getActivity());	
						}
					}					
				}
			});
		}
	};
	
	/**
	 * On API levels above 11, replaces the clipboard with an empty plain-text clip labelled "URL".
	 * Older levels use the legacy text clipboard with content.
	 */
	private void setClipBoardContent(Activity context,String content){
		if (Build.VERSION.SDK_INT > 11) {
			ClipboardManager cm = (ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clipData = ClipData.newPlainText("URL", "");
			cm.setPrimaryClip(clipData);
			
		} else {
			android.text.ClipboardManager cmb = (android.text.ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			cmb.setText(content);
		}
	}
}
