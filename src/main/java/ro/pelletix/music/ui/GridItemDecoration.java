package ro.pelletix.music.ui;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts the same spacing around every grid cell. Each cell gets half of it on every side, so two
 * neighbouring cells are one full spacing apart.
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {

    private final int mHalfSpacing;

    public GridItemDecoration(int spacing) {
        mHalfSpacing = spacing / 2;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(mHalfSpacing, mHalfSpacing, mHalfSpacing, mHalfSpacing);
    }
}
