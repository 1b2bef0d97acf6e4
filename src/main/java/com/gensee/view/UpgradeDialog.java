/*
 * A CustomDialog whose builder inflates the upgrade_dialog layout, fills its message0 text view
 * and passes the layout and a Dialog-themed UpgradeDialog to the base builder's create(layout,
 * dialog) to finish.
 */
package com.gensee.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gensee.webcast.R;

public class UpgradeDialog extends CustomDialog {

	public UpgradeDialog(Context context, int theme) {
		super(context, theme);
	}

	public UpgradeDialog(Context context) {
		super(context);
	}

	public static class UpgradeBuilder extends CustomDialog.Builder {

		public UpgradeBuilder(Context context) {
			super(context);
		}

		private String message0;

		public UpgradeBuilder setMessage0(String message0) {
			this.message0 = message0;
			return this;
		}
		
		
		@Override
	        public CustomDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.upgrade_dialog, null);
			UpgradeDialog dialog = new UpgradeDialog(context, R.style.Dialog);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT));


	        // If no message0 was set, its view is hidden with GONE, so it takes no space in the
	        // layout.
	        if (message0 != null) {
				((TextView) layout.findViewById(R.id.message0)).setText(message0);
			} else {
				layout.findViewById(R.id.message0).setVisibility(View.GONE);
			}
			return create(layout, dialog);	    
		
		}

	}

}
