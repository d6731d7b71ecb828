/*
 * getItemOffsets reserves space after each item from the divider's intrinsic size, and onDraw
 * paints the drawable into exactly that space, so both read the same drawable. A null divider
 * reserves no space and draws nothing. One Rect is reused for every child's bounds on each draw.
 */
package ro.pelletix.music.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a divider after every item of a linear RecyclerView. With VERTICAL the divider is a line
 * under each row; with HORIZONTAL it is a bar to the right of each item. The theme's list divider
 * is used until setDivider replaces it.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Any value other than VERTICAL is handled as horizontal.
     */
    private final int mOrientation;
    private Drawable mDivider;
    private final Rect mBounds = new Rect();

    public DividerItemDecoration(Context context, int orientation) {
        mOrientation = orientation;
        // If the theme defines no listDivider the drawable is null, and the decoration does
        // nothing until setDivider supplies one.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        mDivider = a.getDrawable(0);
        a.recycle();
    }

    /**
     * Offsets are read during layout, so a divider of another size takes effect at the next
     * layout. Passing null turns off both space and drawing.
     */
    public void setDivider(Drawable divider) {
        mDivider = divider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) {
            outRect.setEmpty();
        } else if (mOrientation == LinearLayoutManager.VERTICAL) {
            // A 2px-high divider, for example, moves each following row down by 2px.
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null || parent.getLayoutManager() == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The bounds include margins and this decoration's offsets, so their bottom or right
            // edge is the end of the reserved space.
            parent.getDecoratedBoundsWithMargins(child, mBounds);
            if (mOrientation == LinearLayoutManager.VERTICAL) {
                // The translation is added so the divider moves with its row during item
                // animations.
                int bottom = mBounds.bottom + Math.round(child.getTranslationY());
                // The divider runs across the width inside the padding. With width 1080 and
                // padding 16 on each side it spans 16 to 1064, from bottom - height up to bottom.
                mDivider.setBounds(parent.getPaddingLeft(), bottom - mDivider.getIntrinsicHeight(),
                        parent.getWidth() - parent.getPaddingRight(), bottom);
            } else {
                int right = mBounds.right + Math.round(child.getTranslationX());
                // Mirrors the vertical case: the bar fills the reserved right edge and spans the
                // height inside the top and bottom padding.
                mDivider.setBounds(right - mDivider.getIntrinsicWidth(), parent.getPaddingTop(),
                        right, parent.getHeight() - parent.getPaddingBottom());
            }
            mDivider.draw(canvas);
        }
    }
}
