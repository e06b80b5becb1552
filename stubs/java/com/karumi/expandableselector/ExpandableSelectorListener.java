package com.karumi.expandableselector;

/** Stand-in for karumi's ExpandableSelector (event buttons): expand and collapse, before and after. */
public interface ExpandableSelectorListener {
    void onCollapse();

    void onCollapsed();

    void onExpand();

    void onExpanded();
}
