// Stand-in for QMUI 1.x QMUITabSegment: only the members this app calls.
package com.qmuiteam.qmui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** A row of equally wide tab views (TextViews, icon on top); the selected one takes the selected color and icon. */
public class QMUITabSegment extends LinearLayout {
    public static class Tab {
        final Drawable normalIcon;
        final Drawable selectedIcon;
        final CharSequence text;
        final boolean dynamicChangeIconColor;

        public Tab(CharSequence text) {
            this(null, null, text, false);
        }

        public Tab(Drawable normalIcon, Drawable selectedIcon, CharSequence text, boolean dynamicChangeIconColor) {
            this.normalIcon = normalIcon;
            this.selectedIcon = selectedIcon;
            this.text = text;
            this.dynamicChangeIconColor = dynamicChangeIconColor;
        }
    }

    private final List<Tab> tabs = new ArrayList<>();
    private final Paint indicatorPaint = new Paint();
    private int normalColor = 0xFF666666;
    private int selectedColor = 0xFF000000;
    private int selected = 0;
    private boolean hasIndicator;
    private boolean indicatorTop;
    private boolean indicatorWidthAdjustContent;
    private ViewPager viewPager;

    /**
     * The XML attributes reach only LinearLayout, so colours and indicator keep the fixed defaults
     * above, whereas QMUI reads its tab colours and indicator settings from them.
     */
    public QMUITabSegment(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
    }

    public QMUITabSegment addTab(Tab tab) {
        final int index = tabs.size();
        tabs.add(tab);
        TextView view = new TextView(getContext());
        view.setText(tab.text);
        view.setGravity(Gravity.CENTER);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                select(index);
                if (viewPager != null && viewPager.getAdapter() != null && index < viewPager.getAdapter().getCount()) {
                    viewPager.setCurrentItem(index, false);
                }
            }
        });
        addView(view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        refresh();
        return this;
    }

    public int getDefaultNormalColor() {
        return normalColor;
    }

    public void setDefaultNormalColor(int color) {
        normalColor = color;
        refresh();
    }

    public int getDefaultSelectedColor() {
        return selectedColor;
    }

    public void setDefaultSelectedColor(int color) {
        selectedColor = color;
        refresh();
    }

    public void setHasIndicator(boolean hasIndicator) {
        this.hasIndicator = hasIndicator;
        invalidate();
    }

    /** true puts the indicator above the tabs, false below. */
    public void setIndicatorPosition(boolean top) {
        indicatorTop = top;
        invalidate();
    }

    public void setIndicatorWidthAdjustContent(boolean adjust) {
        indicatorWidthAdjustContent = adjust;
        invalidate();
    }

    /** Links tabs and pager both ways; with useAdapterTitle the tabs are rebuilt from the adapter's page titles. */
    public void setupWithViewPager(ViewPager pager, boolean useAdapterTitle) {
        viewPager = pager;
        PagerAdapter adapter = pager.getAdapter();
        // Titles are read once here, whereas QMUI also watches the adapter and rebuilds the tabs
        // when its data changes.
        if (useAdapterTitle && adapter != null) {
            tabs.clear();
            removeAllViews();
            for (int i = 0; i < adapter.getCount(); i++) {
                addTab(new Tab(adapter.getPageTitle(i)));
            }
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        select(pager.getCurrentItem());
    }

    private void select(int index) {
        selected = index;
        refresh();
    }

    private void refresh() {
        for (int i = 0; i < tabs.size(); i++) {
            Tab tab = tabs.get(i);
            boolean on = i == selected;
            int color = on ? selectedColor : normalColor;
            TextView view = (TextView) getChildAt(i);
            view.setTextColor(color);
            view.setSelected(on);
            Drawable icon = on && tab.selectedIcon != null ? tab.selectedIcon : tab.normalIcon;
            if (tab.dynamicChangeIconColor && tab.normalIcon != null) {
                icon = tab.normalIcon.mutate();
                icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
            view.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasIndicator || selected < 0 || selected >= getChildCount()) {
            return;
        }
        TextView view = (TextView) getChildAt(selected);
        float left = view.getLeft();
        float right = view.getRight();
        if (indicatorWidthAdjustContent) {
            float w = Math.min(view.getPaint().measureText(String.valueOf(view.getText())), right - left);
            left = (left + right - w) / 2;
            right = left + w;
        }
        float h = 2 * getResources().getDisplayMetrics().density;
        float top = indicatorTop ? 0 : getHeight() - h;
        indicatorPaint.setColor(selectedColor);
        canvas.drawRect(left, top, right, top + h, indicatorPaint);
    }
}
