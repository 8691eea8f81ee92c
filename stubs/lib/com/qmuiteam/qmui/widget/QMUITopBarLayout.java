// Stand-in for QMUI 1.x QMUITopBarLayout: only the members this app calls.
package com.qmuiteam.qmui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

/** A bar with a centered title TextView, back button(s) on the left and buttons on the right. */
public class QMUITopBarLayout extends RelativeLayout {
    private static final int INK = 0xFF333333;
    private TextView titleView;
    private int lastLeftId;
    private int lastRightId;

    /**
     * The XML attributes reach only RelativeLayout, whereas QMUI reads the bar's background,
     * separator and height from them and from the theme.
     */
    public QMUITopBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextView setTitle(int resId) {
        return setTitle(getContext().getString(resId));
    }

    public TextView setTitle(String title) {
        if (titleView == null) {
            titleView = new TextView(getContext());
            titleView.setGravity(Gravity.CENTER);
            titleView.setSingleLine(true);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            titleView.setTextSize(17);
            titleView.setTextColor(INK);
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            lp.addRule(CENTER_IN_PARENT);
            addView(titleView, lp);
        }
        titleView.setText(title);
        return titleView;
    }

    /** An ImageButton showing a drawn back chevron. */
    public ImageButton addLeftBackImageButton() {
        ImageButton button = new ImageButton(getContext());
        button.setImageDrawable(new Chevron(dp(24)));
        button.setContentDescription("返回");
        button.setBackground(null);
        button.setPadding(dp(12), 0, dp(12), 0);
        // Each call takes a freshly generated id and a drawn chevron, whereas QMUI gives the back
        // button the fixed id R.id.qmui_topbar_item_left_back and an icon from a theme attribute.
        lastLeftId = place(button, View.generateViewId(), lastLeftId, ALIGN_PARENT_LEFT, RIGHT_OF);
        return button;
    }

    public Button addRightTextButton(int textRes, int id) {
        Button button = new Button(getContext());
        button.setText(textRes);
        button.setTextColor(INK);
        button.setBackground(null);
        lastRightId = place(button, id, lastRightId, ALIGN_PARENT_RIGHT, LEFT_OF);
        return button;
    }

    public ImageButton addRightImageButton(int drawableRes, int id) {
        ImageButton button = new ImageButton(getContext());
        button.setImageResource(drawableRes);
        button.setBackground(null);
        button.setPadding(dp(12), 0, dp(12), 0);
        lastRightId = place(button, id, lastRightId, ALIGN_PARENT_RIGHT, LEFT_OF);
        return button;
    }

    /** Background alpha 0 (clear) to 255 (opaque). */
    public void setBackgroundAlpha(int alpha) {
        if (getBackground() != null) {
            getBackground().mutate().setAlpha(alpha);
        }
    }

    private int place(View view, int id, int previousId, int edgeRule, int nextToRule) {
        view.setId(id);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        if (previousId == 0) {
            lp.addRule(edgeRule);
        } else {
            lp.addRule(nextToRule, previousId);
        }
        addView(view, lp);
        return id;
    }

    private int dp(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /** A "<" stroke. */
    private static final class Chevron extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int size;

        Chevron(int size) {
            this.size = size;
            paint.setColor(INK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(size / 10f);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            float w = b.width();
            float h = b.height();
            canvas.drawLine(b.left + w * 0.65f, b.top + h * 0.2f, b.left + w * 0.3f, b.exactCenterY(), paint);
            canvas.drawLine(b.left + w * 0.3f, b.exactCenterY(), b.left + w * 0.65f, b.top + h * 0.8f, paint);
        }

        @Override
        public int getIntrinsicWidth() {
            return size;
        }

        @Override
        public int getIntrinsicHeight() {
            return size;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
