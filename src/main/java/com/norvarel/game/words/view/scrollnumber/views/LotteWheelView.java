/*
 * Shows an amount as a horizontal row in which each digit becomes a WheelView that spins several
 * rounds before landing on that digit, while other characters and an optional prefix and suffix
 * become plain TextViews. The constructor reads sizes, colors and boldness from XML attributes,
 * fills the ten digit labels and builds one adapter shared by all wheels. setAmount rebuilds every
 * child and registers each new wheel in a list; the shared scroll listener removes each wheel as
 * it stops and fires the state callback with 200 and true when the list becomes empty.
 */
package com.norvarel.game.words.view.scrollnumber.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvarel.framework.core.utils.ScreenUtil;
import com.norvarel.game.words.R;
import com.norvarel.game.words.callback.LottoStateCallback;
import com.norvarel.game.words.view.scrollnumber.listener.ScrollListener;

import java.util.ArrayList;

public class LotteWheelView extends LinearLayout {


    /**
     * Opaque black, the final fallback for every color attribute.
     */
    @ColorInt
    public final static int defaultColor = Color.parseColor("#000000");
    @ColorInt
    private int numberColor = defaultColor;
    @ColorInt
    private int textStrColor = defaultColor;
    @ColorInt
    private int prefixColor = defaultColor;
    @ColorInt
    private int suffixColor = defaultColor;
    /**
     * Sizes are in pixels; 40 is used when no attribute is given.
     */
    private int strTextSize = 40;
    private int numSize = 40;
    private int prefixTextSize = 40;
    private int suffixTextSize = 40;
    private boolean bold = false;
    /**
     * Filled with "0" to "9" in order, so an item's index equals its digit value.
     */
    private final ArrayList<String> digits = new ArrayList<String>();
    private Context context;
    /**
     * One adapter serves every wheel; it is created last in the constructor so it gets the
     * attribute size and color and the filled digit list.
     */
    private final ArrayWheelAdapter adapter;
    /**
     * Wheels whose scrolling has not finished yet; emptied again by setAmount.
     */
    private final ArrayList<WheelView> wheelViews = new ArrayList<WheelView>();
    private LottoStateCallback<Boolean> lottoStateCallback;

    public LotteWheelView(Context context) {
        this(context, null);
    }

