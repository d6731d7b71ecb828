/*
 * Wraps a keyword circle view and tracks its center as integer coordinates. The constructor turns
 * the view's top-left position into a center, using a radius 5 larger than the view's own. Callers
 * move the center with setX/setY, and update writes it back as a top-left position and shows the
 * view.
 */
package ro.pelletix.music.model;

import android.view.View;

import java.io.Serializable;

import ro.pelletix.music.ui.widgets.GettingStartedKeywordCircleView;

public class Bubble implements Serializable {
    private int x, y;
    GettingStartedKeywordCircleView keywordCircleView;

    public Bubble(GettingStartedKeywordCircleView keywordView) {
        keywordCircleView = keywordView;
        // For example, a view at x 100 with radius 40 gives a center x of 145.
        x = (int) (keywordCircleView.getX() + getRadius());
        y = (int) (keywordCircleView.getY() + getRadius());
    }

    /**
     * The extra 5 pads the bubble beyond the drawn circle, e.g. a radius of 40 becomes 45.
     */
    public int getRadius() {
        return keywordCircleView.getRadius() + 5;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void update() {
        // Subtracting the padded radius reverses the constructor's conversion, so an unchanged
        // center puts the view back where it was.
        keywordCircleView.setX(x - getRadius());
        keywordCircleView.setY(y - getRadius());
        keywordCircleView.setVisibility(View.VISIBLE);
    }

    public GettingStartedKeywordCircleView getKeywordCircleView() {
        return keywordCircleView;
    }
}
