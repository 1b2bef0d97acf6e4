/*
 * Drives the account-and-password login form: domain, account and password fields, a service type
 * radio choice, and a dropdown of saved domains. initComp wires the views and fills them from the
 * last saved login in GLiveSharePreferences; initValue instead fills them from comma-separated
 * saved domain and account lists. Each text change updates that field's clear icon, and the submit
 * button is enabled only when all three fields are non-empty. Submitting validates the domain
 * format and requires a password of at least six characters. It then shows the loading state and
 * calls the inherited login with the chosen service type.
 */
package com.gensee.ui.sitemanage.holder.login;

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
import com.gensee.glivesdk.glive.BaseActivity;
import com.gensee.util.GenseeUtils;
import com.gensee.ui.sitemanage.view.TopBar;
import com.gensee.webcast.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 显示账号密码登录
 */
public class LoginTextHolder extends BaseLoginHolder implements View.OnFocusChangeListener {

	// 输入文本
	private EditText edtDomain;
	private EditText edtAccount;
	private EditText edtPassword;
	private ImageView ivBack;
	private ImageView ivDomainClear, ivAccountClear, ivPasswordClear,
			ivDomainSelectExpand;
	private TextView tvTip;
	private Button btnCommit;

	private LinearLayout lyDomain, lyAccount, lyPassword,lyDomainList;
	private TopBar topBar;
	private RelativeLayout relTip;

	/**
	 * domains and numbers are parallel lists: numbers[i] is the account paired with domains[i].
	 * Both start empty and are filled by initValue; numbers may be shorter, in which case the
	 * dropdown gives an empty account.
	 */
	private String[] domains = new String[] {};
	private String[] numbers = new String[] {};
	private int tryCount = 0;

	private JoinParams joinParams;
	/**
	 * 0 when the webcast button is checked and 1 otherwise; it is passed to login as serviceType.
	 */
	private int         appServiceType;


    private RadioGroup radioGroup;
    private RadioButton rbServiceTypeTraining,rbServiceTypeWebcast;


    public LoginTextHolder(View view, Object args) {
		super(view, args);
	}

