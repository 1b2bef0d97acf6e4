/*
 * Drives the login form with domain, account and password fields, each with its own clear icon.
 * Text watchers and focus changes keep the clear icons and the commit button in step with the
 * input. initComp restores the last saved login and service type. initValue can instead fill the
 * fields from the saved comma-separated lists, which also feed the domain dropdown. Pressing
 * commit validates the domain format and the password length, starts the loading indicator and
 * hands off to the inherited login.
 */
package com.gensee.glive.manage.holder.login;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gensee.app.GLiveSharePreferences;
import com.gensee.entity.JoinParams;
import com.gensee.glive.BaseActivity;
import com.gensee.glive.manage.view.TopBar;
import com.gensee.util.GenseeUtils;
import com.gensee.webcast.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginTextHolder extends BaseLoginHolder implements
		View.OnFocusChangeListener {

	private EditText edtAccount;
	private EditText edtDomain;
	private EditText edtPassword;

	private ImageView ivAccountClear;
	private ImageView ivDomainClear;
	private ImageView ivPasswordClear;
	private ImageView ivDomainSelectExpand;

	private LinearLayout lyAccount, lyDomain, lyPassword, lyDomainList;
	private Button btnCommit;

	private RelativeLayout relTip;
	private TextView tvTip;

	private ImageView ivBack;
	private TopBar topBar;

	/**
	 * The saved domains and accounts are paired by index, so entry i of domains goes with entry i
	 * of numbers.
	 */
	private String[] domains = new String[] {};
	private String[] numbers = new String[] {};
	private JoinParams joinParams;
	private int tryCount = 0;
	/**
	 * 0 means the webcast button is checked and 1 means training; set by the radio listener and by
	 * the restore step in initComp.
	 */
	private int appServiceType;
	private RadioButton rbServiceTypeTraining, rbServiceTypeWebcast;
	private RadioGroup radioGroup;

	public LoginTextHolder(View rootView, Object obj) {
		super(rootView, obj);
	}

	@Override
	protected void initComp(Object obj) {
		edtDomain = (EditText) findViewById(R.id.join_input_domain_edt);
		edtDomain.setOnFocusChangeListener(this);
		edtDomain.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any edit removes the error highlight that domainError sets on the row.
				if (lyDomain.isSelected()) {
					lyDomain.setSelected(false);
				}

				// The text is tested through s + "", so the clear icon hides as soon as the field
				// is emptied.
				setIvClearStatus(edtDomain.isFocused(), ivDomainClear, "".equals(s + ""));
				checkCommitStatus();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		ivDomainClear = (ImageView) findViewById(R.id.join_input_domain_iv);
		ivDomainClear.setOnClickListener(this);
		ivDomainClear.setVisibility(View.GONE);
		lyDomain = (LinearLayout) findViewById(R.id.join_domain_ly);

		edtAccount = (EditText) findViewById(R.id.join_input_nubmer_edt);
		edtAccount.setOnFocusChangeListener(this);
		edtAccount.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (lyAccount.isSelected()) {
					lyAccount.setSelected(false);
				}
				setIvClearStatus(edtAccount.isFocused(), ivAccountClear, "".equals(s + ""));
				checkCommitStatus();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		ivAccountClear = (ImageView) findViewById(R.id.join_input_account_iv);
		ivAccountClear.setOnClickListener(this);
		ivAccountClear.setVisibility(View.GONE);
		lyAccount = (LinearLayout) findViewById(R.id.join_number_ly);

		edtPassword = (EditText) findViewById(R.id.join_input_password_edt);
		edtPassword.setOnFocusChangeListener(this);
		edtPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (lyPassword.isSelected()) {
					lyPassword.setSelected(false);
				}
				setIvClearStatus(edtPassword.isFocused(), ivPasswordClear, "".equals(s + ""));
				checkCommitStatus();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		ivPasswordClear = (ImageView) findViewById(R.id.join_input_password_iv);
		ivPasswordClear.setOnClickListener(this);
		ivPasswordClear.setVisibility(View.GONE);
		lyPassword = (LinearLayout) findViewById(R.id.join_password_ly);

		btnCommit = (Button) findViewById(R.id.join_btn);
		// The button starts dimmed at alpha 100; checkCommitStatus raises it to 255 once all three
		// fields have text.
		btnCommit.getBackground().setAlpha(100);
		btnCommit.setOnClickListener(this);

		relTip = (RelativeLayout) findViewById(R.id.rl_tip);
		tvTip = (TextView) findViewById(R.id.tv_tip);
		tvTip.setText(getActivity().getString(R.string.loading_data_tip));
		tvTip.setTextColor(getActivity().getResources().getColor(R.color.white));

		lyDomainList = (LinearLayout) findViewById(R.id.join_domain_list_rl);
		ivDomainSelectExpand = (ImageView) findViewById(R.id.join_input_domain_select_iv);
		ivDomainSelectExpand.setOnClickListener(this);

		rbServiceTypeTraining = (RadioButton) findViewById(R.id.rb_training);
		rbServiceTypeWebcast = (RadioButton) findViewById(R.id.rb_webcast);
		radioGroup = (RadioGroup) findViewById(R.id.Rg_selcetType);

		// 28 dp turned into pixels; for example, density 2.0 gives 56 px for both icon bounds.
		int PIC_WIDTH = (int) (28 * getContext().getResources()
				.getDisplayMetrics().density);
		// icon_checked holds ic_radio_default and icon_check holds ic_radio_selected, so
		// icon_check marks the chosen button.
		final Drawable icon_checked = getContext().getResources().getDrawable(
				R.drawable.ic_radio_default);
		final Drawable icon_check = getContext().getResources().getDrawable(
				R.drawable.ic_radio_selected);
		icon_checked.setBounds(0, 0, PIC_WIDTH, PIC_WIDTH);
		icon_check.setBounds(0, 0, PIC_WIDTH, PIC_WIDTH);
		rbServiceTypeWebcast.setCompoundDrawables(icon_check, null, null, null);
		rbServiceTypeTraining.setCompoundDrawables(icon_checked, null, null,
				null);

		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup radioGroup,
							int checkedId) {
						// Any checked id other than rb_webcast is treated as training.
						if (checkedId == R.id.rb_webcast) {
							rbServiceTypeWebcast.setCompoundDrawables(icon_check,
									null, null, null);
							rbServiceTypeTraining.setCompoundDrawables(icon_checked,
									null, null, null);
							appServiceType = 0;
						} else {
							rbServiceTypeWebcast.setCompoundDrawables(icon_checked,
									null, null, null);
							rbServiceTypeTraining.setCompoundDrawables(icon_check,
									null, null, null);
							appServiceType = 1;
						}
					}
				});

		// 初始化登录相关的UI
		GLiveSharePreferences ins = GLiveSharePreferences.getIns();
		// Restores the last successful login written by BaseLoginHolder; the setText calls fire
		// the watchers, so the commit button state updates too.
		int nServiceType = ins.getInt("service_type", 0);
		String domain = ins.getString("login_domain", "");
		String sPwd = ins.getString("login_pwd", "");
		String sAccount = ins.getString("login_account", "");
		if (nServiceType == 0) {
			rbServiceTypeWebcast.setChecked(true);
			appServiceType = 0;
		} else {
			rbServiceTypeTraining.setChecked(true);
			appServiceType = 1;
		}
		edtDomain.setText(domain);
		edtPassword.setText(sPwd);
		edtAccount.setText(sAccount);
	}

	public void initValue() {
		// Example: "a.com,b.com" yields two domains, so the expand arrow becomes visible; a single
		// entry hides it.
		domains = GLiveSharePreferences.getIns().getDomainSave().split(",");

		if (domains.length > 0) {
			edtDomain.setText(domains[0]);
		} else {
			edtDomain.setText("");
		}

		numbers = GLiveSharePreferences.getIns().getNumberSave().split(",");

		if (numbers.length > 0) {
			edtAccount.setText(numbers[0]);
		} else {
			edtAccount.setText("");
		}

		ivDomainSelectExpand.setVisibility(domains.length > 1 ? View.VISIBLE
				: View.GONE);

		// Places the cursor at the end of the filled text.
		edtDomain.setSelection(edtDomain.getText().length());
		edtAccount.setSelection(edtAccount.getText().length());

		checkCommitStatus();
	}

	@Override
	protected void initData(Object obj) {
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.join_input_domain_iv:
			edtDomain.setText("");
			break;
		case R.id.join_input_account_iv:
			edtAccount.setText("");
			break;
		case R.id.join_input_password_iv:
			edtPassword.setText("");
			break;
		case R.id.join_input_domain_select_iv:
			if (!ivDomainSelectExpand.isSelected()) {
				lyDomainList.setVisibility(View.VISIBLE);
				ivDomainSelectExpand.setSelected(true);

				// Reuses the row layouts already inside lyDomainList by index; rows past
				// domains.length are left as they are, and domains beyond the child count get no
				// row.
				int j = domains.length;

				for (int i = 0; i < j; i++) {
					int nChildCount = 0;
					LinearLayout ly = ((LinearLayout) lyDomainList
							.getChildAt(i));

					if (ly != null) {
						ly.setVisibility(View.VISIBLE);
						nChildCount = ly.getChildCount();
						final int nIndex = i;

						for (int k = 0; k < nChildCount; k++) {
							View view2 = ly.getChildAt(k);
							if (view2 instanceof TextView) {
								TextView tvT = (TextView) view2;
								tvT.setText(domains[i]);
								tvT.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										// Picks the domain at this index, and the account at the
										// same index, or an empty account when numbers is shorter.
										edtDomain.setText(domains[nIndex]);
										edtAccount
												.setText(nIndex < numbers.length ? numbers[nIndex]
														: "");
										edtDomain.setSelection(edtDomain
												.getText().length());
										edtAccount.setSelection(edtAccount
												.getText().length());

										ivDomainSelectExpand
												.setSelected(false);
										lyDomainList
												.setVisibility(View.GONE);
									}
								});
							}
						}
					}
				}
			} else {
				// A second tap on the arrow collapses the list.
				lyDomainList.setVisibility(View.GONE);
				ivDomainSelectExpand.setSelected(false);
			}
			break;
		case R.id.join_btn:
			join();
			break;
		case R.id.back:
			if (getActivity() != null) {
				GenseeUtils.hideSoftInputmethod(getActivity());
				getActivity().finish();
			}
			break;
		}
	}

	/**
	 * Matches one or more dot-terminated labels of 1–63 letters, digits or hyphens, a final label,
	 * an optional trailing dot and an optional port of 1–5 digits. For example,
	 * "live.example.com:8080" matches, but "localhost" fails because it needs at least one dot.
	 */
	private boolean checkDomain() {
		boolean bRet = true;
		String s = edtDomain.getText().toString();
		Pattern p = Pattern
				.compile("^([0-9a-zA-Z][0-9a-zA-Z-]{0,62}\\.)+([0-9a-zA-Z][0-9a-zA-Z-]{0,62})\\.?(:[0-9]{1,5})?$");
		Matcher m = p.matcher(s);
		bRet = m.matches();
		return bRet;
	}

	private boolean checkPwd() {
		boolean bRet = false;
		String s = edtPassword.getText().toString();
		// The password needs at least 6 characters; "12345" fails and "123456" passes.
		if (s.length() >= 6) {
			bRet = true;
		} else {
			bRet = false;
		}
		return bRet;
	}

	private void domainError() {
		// The selected state marks the domain row; the domain watcher clears it on the next edit.
		lyDomain.setSelected(true);
		edtDomain.requestFocus();
		((BaseActivity) getActivity()).showCancelErrMsg(
				getString(R.string.domain_error), getString(R.string.i_known));
		btnCommit.setEnabled(true);
		ivDomainSelectExpand.setSelected(false);
	}

	private void pwdError() {
		edtPassword.requestFocus();
		((BaseActivity) getActivity()).showCancelErrMsg(
				getString(R.string.join_pwd_error), getString(R.string.i_known));
		btnCommit.setEnabled(true);
	}

	/**
	 * 校验输入并登录
	 */
	private void join() {
		// Closes the dropdown before validating, so it is not left open behind an error dialog.
		ivDomainSelectExpand.setSelected(false);
		lyDomainList.setVisibility(View.GONE);
		btnCommit.setEnabled(true);

		// The domain is checked before the password, so at most one error dialog shows for each
		// press.
		if (!checkDomain()) {
			domainError();
			return;
		}

		if (!checkPwd()) {
			pwdError();
			return;
		}

		String domain = edtDomain.getText().toString();
		String number = edtAccount.getText().toString();
		String password = edtPassword.getText().toString();

		// 显示进度框
		((BaseActivity) getContext()).startLoading();
		login(domain, number, password, appServiceType);
	}

	/**
	 * Focus shows the clear icon only when the field has text, and losing focus always hides it.
	 */
	@Override
	public void onFocusChange(View view, boolean bHasFocus) {
		switch (view.getId()) {
		case R.id.join_input_domain_edt:
			ivDomainClear
					.setVisibility(bHasFocus
							&& !"".equals(edtDomain.getText().toString()) ? View.VISIBLE
							: View.GONE);
			break;

		case R.id.join_input_nubmer_edt:
			ivAccountClear.setVisibility(bHasFocus
					&& !"".equals(edtAccount.getText().toString()) ? View.VISIBLE
					: View.GONE);
			break;

		case R.id.join_input_password_edt:
			ivPasswordClear
					.setVisibility(bHasFocus
							&& !"".equals(edtPassword.getText().toString()) ? View.VISIBLE
							: View.GONE);
			break;
		}
	}

	private void checkCommitStatus() {
		// The button is enabled only when all three fields are non-empty; the domain format and
		// password length are checked later, in join.
		if (!edtDomain.getText().toString().isEmpty()
				&& !edtAccount.getText().toString().isEmpty()
				&& !edtPassword.getText().toString().isEmpty()) {
			btnCommit.getBackground().setAlpha(255);
			btnCommit.setEnabled(true);
		} else {
			btnCommit.getBackground().setAlpha(100);
			btnCommit.setEnabled(false);
		}
	}

	private Activity getActivity() {
		// The cast assumes the holder's context is an Activity.
		return ((Activity) getContext());
	}

	/**
	 * 设置数据界面中的清空按钮状态
	 * 
	 * @param isFocus 是否有焦点
	 * @param clearImg 清空按钮
	 * @param isEmpty 输入内容是否为空
	 */
	protected void setIvClearStatus(boolean isFocus, ImageView clearImg, boolean isEmpty) {
		//输入内容不为空
		if(!isEmpty){
			// A non-empty field shows the icon only while focused and never hides it here; hiding
			// on focus loss is done in onFocusChange.
			boolean isVisible = clearImg.getVisibility() == View.VISIBLE;
			// 如果未显示，且获得焦点，则显示清空按钮
			if(!isVisible && isFocus){
				clearImg.setVisibility(View.VISIBLE);
			}
		} else if (clearImg.getVisibility() != View.GONE) {
			// An empty field hides the icon whether or not it has focus.
			clearImg.setVisibility(View.GONE);
		}
	}
}
