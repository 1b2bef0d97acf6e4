/*
 * A button whose background is a single GradientDrawable with rounded corners, a fill and a
 * stroke; it is recoloured in place instead of using state lists. The constructors read the styled
 * attributes first. init() then applies a preset palette when type is 1 to 6 and paints the
 * drawable. Later, setSelected, setEnabled and setColor change the fill, stroke and text colour of
 * that same drawable. setColor switches to the pressed look for state 0 and back for state 3. It
 * returns whether touches pass through, which stays true until a click listener is set.
 */
package com.gensee.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.Gravity;

import com.gensee.webcast.R;

public class RoundCornerButton extends AppCompatButton {
    private int normalColor;
    private int pressedColor;
    private float currCorner;
    /**
     * The one background that every colour, stroke and corner setter changes.
     */
    GradientDrawable gradientDrawable;
    /**
     * Cleared by setOnClickListener and returned by every setColor call.
     */
    boolean isTouchPass = true;

    /**
     * enableColor and disableColor are used by setEnabled only when both are non-zero.
     */
    private int enableColor;
    private int disableColor;

    private float strokeWidth;
    private int strokeColor;
    private int pressedStrokeColor;
    private int normalTextColor;
    private int pressedTextColor;

    /**
     * Preset selector read from attribute index 10. Zero keeps the colours taken from the
     * attributes.
     */
    private int type;

    public RoundCornerButton(Context context) {
        this(context, null);
    }

