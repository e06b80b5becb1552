/* Stand-in for karumi's ExpandableSelector (event buttons): an item was clicked. */
package com.karumi.expandableselector;

import android.view.View;

public interface OnExpandableItemClickListener {
    void onExpandableItemClickListener(int index, View view);
}
