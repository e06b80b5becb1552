/* Stand-in for karumi's ExpandableSelector (event buttons): one item, shown as its drawable. */
package com.karumi.expandableselector;

public class ExpandableItem {
    final int resourceId;

    public ExpandableItem(int resourceId) {
        this.resourceId = resourceId;
    }
}
