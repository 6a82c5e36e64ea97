/*
 * Builds a horizontally scrolling row of selectable tabs from the tabTitles and defaultIndex XML
 * attributes, with one inflated tab per title inside a LinearLayout container. Tapping an
 * unselected tab calls setSelectedIndex, which marks that tab selected and scrolls so its
 * neighbours are on screen, and then reports the change to the listener. After layout, stretchTabs
 * spreads any screen width left over evenly across the tabs. setTabTitles renames tabs and runs
 * stretchTabs again.
 */
package com.rallerex.activity.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallerex.activity.R;
import com.xiuba.lib.util.DisplayUtil;

public class ScrollableTabGroup extends ComputableHorizontalScrollView {
    public static interface OnTabChangedListener {
        void onTabChanged(ScrollableTabGroup group, View tab, int index);
    }

    private OnTabChangedListener listener;
    private int tabCount;
    private int defaultIndex;
    private CharSequence[] tabTitles;
    /**
     * Starts at 0 and changes only through setSelectedIndex, so before the first call it need not
     * match the tab that defaultIndex marked selected.
     */
    private int selectedIndex;
    private LinearLayout tabContainer;

    public ScrollableTabGroup(Context context) {
        this(context, null);
    }

    public ScrollableTabGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setHorizontalFadingEdgeEnabled(false);
        this.setHorizontalScrollBarEnabled(false);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ScrollableTabGroup);
        this.tabTitles = array.getTextArray(R.styleable.ScrollableTabGroup_tabTitles);
        this.defaultIndex = array.getInt(R.styleable.ScrollableTabGroup_defaultIndex, 0);
        array.recycle();
        // tabTitles must be set in XML, because the tab count comes from its length.
        this.tabCount = this.tabTitles.length;
        this.tabContainer = ((LinearLayout) View.inflate(context, R.layout.scrollable_tab, null));
        int i;
        for (i = 0; i < this.tabCount; ++i) {
            View tab = View.inflate(context, R.layout.radio_tab_item, null);
            TextView tabText = (TextView) tab.findViewById(R.id.radio_tab_text);
            this.tabContainer.addView(tab);
            tab.setSelected(i == this.defaultIndex);
            // Only the last tab's text gets the indicator drawable beneath it.
            if (i == this.tabCount - 1) {
                tabText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.shape_scroll_tab_indicator);
            }

            if (this.tabTitles.length - 1 >= i) {
                tabText.setText(this.tabTitles[i]);
            }

            // The index is copied into a per-iteration local so each listener captures its own
            // value.
            int tabIndex = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View clicked) {
                    // Tapping the already selected tab neither reselects it nor notifies the
                    // listener.
                    if (!clicked.isSelected()) {
                        ScrollableTabGroup.this.setSelectedIndex(tabIndex);
                        if (ScrollableTabGroup.this.listener != null) {
                            ScrollableTabGroup.this.listener.onTabChanged(ScrollableTabGroup.this, clicked, tabIndex);
                        }
                    }
                }
            });
        }

        this.addView(this.tabContainer);
        this.stretchTabs();
    }

    // Once laid out, widens the tabs so that together they fill the screen width.
    private void stretchTabs() {
        this.tabContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public final void onGlobalLayout() {
                int width = ScrollableTabGroup.this.tabContainer.getWidth();
                if (width < DisplayUtil.getScreenWidth() && ScrollableTabGroup.this.tabCount > 0) {
                    // Example: a 600 px container on a 1080 px screen with 4 tabs gives (1080 -
                    // 600) / 4 = 120 px added to each tab; the integer-division remainder is
                    // dropped.
                    width = ((DisplayUtil.getScreenWidth() - width) / ScrollableTabGroup.this.tabCount);
                    int i;
                    for (i = 0; i < ScrollableTabGroup.this.tabCount; ++i) {
                        View child = ScrollableTabGroup.this.tabContainer.getChildAt(i);
                        int newWidth = (child.getWidth() + width);
                        ViewGroup.LayoutParams params = child.getLayoutParams();
                        if (params == null) {
                            params = new ViewGroup.LayoutParams(newWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                        } else {
                            params.width = newWidth;
                        }

                        child.setLayoutParams(params);
                    }
                }

                // The listener removes itself after its first pass, so each stretchTabs call
                // adjusts widths at most once; if the tabs already fill the screen it changes
                // nothing.
                ScrollableTabGroup.this.tabContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    public final int getSelectedIndex() {
        return this.selectedIndex;
    }

    public final void setSelectedIndex(int index) {
        this.selectedIndex = index;
        int childCount = this.tabContainer.getChildCount();
        int i;
        for (i = 0; i < childCount; ++i) {
            this.tabContainer.getChildAt(i).setSelected(i == index);
        }

        // keep the neighbouring tabs visible
        View child = this.tabContainer.getChildAt(index - 1);
        if (child != null) {
            // A negative gap means the left neighbour starts left of the scrolled position; for
            // example, a left edge of 100 with scrollX 250 scrolls by -150.
            i = (child.getLeft() - this.getScrollX());
            if (i < 0) {
                this.smoothScrollBy(i, 0);
            }
        }

        child = this.tabContainer.getChildAt(index + 1);
        if (child != null) {
            // This is measured against the screen width, not this view's width; a positive result
            // is how far the right neighbour's edge lies past the screen.
            i = (child.getRight() - this.getScrollX() - DisplayUtil.getScreenWidth());
            if (i > 0) {
                this.smoothScrollBy(i, 0);
            }
        }
    }

    public final void setOnTabChangedListener(OnTabChangedListener listener) {
        this.listener = listener;
    }

    public final void setTabTitles(String... names) {
        if (names != null) {
            int childCount = this.tabContainer.getChildCount();
            int i;
            for (i = 0; i < childCount && i < names.length; ++i) {
                // A null name keeps the old title, and names beyond the tab count are ignored.
                if (names[i] != null) {
                    TextView tabText = (TextView) this.tabContainer.getChildAt(i).findViewById(R.id.radio_tab_text);
                    tabText.setText(names[i]);
                }
            }

            this.stretchTabs();
        }
    }
}
