/*
 * Wraps an EditText and a clear-button ImageView, both inflated from one layout, into a single
 * input widget. Every text change shows or hides the clear button and passes the new text to an
 * optional listener. Tapping the clear button empties the field, and that runs the same watcher
 * path. Hint, input type and a length cap are read once from XML attributes in the three-argument
 * constructor.
 */
package com.gensee.glive.manage.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gensee.webcast.R;

/**
 * 自定义封装控件：带清空按钮的输入框
 *
 */
public class InputEditView extends LinearLayout implements View.OnClickListener, View.OnFocusChangeListener {

    private ImageView clearIv;
    private EditText inputEdt;
    private OnInputEditViewListener onInputEditViewListener;

    /**
     * The listener may be set or replaced at any time; while it is null, text changes only update
     * the clear button.
     */
    public void setOnInputEditViewListener(OnInputEditViewListener onInputEditViewListener) {
        this.onInputEditViewListener = onInputEditViewListener;
    }



    public InputEditView(Context context) {
        this(context, null);
    }

    public InputEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InputEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Passing this as the root attaches the inflated children directly to this LinearLayout,
        // so the ids below are looked up inside this view.
        View view=LayoutInflater.from(context).inflate(R.layout.input_edit_view_layout,this);
        inputEdt=(EditText)view.findViewById(R.id.input_edt);
        inputEdt.addTextChangedListener(mTextWatcher);
        clearIv=(ImageView)view.findViewById(R.id.input_clear_iv);
        clearIv.setOnClickListener(this);

//        默认值设置
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.InputEditView);
        // 属性索引：0 = maxLength，1 = hint，2 = inputType
        if (ta.getText(1)!=null){
            inputEdt.setHint(ta.getText(1));
        }
        // inputType 属性取值：0 = 默认，1 = 密码，2 = 数字
        int inputType=ta.getInt(2,0);
        if (inputType!=0){
            if (inputType==2){
                inputEdt.setInputType(InputType.TYPE_CLASS_NUMBER);
            }else if (inputType==1){
                inputEdt.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
            }
        }
        // When the attribute is absent, getResourceId returns the default 30, which is non-zero,
        // so the field is still capped at getInt's default of 30 characters.
        if (ta.getResourceId(0,30)!=0){
            // setFilters replaces any filters set in the layout, so this length filter becomes the
            // only one.
            inputEdt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(ta.getInt(0,30))});
        }
        // The TypedArray must be recycled after the last read, so every attribute lookup has to
        // come before this call.
        ta.recycle();
        inputEdt.setOnFocusChangeListener(this);
    }

    public interface OnInputEditViewListener{

        /**
         * Receives the complete current text after each change, including the empty string after a
         * clear.
         */
        void onInputChange(String mTxt);
        void onFocusChange(boolean hasFocus);

    }

    /**
     * 文本输入框监听
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        /**
         *
         * @param s  输入框文本内容
         * @param start 起始位置由0开始
         * @param before  被改变之前的长度（相对于原始长度）
         * @param count  新输入的内容的长度
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Visibility is set only when it actually differs, so typing further characters does
            // not set it again each time.
            String mTxt=s.toString();
            if (mTxt.length()>0){
                if (clearIv.getVisibility()!=VISIBLE){
                    clearIv.setVisibility(VISIBLE);
                }
            }else {
                if (clearIv.getVisibility()!=GONE){
                    clearIv.setVisibility(GONE);
                }
            }

            if (null != onInputEditViewListener) {
                onInputEditViewListener.onInputChange(mTxt);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.input_clear_iv){
            // Emptying the text fires mTextWatcher, which hides this button and reports "" to the
            // listener.
            inputEdt.setText("");
        }

    }

    public String getEditText(){

        return inputEdt.getText().toString();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }




}
