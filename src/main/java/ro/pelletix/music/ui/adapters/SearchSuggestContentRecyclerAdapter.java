/*
 * RecyclerView adapter that always shows exactly one card, which invites the user to suggest
 * content. Each holder's fields are filled by ButterKnife when it is built. On each bind, the card
 * is widened to the screen width minus 10dp and the button gets a click listener that opens the
 * idea form from the activity passed to the constructor.
 */
package ro.pelletix.music.ui.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import ro.pelletix.music.R;
import ro.pelletix.music.util.UIUtils;
import ro.pelletix.music.util.Utils;

public class SearchSuggestContentRecyclerAdapter extends RecyclerView.Adapter<SearchSuggestContentRecyclerAdapter.SuggestContentHolder> {


    private Activity mContext;
    /**
     * Holds the most recently inflated item view and is overwritten by each onCreateViewHolder
     * call.
     */
    View view;
    private LayoutInflater mInflater;


    public SearchSuggestContentRecyclerAdapter(Activity context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }


    @Override
    public SuggestContentHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        view = mInflater.inflate(R.layout.suggest_content_layout, viewGroup, false);

        return new SuggestContentHolder(view);
    }

    @Override
    public void onBindViewHolder(SuggestContentHolder suggestContentHolder, int i) {

        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) suggestContentHolder.container.getLayoutParams();
        // The margin is converted from dp to pixels. For a 1080px-wide screen at density 3, 10dp
        // is 30px, so the width is 1050px; the cast truncates any fraction.
        layoutParams.width = (int) (UIUtils.getScreenSize().x - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, mContext.getResources().getDisplayMetrics()));
        suggestContentHolder.container.setLayoutParams(layoutParams);

        // A new listener replaces the old one on every bind, so a rebound holder never keeps more
        // than one.
        suggestContentHolder.suggestContentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mContext != null) {
                    Utils.openPostIdeaForm(mContext);
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        // Fixed at one item: the suggestion card does not depend on any data.
        return 1;
    }

    class SuggestContentHolder extends RecyclerView.ViewHolder {


        @BindView(R.id.top_irp_card_container)
        LinearLayout container;

        @BindView(R.id.suggest_content_button)
        RelativeLayout suggestContentButton;

        public SuggestContentHolder(View itemView) {

            super(itemView);
            // Fills the @BindView fields. It must run before onBindViewHolder reads container or
            // suggestContentButton.
            ButterKnife.bind(this, itemView);

        }
    }


}