    public LotteWheelView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LotteWheelView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        setup(context);
        adapter = new ArrayWheelAdapter(context, digits, 0, numSize, numSize, numberColor, bold);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = null;
        // An exception while reading leaves the fields not yet read at their defaults; the finally
        // block still recycles the array.
        try {
            ta = context.obtainStyledAttributes(attrs, R.styleable.LotteWheelView);
            strTextSize = (int) ta.getDimension(8, 40);
            // Number, prefix and suffix sizes fall back to the string size, which falls back to 40
            // px; the three colors below fall back likewise to the text color, which falls back to
            // black.
            numSize = (int) ta.getDimension(1, strTextSize);
            prefixTextSize = (int) ta.getDimension(3, strTextSize);
            suffixTextSize = (int) ta.getDimension(5, strTextSize);
            textStrColor = ta.getColor(7, defaultColor);
            numberColor = ta.getColor(0, textStrColor);
            prefixColor = ta.getColor(2, textStrColor);
            suffixColor = ta.getColor(4, textStrColor);
            bold = ta.getBoolean(6, false);
        } catch (Exception e) {
        } finally {
            if (ta != null) {
                try {
                    // Returns the styled array for reuse; a failure here is ignored.
                    ta.recycle();
                } catch (Exception e) {
                }
            }
        }
    }

    private void setup(Context context) {
        this.context = context;
        // Children line up along the bottom edge and the row is centred horizontally.
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        digits.clear();
        for (int i = 0; i <= 9; ++i) {
            digits.add(String.valueOf(i));
        }
    }

    public void setLottoStateCallback(LottoStateCallback<Boolean> lottoStateCallback) {
        this.lottoStateCallback = lottoStateCallback;
    }

    private final ScrollListener scrollListener = new ScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheelView) {
        }

        @Override
        public void onScrollingFinished(WheelView wheelView) {
            if (wheelViews != null) {
                // Each wheel is removed once, so the count reaches zero only after all wheels from
                // the last setAmount have stopped.
                wheelViews.remove(wheelView);
                // Report once every wheel has stopped
                if (wheelViews.size() <= 0 && lottoStateCallback != null) {
                    lottoStateCallback.onCallback(200, true);
                }
            } else if (lottoStateCallback != null) {
                lottoStateCallback.onCallback(200, true);
            }
        }
    };


    public void setAmount(String prefix, String amount, String suffix) {
        // A null or empty amount is shown as "0.00". An amount with no digits creates no wheels,
        // so the callback does not fire.
        String value = TextUtils.isEmpty(amount) ? "0.00" : amount;
        removeAllViews();
        wheelViews.clear();
        addPrefix(prefix);
        char[] chars = value.toCharArray();
        // Counts every character, separators included; "12.50" gives 5, and i is the character
        // position, not a digit count.
        int totalWheels = chars.length;
        for (int i = 0, len = chars.length; i < len; i++) {
            int c = chars[i];
            if (Character.isDigit(c)) {
                int number = c - '0';
                addWheel(i, totalWheels, number);
            } else {
                addTextStr(String.valueOf((char) c));
            }
        }
        addSuffix(suffix);
    }

    private void addWheel(int index, int totalWheels, int targetNumber) {
        // Character.isDigit also accepts non-ASCII digits, whose c - '0' falls outside 0 to 9;
        // those wheels land on 0.
        if (targetNumber >= 10 || targetNumber < 0) targetNumber = 0;
        final int finalNumber = targetNumber;
        final WheelView wheel = new WheelView(context);
        wheel.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        wheel.setViewAdapter(adapter);
        wheel.addScrollingListener(scrollListener);
        wheel.setVisibleItems(1);
        wheel.setCurrentItem(0);
        wheel.setEnabled(false);
        wheel.setCyclic(true);
        wheelViews.add(wheel);
        addView(wheel);
        invalidate();

        // The scroll starts 50 ms later on the UI thread, after the wheel has been added to the
        // row.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                int mTarget = computeTarget(index, totalWheels, finalNumber);
                int offset = computeOffset(index, totalWheels, finalNumber);
                wheel.scroll(mTarget, offset);
            }
        }, 50);
    }

    // Full rounds to spin grow with the wheel's position, then land on the digit
    private int computeTarget(int index, int totalWheels, int number) {
        // For "12.50", the '5' at index 3 gives 5*6 + 3*2 = 36 rounds; with ten items that is
        // 36*10 + 5 = 365. Wheels further right spin longer.
        int mTarget = (totalWheels * 6 + index * 2);
        mTarget *= adapter.getItemsCount();
        mTarget += number;
        return mTarget;
    }

    private int computeOffset(int index, int totalWheels, int number) {
        // Uses the same round count as computeTarget, scaled by 24, so the '5' in "12.50" gets
        // 36*24 = 864; the digit does not affect it.
        int offset = (totalWheels * 6 + index * 2);
        offset *= 24;
        return offset;
    }

    /**
     * Separator text uses the number color and size, sits at the bottom with 2 sp of bottom
     * padding, and is skipped when empty.
     */
    public void addTextStr(String s) {
        if (!TextUtils.isEmpty(s)) {
            TextView textView = new TextView(context);
            textView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            textView.setGravity(Gravity.BOTTOM);
            textView.setPadding(0, 0, 0, ScreenUtil.sp2px(2.0F));
            textView.setTextColor(numberColor);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, numSize);
            textView.setText(s);
            textView.setTypeface(Typeface.defaultFromStyle(bold ? Typeface.BOLD : Typeface.NORMAL));
            addView(textView);
        }
    }

    /**
     * An empty prefix adds nothing; otherwise it is centred with 4 dp top and 3 dp right padding,
     * in the prefix color and size.
     */
    private void addPrefix(String s) {
        if (!TextUtils.isEmpty(s)) {
            TextView editText = new TextView(context);
            editText.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            editText.setPadding(0, ScreenUtil.dp2px(4.0F), ScreenUtil.dp2px(3.0F), 0);
            editText.setGravity(Gravity.CENTER);
            editText.setTextColor(prefixColor);
            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, prefixTextSize);
            editText.setText(s);
            editText.setTypeface(Typeface.defaultFromStyle(bold ? Typeface.BOLD : Typeface.NORMAL));
            addView(editText);
        }
    }

    /**
     * Mirrors addPrefix with 4 dp left and 1 dp top padding and the suffix color and size.
     */
    private void addSuffix(String s) {
        if (!TextUtils.isEmpty(s)) {
            TextView editText = new TextView(context);
            editText.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            editText.setPadding(ScreenUtil.dp2px(4.0F), ScreenUtil.dp2px(1.0F), 0, 0);
            editText.setGravity(Gravity.CENTER);
            editText.setTextColor(suffixColor);
            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, suffixTextSize);
            editText.setText(s);
            editText.setTypeface(Typeface.defaultFromStyle(bold ? Typeface.BOLD : Typeface.NORMAL));
            addView(editText);
        }
    }


    /**
     * Setters only store values; they apply to text views built by the next setAmount, while the
     * adapter keeps the size and color it was built with.
     */
    public void setNumberColor(int color) {
        this.numberColor = color;
    }

    public void setTextStrColor(int color) {
        this.textStrColor = color;
    }

    public void setPrefixColor(int color) {
        this.prefixColor = color;
    }

    public void setStrTextSize(int sp) {
        // Converts sp to pixels so it matches the pixel units read from attributes.
        this.strTextSize = ScreenUtil.sp2px(sp);
    }

    public void setPrefixTextSize(int sp) {
        this.prefixTextSize = ScreenUtil.sp2px(sp);
    }

    public void setNumSize(int sp) {
        this.numSize = ScreenUtil.sp2px(sp);
    }
}
