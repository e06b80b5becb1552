/* Stand-in for karumi's ExpandableSelector (event buttons): expand and collapse, before and after. */
package com.karumi.expandableselector;

public interface ExpandableSelectorListener {
    void onCollapse();

    void onCollapsed();

    void onExpand();

    void onExpanded();
}
