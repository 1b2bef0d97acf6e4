/*
 * Drives a join form where the user types a domain and a number, checks both, and starts a join
 * through the inherited join object. initValue fills the fields from comma-separated saved lists.
 * When more than one domain is saved, it also offers a drop-down of them. Text watchers keep the
 * clear icons and the commit button in step with the input. join builds a JoinParams with service
 * type 0 and calls initWithGensee, and onError may retry once with type 1 before it reports. The
 * need* callbacks and onError reset the UI on the UI thread.
 */
package com.gensee.ui.holder;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gensee.app.GLiveSharePreferences;
import com.gensee.entity.JoinParams;
import com.gensee.glivesdk.glive.BaseActivity;
import com.gensee.glive.ErrorActivity;
import com.gensee.util.GenseeUtils;
import com.gensee.webcast.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextHolder  extends JoinHolder implements View.OnClickListener, View.OnFocusChangeListener{
	private EditText edtDomain;
	private ImageView ivDomainClear;
	private LinearLayout lyDomain;
	private EditText edtNumber;
	private ImageView ivNumberClear;
	private LinearLayout lyNumber;
	private Button btnCommit;
	private ImageView ivBack;
	
	private RelativeLayout relTip;
	private TextView tvTip;

    private LinearLayout lyDomainList;
    private ImageView ivDomainSelectExpand;

    private JoinParams joinParams;

    /**
     * Saved domains and numbers are paired by index, so picking domains[i] from the drop-down
     * fills numbers[i] when it exists. They start empty so onClick works before initValue runs.
     */
    private String[] domains = new String[0];
    private String[] numbers = new String[0];


	public TextHolder(View view) {
		super(view);

	    edtDomain = (EditText) view.findViewById(R.id.join_input_domain_edt);
	    edtDomain.setOnFocusChangeListener(this);
	    // Any edit clears the red state set by domainError, refreshes the clear icon and
	    // re-evaluates whether commit is allowed.
	    edtDomain.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (lyDomain.isSelected()) {
					lyDomain.setSelected(false);
				}
				
				// Passes whether the field has focus and whether the new text is empty, the same
				// two facts onFocusChange uses for this icon.
				setIvClearStatus(edtDomain.isFocused(), ivDomainClear, "".equals(s + ""));
				checkCommitStatus();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	    ivDomainClear = (ImageView) view.findViewById(R.id.join_input_domain_iv);
	    ivDomainClear.setOnClickListener(this);
	    // Stays hidden until the field both has focus and holds text.
	    ivDomainClear.setVisibility(View.GONE);
	    lyDomain = (LinearLayout) view.findViewById(R.id.join_domain_ly);
		
	    edtNumber = (EditText) view.findViewById(R.id.join_input_nubmer_edt);
	    edtNumber.setOnFocusChangeListener(this);
	    edtNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (lyNumber.isSelected()) {
					lyNumber.setSelected(false);
				}
				
				setIvClearStatus(edtNumber.isFocused(), ivNumberClear, "".equals(s + ""));
				checkCommitStatus();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		ivNumberClear = (ImageView)view.findViewById(R.id.join_input_nubmer_iv);
		ivNumberClear.setOnClickListener(this);
		ivNumberClear.setVisibility(View.GONE);
		lyNumber = (LinearLayout) view.findViewById(R.id.join_number_ly);
		
		btnCommit = (Button) view.findViewById(R.id.join_btn);
		btnCommit.setOnClickListener(this);
		ivBack = (ImageView) view.findViewById(R.id.back);
		ivBack.setOnClickListener(this);
		
		relTip = (RelativeLayout) view.findViewById(R.id.rl_tip);
		tvTip = (TextView) view.findViewById(R.id.tv_tip);
		// The loading tip is shown by join and hidden by the need* callbacks and onError.
		tvTip.setText(getActivity().getString(R.string.loading_data_tip));
		tvTip.setTextColor(getActivity().getResources().getColor(R.color.gl_white));


        lyDomainList = (LinearLayout) view.findViewById(R.id.join_domain_list_rl);
        ivDomainSelectExpand = (ImageView)view.findViewById(R.id.join_input_domain_select_iv);
        ivDomainSelectExpand.setOnClickListener(this);
	}

	/**
	 * Call after construction to fill the form. Example: a saved value of "a.com,b.com" gives
	 * domains of length 2, shows a.com and makes the expand icon visible. String.split on an empty
	 * saved string returns one empty element, so the length is 1 and the field is set to "".
	 */
	public void initValue() {

        String sDomainSave = GLiveSharePreferences.getIns().getDomainSave();
        String[] split = sDomainSave.split(",");
        domains = split;
        if (domains.length>0){
            edtDomain.setText(split[0]);
        } else {
            edtDomain.setText("");
        }

        String sNumberSave = GLiveSharePreferences.getIns().getNumberSave();
        String[] split2 = sNumberSave.split(",");
        numbers = split2;
        if (numbers.length > 0) {
            edtNumber.setText(split2[0]);
        } else {
            edtNumber.setText("");
        }

        // The drop-down is offered only when there is more than one domain to choose from.
        ivDomainSelectExpand.setVisibility(domains.length > 1 ? View.VISIBLE : View.GONE);

        // Moves the cursor to the end of the restored text.
        edtDomain.setSelection(edtDomain.getText().length());
        edtNumber.setSelection(edtNumber.getText().length());

        checkCommitStatus();
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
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

        // Toggles the saved-domain list, and the icon's selected state records whether the list is
        // open.
        case R.id.join_input_domain_select_iv:
            if (!ivDomainSelectExpand.isSelected()) {
                lyDomainList.setVisibility(View.VISIBLE);
                ivDomainSelectExpand.setSelected(true);


                // Fills one layout row per saved domain. A row index beyond lyDomainList's
                // children returns null and is skipped, and every TextView inside a row gets the
                // domain text and a click handler.
                int domainLength = domains.length;
                for (int i = 0; i < domainLength; i++) {
                    LinearLayout childAt = (LinearLayout) lyDomainList.getChildAt(i);
                    if (childAt == null) {
                        continue;
                    }
                    childAt.setVisibility(View.VISIBLE);
                    int childCount = childAt.getChildCount();

                    for (int k = 0; k < childCount; k++) {
                        View childAt1 = childAt.getChildAt(k);
                        if (!(childAt1 instanceof TextView)) {
                            continue;
                        }
                        TextView childAt2 = (TextView) childAt1;
                        childAt2.setText(domains[i]);
                        // Final copy of i for the listener. Choosing a row fills the domain and
                        // its paired number, or "" when numbers is shorter, then closes the list.
                        final int finalI = i;
                        childAt2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                edtDomain.setText(domains[finalI]);
                                edtNumber.setText(finalI < numbers.length ? numbers[finalI] : "");
                                edtDomain.setSelection(edtDomain.getText().length());
                                edtNumber.setSelection(edtNumber.getText().length());

                                ivDomainSelectExpand.setSelected(false);
                                lyDomainList.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            } else {
                lyDomainList.setVisibility(View.GONE);
                ivDomainSelectExpand.setSelected(false);
            }
            break;

		case R.id.join_input_nubmer_iv:
			edtNumber.setText("");
			break;
		default:
			break;
		}
	}
	
	/**
	 * Accepts host names with at least two dot-separated labels, each label starting with a letter
	 * or digit and up to 63 characters long. An optional trailing dot and an optional port of 1 to
	 * 5 digits are allowed. Example: "live.example.com:8080" matches, while "localhost" fails
	 * because at least one label must be followed by a dot.
	 */
	private boolean checkDomain(){
		String domain = edtDomain.getText().toString();
		String pattern = "^([0-9a-zA-Z][0-9a-zA-Z-]{0,62}\\.)+([0-9a-zA-Z][0-9a-zA-Z-]{0,62})\\.?(:[0-9]{1,5})?$";
		Pattern p = Pattern.compile(pattern);
		Matcher m  = p.matcher(domain);
		return m.matches();
	}
	
	/**
	 * Highlights and focuses the domain row and shows a dialog. Commit is re-enabled because join
	 * disabled it before checking, and the drop-down icon is marked closed.
	 */
	private void domainError(){
		lyDomain.setSelected(true);
		edtDomain.requestFocus();
		((BaseActivity) getActivity()).showCancelErrMsg(getString(R.string.gl_domain_error), getString(R.string.i_known));

		btnCommit.setEnabled(true);
        ivDomainSelectExpand.setSelected(false);
	}
	
	/**
	 * Same as domainError for the number field: it highlights, focuses, shows a dialog and
	 * re-enables commit.
	 */
	private void numberError(){
		lyNumber.setSelected(true);
		edtNumber.requestFocus();
		((BaseActivity) getActivity()).showCancelErrMsg(getString(R.string.number_error), getString(R.string.i_known));
		btnCommit.setEnabled(true);

        ivDomainSelectExpand.setSelected(false);
	}

	/**
	 * Closes the drop-down and disables commit against repeat taps. Every error path and every
	 * callback re-enables it.
	 */
	private void join(){
        ivDomainSelectExpand.setSelected(false);
        lyDomainList.setVisibility(View.GONE);

        btnCommit.setEnabled(false);
		if (!checkDomain()) {
			domainError();
			return;
		}
		if (!checkNumber()) {
			numberError();
			return;
		}
		
		String domain = edtDomain.getText().toString();
		String number = edtNumber.getText().toString();

        // Kept in a field because onError reads its service type and reInitWithGensee reuses it
        // for the retry.
        this.joinParams = new JoinParams();
        joinParams.setDomain(domain);
        joinParams.setNumber(number);
        joinParams.setAppServiceType(appServiceType);
		joinParams.setName("test");
        // This local shadows the field. While the field still holds its initial -1, this value is
        // -1 too, so the branch below runs.
        int appServiceType = joinParams.getAppServiceType();
        // unknown service type: try webcast first, training on fallback
        if (appServiceType == -1) {
            tryCount = 0;
            appServiceType = 0;
        } 
		// The tip stays visible until a need* callback or onError hides it.
		relTip.setVisibility(View.VISIBLE);
		joinParams.setAppServiceType(appServiceType);
		if (getActivity() != null && join != null) {
			join.initWithGensee(joinParams, getActivity());
		}
	}
	
	/**
	 * -1 means no service type has been chosen. tryCount is 1 once the type-1 retry has been made,
	 * and each new join resets it to 0.
	 */
	private int appServiceType = -1;
	private int tryCount = 0;
	/**
	 * Second attempt with service type 1 on the same params. Setting tryCount to 1 stops onError
	 * from retrying again.
	 */
	private void reInitWithGensee() {
		tryCount = 1;
		joinParams.setAppServiceType(1);
		if (getActivity() != null && join != null) {
			join.initWithGensee(joinParams, getActivity());
		}
	}
	
	/**
	 * Uses the same 8-character threshold as checkCommitStatus, so when the button is enabled this
	 * check normally passes.
	 */
	private boolean checkNumber() {
		String number = edtNumber.getText().toString();
		return number.length() >= 8;
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.join_input_domain_edt:
			ivDomainClear.setVisibility( hasFocus && !"".equals(edtDomain.getText().toString()) ? View.VISIBLE : View.GONE);
			break;
		case R.id.join_input_nubmer_edt:
			ivNumberClear.setVisibility( hasFocus && !"".equals(edtNumber.getText().toString()) ? View.VISIBLE : View.GONE);
			break;
		}
	}

	@Override
	public void needLogin(String domain, String number, int type, String join_pwd, String host_pwd, boolean isNoWaitFlag) {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					relTip.setVisibility(View.GONE);
					btnCommit.setEnabled(true);
				}
			});
		}
		super.needLogin(domain, number, type, join_pwd, host_pwd, isNoWaitFlag);
	}

	@Override
	public void needWatchWord(String domain, String number, int type,String host_pwd, String authority){
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					relTip.setVisibility(View.GONE);
					btnCommit.setEnabled(true);
				}
			});
		}
		super.needWatchWord(domain, number, type, host_pwd, authority);
	}
	
	@Override
	public void needNickName(String domain, String number, int serviceType,String authority, String domainAuthority) {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					relTip.setVisibility(View.GONE);
					btnCommit.setEnabled(true);
				}
			});
		}
		super.needNickName(domain, number, serviceType, authority, domainAuthority);
	}
	
	@Override
	public void onError(final int err) {
		Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (joinParams != null) {
					if (joinParams.getAppServiceType() == 0 && tryCount < 1) {
						if (err == 4 || err == -108 || err == 18) {
							relTip.setVisibility(View.GONE);
							btnCommit.setEnabled(true);
							if (err == 5 || err == -108) {
								getActivity().startActivity(new Intent(getActivity(), ErrorActivity.class));
								getActivity().finish();
							} else if (err == -100) {
								domainError();
							} else if (err == 0) {
								numberError();
							} else {
								TextHolder.super.onError(err);
							}
							return;
						}
						reInitWithGensee();
						return;
					}
				}
				// Reporting path. Code 5 or -108 opens ErrorActivity and finishes, -100 flags the
				// domain, 0 flags the number, and anything else goes to JoinHolder.
				relTip.setVisibility(View.GONE);
				btnCommit.setEnabled(true);
				if (err == 5 || err == -108) {
					getActivity().startActivity(new Intent(getActivity(), ErrorActivity.class));
					getActivity().finish();
				} else if (err == -100) {
					domainError();
				} else if (err == 0) {
					numberError();
				} else {
					TextHolder.super.onError(err);
				}
			}
		});
		
	}
	
	/**
	 * Enables commit only for a non-empty domain together with a number of at least 8 characters.
	 * A disabled button is also dimmed to alpha 100 of 255.
	 */
	private void checkCommitStatus() {
		if (edtDomain.getText().toString().isEmpty() ||
				edtNumber.getText().toString().length() < 8) {
			btnCommit.getBackground().setAlpha(100);
			btnCommit.setEnabled(false);
		} else {
			btnCommit.getBackground().setAlpha(255);
			btnCommit.setEnabled(true);
		}
	}
	
}
