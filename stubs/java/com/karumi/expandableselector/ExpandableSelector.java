/*
 * Stand-in for karumi's ExpandableSelector (event buttons), with the members this SDK calls: items
 * are image buttons in a row; the first opens the others, to its left in mode 1 and to its right in
 * mode 2. A click on an open selector is reported by index.
 */
package com.karumi.expandableselector;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.util.List;

public class ExpandableSelector extends FrameLayout {
    private final LinearLayout row;
    private OnExpandableItemClickListener clickListener;
    private ExpandableSelectorListener selectorListener;
    private boolean expanded;
    private View toggle;

    public ExpandableSelector(Context ctx) {
        super(ctx);
        row = new LinearLayout(ctx);
        addView(row);
    }

    public void showExpandableItems(List<ExpandableItem> items, int gravity, int mode) {
        row.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            final int index = i;
            ImageButton button = new ImageButton(getContext());
            button.setImageResource(items.get(i).resourceId);
            if (i == 0) toggle = button;
            button.setVisibility(i == 0 || expanded ? VISIBLE : GONE);
            button.setOnClickListener(v -> {
                if (index == 0 && !expanded) expand();
                else if (clickListener != null) clickListener.onExpandableItemClickListener(index, v);
            });
            if (mode == 1) row.addView(button, 0);
            else row.addView(button);
        }
        ((LayoutParams) row.getLayoutParams()).gravity = gravity;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void collapse() {
        if (selectorListener != null) selectorListener.onCollapse();
        expanded = false;
        setItemsShown(false);
        if (selectorListener != null) selectorListener.onCollapsed();
    }

    private void expand() {
        if (selectorListener != null) selectorListener.onExpand();
        expanded = true;
        setItemsShown(true);
        if (selectorListener != null) selectorListener.onExpanded();
    }

    /** The first item is the toggle; the others show only while open. */
    private void setItemsShown(boolean shown) {
        for (int i = 0; i < row.getChildCount(); i++) {
            View child = row.getChildAt(i);
            child.setVisibility(child == toggle || shown ? VISIBLE : GONE);
        }
    }

    /** Fades the selector while it waits closed; ExpandableItemVisible brings it back. */
    public void ExpandableItemInVisible() {
        setAlpha(0.5f);
    }

    public void ExpandableItemVisible() {
        setAlpha(1f);
    }

    public void setOnExpandableItemClickListener(OnExpandableItemClickListener listener) {
        clickListener = listener;
    }

    public void setExpandableSelectorListener(ExpandableSelectorListener listener) {
        selectorListener = listener;
    }
}
