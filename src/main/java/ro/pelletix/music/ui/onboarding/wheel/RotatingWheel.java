/*
 * Wheel layout that forwards item selection and deselection to one listener, passing the item's
 * R.id.wheel_menu_item_iv view rather than the whole item. A no-op listener is set by default so
 * these callbacks work before setOnItemSelectionChangedListener() is called.
 */
package ro.pelletix.music.ui.onboarding.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import ro.pelletix.music.R;

public class RotatingWheel extends CursorWheelLayout {

    private ItemSelectionListener mListener = new ItemSelectionListener() {

        @Override
        public void onItemSelected(View wheelItem) {
        }

        @Override
        public void onItemUnselected(View wheelItem) {
        }
    };

    public RotatingWheel(Context context) {
        super(context);
    }

    public RotatingWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onInnerItemSelected(View wheelItem) {
        super.onInnerItemSelected(wheelItem);
        // Null items are skipped; if an item lacks that child id, the listener receives null.
        if (null != wheelItem) {
            mListener.onItemSelected(wheelItem.findViewById(R.id.wheel_menu_item_iv));
        }
    }

    @Override
    protected void onInnerItemUnselected(View wheelItem) {
        super.onInnerItemUnselected(wheelItem);
        if (null != wheelItem) {
            mListener.onItemUnselected(wheelItem.findViewById(R.id.wheel_menu_item_iv));
        }
    }

    public void setOnItemSelectionChangedListener(ItemSelectionListener listener) {
        mListener = listener;
    }

    public interface ItemSelectionListener {
        void onItemSelected(View wheelItem);

        void onItemUnselected(View wheelItem);
    }

}
