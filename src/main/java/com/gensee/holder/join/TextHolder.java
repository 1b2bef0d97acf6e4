/*
 * Drives the join form where the user enters a site domain and an 8-character number. Saved
 * comma-separated lists of both are loaded from preferences and can be picked from a dropdown. The
 * commit button is enabled only while both fields are non-empty. join() validates both fields,
 * builds a JoinParams and passes it to the inherited join object. The joinParams and tryCount
 * fields carry the attempt across the asynchronous callbacks, so onError can retry once with
 * service type 1 when the first attempt used type 0. Each callback posts its UI changes through
 * runOnUiThread.
 */
package com.gensee.holder.join;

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
import com.gensee.glive.BaseActivity;
import com.gensee.glive.ErrorActivity;
import com.gensee.util.GenseeUtils;
import com.gensee.webcast.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextHolder extends JoinHolder implements View.OnClickListener, View.OnFocusChangeListener {

    private EditText edtDomain;
    private ImageView ivDomainClear;
    private LinearLayout lyDomain;

    private EditText edtNumber;
    private ImageView ivNumberClear;
    private LinearLayout lyNumber;
    private Button btnCommit;
    private RelativeLayout relTip;
    private TextView tvTip;
    private ImageView ivBack;
    /**
     * Parallel arrays split from the saved preference strings: numbers[i] belongs to domains[i],
     * and numbers may be shorter than domains.
     */
    private String[] domains = new String[]{};
    private String[] numbers = new String[]{};
    private LinearLayout lyDomainList;
    private ImageView ivDomainSelectExpand;
    /**
     * -1 means no service type was chosen; join() turns it into 0 for the first attempt.
     */
    private int appServiceType = -1;
    /**
     * 0 before the fallback attempt and 1 after reInitWithGensee; onError retries only while this
     * is below 1.
     */
    private int tryCount = 0;
    private JoinParams joinParams;

    public TextHolder(View view) {
        super(view);
        edtDomain = view.findViewById(R.id.join_input_domain_edt);
        edtDomain.setOnFocusChangeListener(this);
        edtDomain.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Editing the field drops the error highlight that domainError put on the row.
                if (lyDomain.isSelected()) {
                    lyDomain.setSelected(false);
                }
                setIvClearStatus(edtDomain.isFocused(), ivDomainClear, "".equals("" + charSequence));
                checkCommitStatus();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        ivDomainClear = view.findViewById(R.id.join_input_domain_iv);
        ivDomainClear.setOnClickListener(this);
        // Starts hidden; the text watcher shows or hides it through setIvClearStatus from then on.
        ivDomainClear.setVisibility(View.GONE);

        lyDomain = view.findViewById(R.id.join_domain_ly);

        edtNumber = view.findViewById(R.id.join_input_nubmer_edt);
        edtNumber.setOnFocusChangeListener(this);
        edtNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (lyNumber.isSelected()) {
                    lyNumber.setSelected(false);
                }
                setIvClearStatus(edtNumber.isFocused(), ivNumberClear, "".equals("" + charSequence));
                checkCommitStatus();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        ivNumberClear = view.findViewById(R.id.join_input_nubmer_iv);
        ivNumberClear.setOnClickListener(this);
        ivNumberClear.setVisibility(View.GONE);

        lyNumber = view.findViewById(R.id.join_number_ly);

        btnCommit = view.findViewById(R.id.join_btn);
        btnCommit.setOnClickListener(this);

        relTip = view.findViewById(R.id.rl_tip);

        tvTip = view.findViewById(R.id.tv_tip);
        tvTip.setText(getActivity().getString(R.string.loading_data_tip));
        tvTip.setTextColor(getActivity().getResources().getColor(R.color.black));

        ivBack = view.findViewById(R.id.back);
        ivBack.setOnClickListener(this);

        lyDomainList = view.findViewById(R.id.join_domain_list_rl);

        ivDomainSelectExpand = view.findViewById(R.id.join_input_domain_select_iv);
        ivDomainSelectExpand.setOnClickListener(this);
    }

    public void initValue() {
        String domainSave = GLiveSharePreferences.getIns().getDomainSave();
        // Example: "a.com,b.com" gives two entries, and the first is shown. An empty saved string
        // splits into one empty element, so the field is just set to empty text.
        this.domains = domainSave.split(",");
        if (domains.length > 0) {
            edtDomain.setText(domains[0]);
        } else {
            edtDomain.setText("");
        }

        String spShareNumber = GLiveSharePreferences.getIns().getNumberSave();
        this.numbers = spShareNumber.split(",");
        if (numbers.length > 0) {
            edtNumber.setText(numbers[0]);
        } else {
            edtNumber.setText("");
        }
        // The dropdown arrow appears only when at least two domains are saved.
        ivDomainSelectExpand.setVisibility(domains.length <= 1 ? View.GONE : View.VISIBLE);

        // Moves the cursor to the end of the restored text.
        edtDomain.setSelection(edtDomain.getText().length());
        edtNumber.setSelection(edtNumber.getText().length());
        // Re-evaluates the button once both fields hold their restored values.
        checkCommitStatus();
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
            case R.id.join_input_nubmer_iv:
                edtNumber.setText("");
                break;
            case R.id.join_btn:
                join();
                break;
            case R.id.join_input_domain_iv:
                edtDomain.setText("");
                break;
            case R.id.join_input_domain_select_iv:
                // The arrow's selected state records whether the dropdown is open, so each tap
                // toggles it.
                if (!ivDomainSelectExpand.isSelected()) {
                    lyDomainList.setVisibility(View.VISIBLE);
                    ivDomainSelectExpand.setSelected(true);
                    int nLenght = domains.length;
                    // Fills one preset row per saved domain. getChildAt returns null past the last
                    // child, so extra domains beyond the rows in the layout are skipped.
                    for (int i = 0; i < nLenght; i++) {
                        LinearLayout ly = (LinearLayout) lyDomainList.getChildAt(i);
                        if (ly != null) {
                            ly.setVisibility(View.VISIBLE);
                            int nChildCount = ly.getChildCount();
                            for (int index = 0; index < nChildCount; index++) {
                                View view1 = ly.getChildAt(index);
                                if (view1 instanceof TextView) {
                                    final TextView tv = (TextView) view1;
                                    tv.setText(domains[i]);
                                    // Copy of the loop index for the click listener to capture.
                                    final int nIndex = i;
                                    tv.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            edtDomain.setText(domains[nIndex]);
                                            // Falls back to an empty number when fewer numbers
                                            // than domains were saved.
                                            edtNumber.setText(nIndex < numbers.length ? numbers[nIndex] : "");
                                            edtDomain.setSelection(edtDomain.getText().length());
                                            edtNumber.setSelection(edtNumber.getText().length());
                                            ivDomainSelectExpand.setSelected(false);
                                            lyDomainList.setVisibility(View.GONE);
                                        }
                                    });
                                }
                            }
                        }
                    }
                } else {
                    lyDomainList.setVisibility(View.GONE);
                    ivDomainSelectExpand.setSelected(false);
                }
                break;
            default:
                break;
        }
    }

    private boolean checkDomain() {
        // Requires at least one dot-terminated label before a final label, with an optional
        // trailing dot. Each label starts with a letter or digit and holds at most 63 characters.
        // Example: "live.example.com" matches; "localhost" (no dot) and "-a.com" (leading hyphen)
        // do not.
        String sDomainReg = "^([0-9a-zA-Z][0-9a-zA-Z-]{0,62}\\.)+([0-9a-zA-Z][0-9a-zA-Z-]{0,62})\\.?$";
        String sDomain = edtDomain.getText().toString();
        Pattern p = Pattern.compile(sDomainReg);
        Matcher m = p.matcher(sDomain);
        return m.matches();
    }

    private void domainError() {
        // Highlights the row and focuses the field, then shows a dialog. It re-enables the button
        // that join() disabled and resets the dropdown arrow state.
        lyDomain.setSelected(true);
        edtDomain.requestFocus();
        ((BaseActivity) getActivity()).showCancelErrMsg(getString(R.string.domain_error), getString(R.string.i_known));
        btnCommit.setEnabled(true);
        ivDomainSelectExpand.setSelected(false);
    }

    private void numberError() {
        lyNumber.setSelected(true);
        edtNumber.requestFocus();
        ((BaseActivity) getActivity()).showCancelErrMsg(getString(R.string.number_error), getString(R.string.i_known));
        btnCommit.setEnabled(true);
        ivDomainSelectExpand.setSelected(false);
    }

    private void join() {
        // Closes the dropdown before validating.
        ivDomainSelectExpand.setSelected(false);
        lyDomainList.setVisibility(View.GONE);
        // Disabled for the whole attempt to block repeat taps. Every error path and the success
        // callbacks re-enable it.
        btnCommit.setEnabled(false);
        if (!checkDomain()) {
            domainError();
            return;
        }

        if (!checkNumber()) {
            numberError();
            return;
        }

        String sDomain = edtDomain.getText().toString();
        String sNumber = edtNumber.getText().toString();
        joinParams = new JoinParams();
        joinParams.setDomain(sDomain);
        joinParams.setNumber(sNumber);
        joinParams.setAppServiceType(appServiceType);
        // This local shadows the field. An unset type (-1) becomes 0 and resets tryCount, so each
        // fresh join starts on type 0 with one retry available.
        int appServiceType = joinParams.getAppServiceType();
        if (appServiceType == -1) {
            tryCount = 0;
            appServiceType = 0;
        }
        // The loading tip stays visible until a callback hides it.
        relTip.setVisibility(View.VISIBLE);
        joinParams.setAppServiceType(appServiceType);
        if (getActivity() != null && join != null) {
            join.initWithGensee(joinParams, getActivity());
        }
    }

    /**
     * Fallback attempt with service type 1. Setting tryCount to 1 stops onError from retrying
     * again.
     */
    private void reInitWithGensee() {
        tryCount = 1;
        joinParams.setAppServiceType(1);
        if (getActivity() != null && join != null) {
            join.initWithGensee(joinParams, getActivity());
        }
    }

    private boolean checkNumber() {
        String sNumber = edtNumber.getText().toString();
        // Checks only the length, not the characters. Example: "1234567" fails, while any 8
        // characters pass.
        return sNumber.length() == 8;
    }

    @Override
    public void onFocusChange(View view, boolean b) {
    }

    @Override
    public void needWatchWord(String subject, String number, int serviceType, String domain, String webcastId) {
        // The callback may arrive off the UI thread, so the view changes are posted to it before
        // delegating to the superclass.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    relTip.setVisibility(View.GONE);
                    btnCommit.setEnabled(true);
                }
            });
        }
        super.needWatchWord(subject, number, serviceType, domain, webcastId);
    }

    @Override
    public void needNickName(String subject, String sNumber, int serviceType, String domain, String webcastId) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    relTip.setVisibility(View.GONE);
                    btnCommit.setEnabled(true);
                }
            });
        }
        super.needNickName(subject, sNumber, serviceType, domain, webcastId);
    }

    @Override
    public void onError(final int errCode) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Retries only when the failed attempt used type 0, no retry has happened yet,
                    // and the code is not 4, -1 or -108. Example: a first attempt on type 0 fails
                    // with 3, so it retries on type 1. A second failure with 3 then falls to the
                    // else branch because tryCount is 1.
                    if (joinParams != null && joinParams.getAppServiceType() == 0 && tryCount < 1 &&
                            errCode != 4 && errCode != -1 && errCode != -108) {
                        reInitWithGensee();
                    } else {
                        relTip.setVisibility(View.GONE);
                        btnCommit.setEnabled(true);
                        // Code -108 is kept out of the retry above, so it reaches here directly.
                        // Both 5 and -108 replace this screen with ErrorActivity.
                        if (errCode == 5 || errCode == -108) {
                            getActivity().startActivity(new Intent(getActivity(), ErrorActivity.class));
                            getActivity().finish();
                        } else if (errCode == -100) {
                            domainError();
                        } else if (errCode == 0) {
                            numberError();
                        } else {
                            TextHolder.super.onError(errCode);
                        }
                    }
                }
            });

        }
    }

    private void checkCommitStatus() {
        if (edtDomain.getText().toString().isEmpty() || edtNumber.getText().toString().isEmpty()) {
            // Alpha 100 out of 255 dims the button while a field is empty.
            btnCommit.getBackground().setAlpha(100);
            btnCommit.setEnabled(false);
        } else {
            btnCommit.getBackground().setAlpha(255);
            btnCommit.setEnabled(true);
        }
    }
}
