// Stand-in for com.nightonke:blurlockview's BlurLockView (library not available): a plain PIN pad without blur or
// animation. It builds a title, a typed-digits indicator, digit buttons "0".."9" and a left and a right button. When as
// many digits as the correct password has are typed, it compares them, counts a wrong try, clears the input and calls
// correct(...) or incorrect(...). Children carry tags ("title", "dots", "0".."9", "left", "right") so a test can find
// them with findViewWithTag and click them.
package com.nightonke.blurlockview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BlurLockView extends LinearLayout {

    public interface OnPasswordInputListener {
        void correct(String inputPassword);

        void incorrect(String inputPassword);

        void input(String inputPassword);
    }

    public interface OnLeftButtonClickListener {
        void onClick();
    }

    private final TextView title;
    private final TextView dots;
    private final Button leftButton;
    private final Button rightButton;

    private String correctPassword = "";
    private String typed = "";
    private int incorrectInputTimes = 0;
    private Password type = Password.NUMBER;
    private View blurredView;
    private OnPasswordInputListener onPasswordInputListener;
    private OnLeftButtonClickListener onLeftButtonClickListener;

    public BlurLockView(Context context) {
        this(context, null);
    }

    public BlurLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        title = new TextView(context);
        title.setTag("title");
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.WHITE); // light on the dark lock-screen background
        addView(title);

        dots = new TextView(context);
        dots.setTag("dots");
        dots.setGravity(Gravity.CENTER);
        dots.setTextColor(Color.WHITE);
        addView(dots);

        leftButton = new Button(context);
        leftButton.setTag("left");
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onLeftButtonClickListener != null) onLeftButtonClickListener.onClick();
            }
        });
        rightButton = new Button(context);
        rightButton.setTag("right");

        addRow(digitButton(1), digitButton(2), digitButton(3));
        addRow(digitButton(4), digitButton(5), digitButton(6));
        addRow(digitButton(7), digitButton(8), digitButton(9));
        addRow(leftButton, digitButton(0), rightButton);
    }

    private Button digitButton(int digit) {
        final String text = String.valueOf(digit);
        Button button = new Button(getContext());
        button.setText(text);
        button.setTag(text);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                type(text);
            }
        });
        return button;
    }

    private void addRow(View... views) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        for (View view : views) {
            row.addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private void type(String digit) {
        typed += digit;
        updateDots();
        if (onPasswordInputListener != null) onPasswordInputListener.input(typed);
        if (typed.length() < correctPassword.length()) return;

        String input = typed;
        typed = "";
        updateDots();
        if (input.equals(correctPassword)) {
            if (onPasswordInputListener != null) onPasswordInputListener.correct(input);
        } else {
            incorrectInputTimes++;
            if (onPasswordInputListener != null) onPasswordInputListener.incorrect(input);
        }
    }

    private void updateDots() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < correctPassword.length(); i++) {
            text.append(i < typed.length() ? '●' : '○');
        }
        dots.setText(text);
    }

    public void setCorrectPassword(String correctPassword) {
        this.correctPassword = correctPassword;
        typed = "";
        updateDots();
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }

    public void setLeftButton(String text) {
        leftButton.setText(text);
    }

    public void setRightButton(String text) {
        rightButton.setText(text);
    }

    public void setOnLeftButtonClickListener(OnLeftButtonClickListener listener) {
        onLeftButtonClickListener = listener;
    }

    public void setOnPasswordInputListener(OnPasswordInputListener listener) {
        onPasswordInputListener = listener;
    }

    public void setType(Password type, boolean animation) {
        this.type = type;
    }

    /**
     * Only stored: nothing is blurred in this stub, whereas the library draws a blurred copy of
     * the given view behind the pad.
     */
    public void setBlurredView(View blurredView) {
        this.blurredView = blurredView;
    }

    public int getIncorrectInputTimes() {
        return incorrectInputTimes;
    }

    public void setIncorrectInputTimes(int incorrectInputTimes) {
        this.incorrectInputTimes = incorrectInputTimes;
    }

    /**
     * Only makes the view visible at once, ignoring duration, show type and ease, whereas the
     * library animates the view in with them.
     */
    public void show(int duration, Directions.ShowType showType, Eases.EaseType easeType) {
        setVisibility(VISIBLE);
    }
}