    public RoundCornerButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initAttrs must run before init, because init reads type and the colours it fills.
     */
    public RoundCornerButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(attrs);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER);
        gradientDrawable = new GradientDrawable();

        // Presets overwrite the fill colours from the attributes. The white set here is replaced
        // by normalTextColor below; for types 1 to 4 that is still white unless attribute 4 gives
        // a colour, because initAttrs defaults it to white when type is non-zero.
        if (type != 0) {
            setTextColor(Color.WHITE);
            switch (type) {
                case 1:
                    normalColor = Color.parseColor("#5CB85C");
                    pressedColor = Color.parseColor("#449D44");
                    break;

                case 2:
                    normalColor = Color.parseColor("#5BC0DE");
                    pressedColor = Color.parseColor("#31B0D5");
                    break;

                case 3:
                    normalColor = Color.parseColor("#F0AD4E");
                    pressedColor = Color.parseColor("#EC971F");
                    break;

                case 4:
                    normalColor = Color.parseColor("#D9534F");
                    pressedColor = Color.parseColor("#C9302C");
                    break;

                case 5:
                    normalColor =  Color.parseColor("#FF6819");
                    pressedColor = Color.parseColor("#CCCCCC");
                    normalTextColor = Color.WHITE;
                    pressedTextColor = Color.WHITE;
                    break;

                case 6:
                    normalColor = Color.WHITE;
                    pressedColor = Color.WHITE;
                    normalTextColor = Color.parseColor("#FF6819");
                    pressedTextColor = Color.parseColor("#CCCCCC");
                    // In type 6 the outline follows the text colours, so text and stroke change
                    // together.
                    strokeColor = normalTextColor;
                    pressedStrokeColor = pressedTextColor;
                    break;
            }
        }
        gradientDrawable.setColor(normalColor);
        // The stroke width is truncated to whole pixels, so 1.8 becomes 1.
        gradientDrawable.setStroke((int) strokeWidth,strokeColor);
        gradientDrawable.setCornerRadius(currCorner);
        this.setBackgroundDrawable(gradientDrawable);
        this.setTextColor(normalTextColor);
        // A fixed size of 11 (scaled pixels, the default unit of setTextSize) overrides any text
        // size from XML.
        this.setTextSize(11);
    }

    private void initAttrs(AttributeSet attrs) {
        // With no attributes every field stays 0: a transparent fill, a zero-width stroke, square
        // corners and type 0.
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.RoundCornerButton);
            int defColor = Color.parseColor("#FF6819");
            int  pressedDefColor = Color.parseColor("#FFB38C");

            // The indexes are positions in R.styleable.RoundCornerButton and must follow that
            // array's order.
            strokeWidth = ta.getDimension(9,1.0f);
            strokeColor = ta.getColor(8,0);
            pressedStrokeColor = ta.getColor(6,0);
            normalColor = ta.getColor(3, defColor);
            pressedColor = ta.getColor(5, Color.WHITE);
            enableColor = ta.getColor(2, 0);
            disableColor = ta.getColor(1,0);
            // The default text colour depends on type: white when type is non-zero, black when it
            // is 0.
            normalTextColor = ta.getColor(4, ta.getInt(10, 0) != 0 ? Color.WHITE : Color.BLACK);
            pressedTextColor = ta.getColor(7, Color.WHITE);
            // The default radius is 10dp; at density 3.0 that is 30 pixels.
            currCorner = ta.getDimension(0, dp2px(getContext(), 10));
            type = ta.getInt(10,0);
            ta.recycle();
        }
    }

    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Selected uses the pressed fill, text and stroke; unselected uses the normal set.
        gradientDrawable.setColor(selected ? pressedColor : normalColor);
        this.setTextColor(selected ? pressedTextColor : normalTextColor);
        gradientDrawable.setStroke((int) strokeWidth,selected ? pressedStrokeColor : strokeColor);
    }

    public void setEnabled(boolean enabled){
        super.setEnabled(enabled);
        // If either colour is unset (0), only the superclass state changes and the fill is left
        // alone.
        if (enableColor == 0 || disableColor == 0){

        }else {
            gradientDrawable.setColor(enabled ?  enableColor : disableColor);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        isTouchPass = false;
    }

    /**
     * State 0 shows the opposite of the current selection look, giving press feedback; state 3
     * restores the selection look. Any other state changes nothing. Every path returns
     * isTouchPass.
     */
    public boolean setColor(int state) {
        switch (state){
            case 0://按下
                gradientDrawable.setColor(isSelected() ? normalColor : pressedColor);
                this.setTextColor(isSelected() ? normalTextColor : pressedTextColor);
                return isTouchPass;

            case 3:
                gradientDrawable.setColor(isSelected() ? pressedColor : normalColor);
                this.setTextColor(isSelected() ? pressedTextColor : normalTextColor);
                return isTouchPass;

        }

        return isTouchPass;
    }

    public int getPressedColor() {
        return pressedColor;
    }

    /**
     * Paints the fill with the new pressed colour at once, even when the button is neither pressed
     * nor selected.
     */
    public void setPressedColor(int pressedColor) {
        this.pressedColor = pressedColor;
        if (gradientDrawable != null) {
            gradientDrawable.setColor(this.pressedColor);
        }
    }

    public void setStrokeColorList(int strokeColor,int pressedStrokeColor){
        this.strokeColor = strokeColor;
        this.pressedStrokeColor = pressedStrokeColor;
        if (gradientDrawable != null) {
            // The stroke is reapplied to match the current selection state.
            gradientDrawable.setStroke((int) strokeWidth,this.isSelected() ? pressedStrokeColor : strokeColor);
        }
    }

    /**
     * Only stores the colours. They take effect at the next setSelected or setColor call.
     */
    public void setTextColorList(int normalColor, int pressedColor) {
        this.normalTextColor = normalColor;
        this.pressedTextColor = pressedColor;
    }

    public int getNormalColor() {
        return normalColor;
    }

    /**
     * Paints the fill with the new colour at once, whatever the selection state.
     */
    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
        if (gradientDrawable != null) {
            gradientDrawable.setColor(this.normalColor);
        }
    }

    public float getCurrCorner() {
        return currCorner;
    }

    public void setCurrCorner(float currCorner) {
        this.currCorner = currCorner;
        if (gradientDrawable != null) {
            gradientDrawable.setCornerRadius(currCorner);
        }
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        if (gradientDrawable != null) {
            // Always reapplies the normal stroke colour, even when selected.
            gradientDrawable.setStroke((int) strokeWidth,strokeColor);
        }
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    /**
     * Takes a colour resource id, unlike the String overload, which parses a colour string such as
     * "#FF6819".
     */
    public void setStrokeColor(int colorId) {
        this.strokeColor = getResources().getColor(colorId);
        if (gradientDrawable != null) {
            gradientDrawable.setStroke((int) strokeWidth,strokeColor);
        }
    }

    public void setStrokeColor(String strokeColor) {
        this.strokeColor = Color.parseColor(strokeColor);
        if (gradientDrawable != null) {
            gradientDrawable.setStroke((int) strokeWidth,this.strokeColor);
        }
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 2.625 gives 26.25
     * + 0.5 = 26.75, truncated to 26.
     */
    public int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
