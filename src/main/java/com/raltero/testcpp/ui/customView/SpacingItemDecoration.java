/*
 * Item decoration that adds top spacing to the items at adapter positions 0 and 1, and bottom
 * spacing near the end. The end is taken from spanCount, not from the adapter. Both spacings start
 * at 0 and have no effect until setSpacing is called.
 */
package com.raltero.testcpp.ui.customView;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration  {
    private int topSpacing;
    private int bottomSpacing;
    private int spanCount;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (topSpacing != 0 && parent.getChildAdapterPosition(view) <= 1) {
            outRect.top = topSpacing;
        }
        // With spanCount 6 (GalleryActivity passes the photo count), position 5 gets the bottom
        // offset. Because 6 is even, position 4 gets it too, in the check below.
        if (bottomSpacing != 0 && spanCount != 0 && parent.getChildAdapterPosition(view) == spanCount - 1) {
            outRect.bottom = bottomSpacing;
        }
        if (bottomSpacing != 0 && spanCount > 1 && spanCount % 2 == 0 && parent.getChildAdapterPosition(view) == spanCount - 2) {
            outRect.bottom = bottomSpacing;
        }
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    public void setSpacing(int top, int bottom) {
        this.topSpacing = top;
        this.bottomSpacing = bottom;
    }
}
