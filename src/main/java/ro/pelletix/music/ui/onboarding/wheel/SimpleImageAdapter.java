package ro.pelletix.music.ui.onboarding.wheel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import ro.pelletix.music.R;

/**
 * Puts one genre per item on the onboarding wheel: its image, with its name written on it. Items
 * start with their white image; RotatingWheel's listener swaps in the coloured one for the selected
 * item, finding the entry by the image's tag, which is its position.
 */
public class SimpleImageAdapter extends CursorWheelLayout.CycleWheelAdapter {

    private final Context mContext;
    private final ArrayList<ImageData> mItems;

    public SimpleImageAdapter(Context context, ArrayList<ImageData> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public View getView(View parent, int position) {
        ImageData data = mItems.get(position);
        View item = LayoutInflater.from(mContext).inflate(R.layout.wheel_menu_item, null);
        ImageView image = item.findViewById(R.id.wheel_menu_item_iv);
        image.setTag(position);
        image.setImageResource(data.mWhiteImageRes);
        image.setContentDescription(data.mDesc);
        ((TextView) item.findViewById(R.id.wheel_menu_item_tv)).setText(data.mDesc);
        return item;
    }
}