	@Override
	protected void initComp(Object args) {
		// 域名
		edtDomain = (EditText) findViewById(R.id.join_input_domain_edt);
		edtDomain.setOnFocusChangeListener(this);
		edtDomain.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any edit clears the selected state that domainError puts on the row.
				if (lyDomain.isSelected()) {
					lyDomain.setSelected(false);
				}
				// The clear icon depends on both focus and emptiness; onFocusChange handles focus
				// changes.
				setIvClearStatus(edtDomain.isFocused(), ivDomainClear,
						"".equals(s + ""));
				// The submit state is re-evaluated on every edit of any field.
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

		// 清空
		ivDomainClear = (ImageView) findViewById(R.id.join_input_domain_iv);
		ivDomainClear.setOnClickListener(this);
		ivDomainClear.setVisibility(View.GONE);

		lyDomain = (LinearLayout) findViewById(R.id.join_domain_ly);

		// 账号
		edtAccount = (EditText) findViewById(R.id.join_input_nubmer_edt);
		edtAccount.setOnFocusChangeListener(this);
		edtAccount.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (lyAccount.isSelected()) {
					lyAccount.setSelected(false);
				}
				setIvClearStatus(edtAccount.isFocused(), ivAccountClear,
						"".equals(s + ""));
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
		// 清空
		ivAccountClear = (ImageView) findViewById(R.id.join_input_account_iv);
		ivAccountClear.setOnClickListener(this);
		ivAccountClear.setVisibility(View.GONE);

		lyAccount = (LinearLayout) findViewById(R.id.join_number_ly);

		// 密码
		edtPassword = (EditText) findViewById(R.id.join_input_password_edt);
		edtPassword.setOnFocusChangeListener(this);
		edtPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (lyPassword.isSelected()) {
					lyPassword.setSelected(false);
				}
				setIvClearStatus(edtPassword.isFocused(), ivPasswordClear,
						"".equals(s + ""));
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
		// 清空
		ivPasswordClear = (ImageView) findViewById(R.id.join_input_password_iv);
		ivPasswordClear.setOnClickListener(this);
		ivPasswordClear.setVisibility(View.GONE);

		lyPassword = (LinearLayout) findViewById(R.id.join_password_ly);

		// 提交
		btnCommit = (Button) findViewById(R.id.join_btn);
		// Alpha 100 of 255 dims the button until checkCommitStatus finds all three fields filled.
		btnCommit.getBackground().setAlpha(100);
		btnCommit.setOnClickListener(this);

		//提示
		relTip = (RelativeLayout) findViewById(R.id.rl_tip);
		tvTip = (TextView) findViewById(R.id.tv_tip);
		tvTip.setText(getActivity().getString(R.string.loading_data_tip));
		tvTip.setTextColor(getActivity().getResources().getColor(R.color.gl_white));

		//历史域名列表
		lyDomainList = (LinearLayout) findViewById(R.id.join_domain_list_rl);
		ivDomainSelectExpand = (ImageView) findViewById(R.id.join_input_domain_select_iv);
		ivDomainSelectExpand.setOnClickListener(this);

        //选择服务类型
        rbServiceTypeTraining = (RadioButton) findViewById(R.id.rb_training);
        rbServiceTypeWebcast  = (RadioButton) findViewById(R.id.rb_webcast);
        radioGroup = (RadioGroup)findViewById(R.id.Rg_selcetType);

        // Converts 28 dp to pixels; at density 2.0 that is 56 px. setCompoundDrawables uses each
        // drawable's bounds, so the bounds are set explicitly.
        float scale      = getContext().getResources().getDisplayMetrics().density;
        int iconSize     = (int) (28.0f*scale);
        final Drawable  icon_selected = getContext().getResources().getDrawable(R.drawable.ic_radio_default);
        final Drawable  icon_default  = getContext().getResources().getDrawable(R.drawable.ic_radio_selected);
        icon_selected.setBounds(0,0,iconSize,iconSize);
        icon_default.setBounds(0,0,iconSize,iconSize);
        rbServiceTypeWebcast.setCompoundDrawables(icon_default,null,null,null);
        rbServiceTypeTraining.setCompoundDrawables(icon_selected,null,null,null);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The two buttons swap drawables and appServiceType is set: the webcast ID gives
                // 0, and any other checked ID gives 1.
                if (checkedId == R.id.rb_webcast){
                    rbServiceTypeWebcast.setCompoundDrawables(icon_default,null,null,null);
                    rbServiceTypeTraining.setCompoundDrawables(icon_selected,null,null,null);
                    appServiceType = 0;
                }else{
                    rbServiceTypeWebcast.setCompoundDrawables(icon_selected,null,null,null);
                    rbServiceTypeTraining.setCompoundDrawables(icon_default,null,null,null);
                    appServiceType = 1;
                }
            }
        });

        GLiveSharePreferences preferences= GLiveSharePreferences.getIns();
		// Restores the last successful login saved by BaseLoginHolder; missing keys give service
		// type 0 and empty text.
		int serviceType =preferences.getInt("service_type", 0);
		String login_domain=preferences.getString("login_domain","");
		String login_pwd=preferences.getString("login_pwd","");
		String login_account=preferences.getString("login_account","");

		// appServiceType is set directly here as well, because setChecked only fires the group
		// listener when the checked button actually changes.
		if(serviceType==0){
			rbServiceTypeWebcast.setChecked(true);
			appServiceType=0;
		}else{
			rbServiceTypeTraining.setChecked(true);
			appServiceType=1;
		}

		// setText fires the TextWatchers above, so clear icons and the submit button update from
		// the restored values.
		edtDomain.setText(login_domain);
		edtPassword.setText(login_pwd);
		edtAccount.setText(login_account);


	}

    /**
     * Fills the fields from entry 0 of the saved domain and account lists. The expand icon shows
     * only when more than one domain is saved, so the dropdown offers a real choice.
     */
    public void initValue(){
		// 设置默认值
		String domainSave = GLiveSharePreferences.getIns().getDomainSave();
		domains = domainSave.split(",");
		if (domains.length > 0) {
			edtDomain.setText(domains[0]);
		} else {
			edtDomain.setText("");
		}
		String numberSave = GLiveSharePreferences.getIns().getNumberSave();
		numbers = numberSave.split(",");
		if (numbers.length > 0) {
			edtAccount.setText(numbers[0]);
		} else {
			edtAccount.setText("");
		}
		ivDomainSelectExpand
				.setVisibility(domains.length > 1 ? View.VISIBLE : View.GONE);

		// Moves the cursor to the end of each filled field.
		edtDomain.setSelection(edtDomain.getText().length());
		edtAccount.setSelection(edtAccount.getText().length());

		checkCommitStatus();
	}

	@Override
	protected void initData(Object args) {

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			if (getActivity() != null) {
				GenseeUtils.hideSoftInputmethod(getActivity());
				getActivity().finish();
			}
			break;
		case R.id.join_btn:
			join();
			break;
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
			// A second tap while the list is expanded hides it and skips the rebuild below.
			if (ivDomainSelectExpand.isSelected()) {
				lyDomainList.setVisibility(View.GONE);
				ivDomainSelectExpand.setSelected(false);
				break;
			}
			final int domianCount = domains.length;
			lyDomainList.setVisibility(View.VISIBLE);
			ivDomainSelectExpand.setSelected(true);
			// Fills one existing child row of lyDomainList per saved domain. Indexes with no child
			// row are skipped by the null check, and rows past domains.length are left unchanged.
			for (int i = 0; i < domianCount; ++i) {
				LinearLayout llDomainCheckboxParent = (LinearLayout) lyDomainList
						.getChildAt(i);
				if (null != llDomainCheckboxParent) {
					llDomainCheckboxParent.setVisibility(View.VISIBLE);
					int chileCount = llDomainCheckboxParent.getChildCount();
					for (int j = 0; j < chileCount; ++j) {
						final View childView = llDomainCheckboxParent
								.getChildAt(j);
						if (childView instanceof TextView) {
							final TextView tvDomain = (TextView) childView;
							tvDomain.setText(domains[i]);
							// nIndex captures i for the listener. For example, tapping row 1 fills
							// domains[1] and numbers[1], or an empty account if numbers has fewer
							// than two entries.
							final int nIndex = i;
							tvDomain.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									edtDomain.setText(domains[nIndex]);
									edtAccount
											.setText(nIndex < numbers.length ? numbers[nIndex]
													: "");
									edtDomain.setSelection(edtDomain.getText()
											.length());
									edtAccount.setSelection(edtAccount
											.getText().length());
									ivDomainSelectExpand.setSelected(false);
									lyDomainList.setVisibility(View.GONE);
								}
							});
						}
					}
				}
			}

			break;

		}

	}

	private boolean checkDomain() {
		String domain = edtDomain.getText().toString();
		// Requires one or more labels of 1 to 63 letters, digits or hyphens, each starting with a
		// letter or digit and followed by a dot. Then comes a final label, an optional trailing
		// dot, and an optional colon with 1 to 5 digits. So "x.y:80" matches, while a single label
		// with no dot fails.
		final String regex = "^([0-9a-zA-Z][0-9a-zA-Z-]{0,62}\\.)+([0-9a-zA-Z][0-9a-zA-Z-]{0,62})\\.?(:[0-9]{1,5})?$";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(domain);
		return m.matches();
	}

	private boolean checkPwd() {
		String pwd = edtPassword.getText().toString();
		// Only the length is checked: six or more characters pass.
		if (pwd.length() >= 6) {
			return true;
		}

		return false;
	}

	/**
	 * The row's selected state marks the error until the next edit of the domain field clears it.
	 */
	private void domainError() {
		lyDomain.setSelected(true);
		edtDomain.requestFocus();
		((BaseActivity) getActivity()).showCancelErrMsg(
				getString(R.string.gl_domain_error),
				getString(R.string.i_known));
		btnCommit.setEnabled(true);
		ivDomainSelectExpand.setSelected(false);
	}

	private void pwdError() {
		edtPassword.requestFocus();
		((BaseActivity) getActivity()).showCancelErrMsg(
				getString(R.string.join_pwd_error),
				getString(R.string.i_known));
		btnCommit.setEnabled(true);
	}

	/**
	 * 点击加入
	 */
	private void join() {
		// Closes the domain dropdown before validating.
		ivDomainSelectExpand.setSelected(false);
		lyDomainList.setVisibility(View.GONE);
		btnCommit.setEnabled(true);

		// The domain is checked before the password, so only the first failure is reported.
		if (!checkDomain()) {
			domainError();
			return;
		}
		if (!checkPwd()) {
			pwdError();
			return;
		}

		String domain= edtDomain.getText().toString();
		String account = edtAccount.getText().toString();
		String password = edtPassword.getText().toString();
		((BaseActivity) getContext()).startLoading();

		// The loading started above is stopped by BaseLoginHolder's response callback and by
		// onMessage.
		login(domain, account, password,appServiceType);

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Each clear icon is visible only while its field has focus and holds text.
		switch (v.getId()) {
		case R.id.join_input_domain_edt:
			ivDomainClear.setVisibility(hasFocus
					&& !"".equals(edtDomain.getText().toString()) ? View.VISIBLE
					: View.GONE);
			break;
		case R.id.join_input_nubmer_edt:
			ivAccountClear.setVisibility(hasFocus
					&& !"".equals(edtAccount.getText().toString()) ? View.VISIBLE
					: View.GONE);
			break;
		case R.id.join_input_password_edt:
			ivPasswordClear.setVisibility(hasFocus
					&& !"".equals(edtPassword.getText().toString()) ? View.VISIBLE
					: View.GONE);
			break;
		}
	}

	private void checkCommitStatus() {
		// Appending "" turns each Editable into a String. All three non-empty gives full alpha 255
		// and an enabled button; otherwise alpha 100 and disabled.
		if ((edtDomain.getText() + "").isEmpty()
				|| (edtAccount.getText() + "").isEmpty()
				|| (edtPassword.getText() + "").isEmpty()) {
			btnCommit.getBackground().setAlpha(100);
			btnCommit.setEnabled(false);
		} else {
			btnCommit.getBackground().setAlpha(255);
			btnCommit.setEnabled(true);
		}
	}

	/**
	 * Non-empty text shows the icon only when focused, but never hides an icon that is already
	 * shown; empty text always hides it.
	 */
	protected void setIvClearStatus(boolean focus, ImageView view, boolean isEmpty) {
		if (!isEmpty) {
			if (view.getVisibility() != View.VISIBLE && focus)
				view.setVisibility(View.VISIBLE);
		} else {
			if (view.getVisibility() != View.GONE)
				view.setVisibility(View.GONE);
		}
	}

}
