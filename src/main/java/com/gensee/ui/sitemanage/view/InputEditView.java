/*
 * A compound text field with a clear button. It inflates an EditText and a clear icon into itself,
 * reads the hint, input type and maximum length from XML attributes, and routes every text change
 * through one watcher. That watcher shows the clear icon only while the field holds text and
 * passes the new text to an optional listener. Tapping the icon empties the field, which runs the
 * same watcher; getEditText reads the current text back.
 */
package com.gensee.ui.sitemanage.view;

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

public class InputEditView extends LinearLayout implements View.OnClickListener, View.OnFocusChangeListener {
    public interface OnInputEditViewListener{
        void onInputChange(String content);
        void onFocusChange(boolean focus);
    }
    private EditText inputEdt;
    private ImageView clearIv;

    private OnInputEditViewListener onInputEditViewListener;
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
        View view = LayoutInflater.from(context).inflate(R.layout.gl_input_edit_view_layout, this);
        inputEdt = view.findViewById(R.id.input_edt);
        // mTextWatcher is already set here, because field initializers run right after super()
        // returns and before the rest of this constructor body.
        inputEdt.addTextChangedListener(mTextWatcher);
        clearIv = view.findViewById(R.id.input_clear_iv);
        clearIv.setOnClickListener(this);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.gl_InputEditView);
        // Index 1 of the styleable array holds the hint. It is applied whenever the attribute is
        // present, whether it is given as a string resource or as a literal.
        int hintId = typedArray.getResourceId(1, 0);
        if (hintId != 0 || typedArray.hasValue(1)) {
            inputEdt.setHint(typedArray.getText(1));
        }
        // Index 2 selects the input type: 2 makes the field numeric, 1 makes it masked password
        // text, and 0 or any other value keeps the type set in the layout.
        int inputTypeValue = typedArray.getInt(2, 0);
        if (inputTypeValue != 0){
            if (inputTypeValue == 2) {
                inputEdt.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else if (inputTypeValue == 1) {
                inputEdt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        }

        // Index 0 caps the length. getResourceId falls back to 30 when the value is not a
        // reference, so this test passes and the filter is installed; with the attribute unset,
        // getInt also yields 30, which limits input to 30 characters.
        int maxLengthId = typedArray.getResourceId(0, 30);
        if (maxLengthId != 0) {
            inputEdt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(typedArray.getInt(0, 30))});
        }

        typedArray.recycle();
        inputEdt.setOnFocusChangeListener(this);
    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The icon is changed only when its visibility differs, so typing "a" then "b" sets
            // VISIBLE once. Deleting back to empty sets GONE, which also frees the icon's layout
            // space.
            String temp = s.toString();
            if (temp.length() > 0) {
                if (clearIv.getVisibility() != View.VISIBLE) {
                    clearIv.setVisibility(View.VISIBLE);
                }
            } else {
                if (clearIv.getVisibility() != View.GONE) {
                    clearIv.setVisibility(View.GONE);
                }
            }
            if (onInputEditViewListener != null) {
                onInputEditViewListener.onInputChange(temp);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.input_clear_iv) {
            // Clearing fires onTextChanged with an empty string, which hides this icon and reports
            // "" to the listener.
            inputEdt.setText("");
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }

    public String getEditText() {
        return inputEdt.getText().toString();
    }
}
