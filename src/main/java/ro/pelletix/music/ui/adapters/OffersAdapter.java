/*
 * Shows offers as selectable cards and tracks one selected position in mCurrentPos. updateOffers
 * supplies the list and the initial selection. onBindViewHolder draws every card and sends the
 * selected card's trial button text and description to the OfferItemListener. A tap in
 * OfferViewHolder moves the selection and rebinds the old and new rows. Prices are split into a
 * whole part and a small superscript fraction, the currency symbol may come from a store price
 * string, and Joda-Time parses trial periods into localized labels.
 */
package ro.pelletix.music.ui.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.Period;

import ro.pelletix.music.R;
import ro.pelletix.music.model.retrofit.Offer;
import ro.pelletix.music.ui.utils.StringUtils;
import ro.pelletix.music.util.LogUtils;
import ro.pelletix.music.util.UserUtils;

public class OffersAdapter extends RecyclerView.Adapter<OffersAdapter.OfferViewHolder> {

    private static final String TAG = OffersAdapter.class.getSimpleName();

    // instance variables
    private int mCurrentPos = -1;
    /**
     * Held by reference: updateOffers swaps it only for a different instance and may set it to
     * null, which getItemCount reports as zero rows.
     */
    private List<Offer> mOffers = new ArrayList<>();
    private OfferItemListener mListener;
    private LayoutInflater mInflater;
    /**
     * These label and format strings are read once in initializeStringResources and stay null when
     * the context or its resources are null.
     */
    private String oneMonthTrial;
    private String mExchangePrice;
    private String mStartPremium;
    private String mOfferPrice;
    private String mXMonthsTrial;
    private String mXDaysTrial;
    private Context mContext;

    public OffersAdapter(OfferItemListener listener, Context context) {
        mListener = listener;
        mInflater = LayoutInflater.from(context);
        mContext = context;
        initializeStringResources();
    }

    @Override
    public void onBindViewHolder(OfferViewHolder holder, int position) {
        if (holder != null && mOffers != null) {
            Offer offer = mOffers.get(position);

            if (offer != null) {
                // The selected row shows the on icon and selected background and re-sends its
                // button text and description to the listener on every bind, so a selection preset
                // through updateOffers reaches the listener without a tap.
                if (mCurrentPos != -1 && mCurrentPos == position) {
                    holder.btnOff.setVisibility(View.GONE);
                    holder.btnOn.setVisibility(View.VISIBLE);
                    holder.parentView.setBackgroundResource(R.drawable.offer_card_view_selected);
                    mListener.setOfferDetails(getOfferTextButton(offer.getTrial()), offer.getDescription());
                    mCurrentPos = position;
                } else {
                    // Rows are recycled, so this branch must reset icons and background or a
                    // reused holder would keep the selected look.
                    holder.btnOn.setVisibility(View.GONE);
                    holder.btnOff.setVisibility(View.VISIBLE);
                    holder.parentView.setBackgroundResource(R.drawable.offer_card_view_unselected);
                }
                holder.title.setText(offer.getTitle());
                holder.price.setText(getPriceFormatted(offer.getPrice()));
                // The currency symbol comes from the store price when it has one, else from the
                // offer's currency code.
                holder.currency.setText(String.format(mOfferPrice, getCurrency(offer.getCurrency(), offer.getStorePrice())));
                holder.description = offer.getDescription();
                holder.trial = getOfferTextButton(offer.getTrial());
                if (shouldDisplayExchangePrice(offer)) {
                    holder.exchangePrice.setVisibility(View.VISIBLE);
                    holder.exchangePrice.setText(String.format(mExchangePrice, removeDecimalSeparatorForIntegers(offer.getExchangedPrice())));
                } else {
                    holder.exchangePrice.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * True only for a EUR offer with a non-zero exchanged price and no store price; e.g. currency
     * EUR, exchanged price 22.5 and store price null shows the line, while any store price hides
     * it.
     */
    private boolean shouldDisplayExchangePrice(Offer offer) {
        boolean isDisplayExchangePrice = false;
        if ("EUR".equals(offer.getCurrency()) && offer.getExchangedPrice() != 0 && offer.getStorePrice() == null) {
            isDisplayExchangePrice = true;
        }
        return isDisplayExchangePrice;
    }

    /**
     * Returns the first run of characters that are not digits, commas or dots in storePrice, e.g.
     * "4,99 lei" yields " lei" with its space; a null, empty or all-numeric store price keeps
     * offerCurrency.
     */
    private String getCurrency(String offerCurrency, String storePrice) {
        String currency = offerCurrency;
        Matcher m = Pattern.compile("([^0-9,.]+)").matcher("");
        if (storePrice != null) {
            m = Pattern.compile("([^0-9,.]+)").matcher(storePrice);
        }
        if (!StringUtils.isNullOrEmpty(storePrice) && m.find()) {
            currency = storePrice.substring(m.start(), m.end());
        }
        return currency;
    }

    @Override
    public OfferViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.item_recycler_offer, parent, false);
        return new OfferViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return mOffers == null ? 0 : mOffers.size();
    }

    /**
     * Gives Offer.DEFAULT_OFFER when there is no list or no selection; otherwise mCurrentPos must
     * be a valid index, which updateOffers takes from its caller unchecked.
     */
    public Offer getCurrentOffer() {
        Offer offer = Offer.DEFAULT_OFFER;
        if (mOffers != null && mCurrentPos > -1) {
            offer = mOffers.get(mCurrentPos);
        }
        return offer;
    }

    public class OfferViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.offer_view) CardView parentView;
        @BindView(R.id.btn_on) ImageView btnOn;
        @BindView(R.id.btn_off) ImageView btnOff;
        @BindView(R.id.offer_title) TextView title;
        @BindView(R.id.offer_currency) TextView currency;
        @BindView(R.id.offer_price) TextView price;
        @BindView(R.id.exchange_price) TextView exchangePrice;
        private String description;
        private String trial;

        public OfferViewHolder(final View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @OnClick(R.id.offer_view)
        public void onCardClicked() {
            // Ignores taps on the already selected card and while the holder has no adapter
            // position (-1). E.g. with row 2 selected, tapping row 5 sets mCurrentPos to 5 and
            // rebinds rows 2 and 5, turning row 2 unselected and row 5 selected.
            if (mCurrentPos != getAdapterPosition() && getAdapterPosition() > -1) {
                int oldPosition = mCurrentPos;
                mCurrentPos = getAdapterPosition();
                if (oldPosition != -1) {
                    notifyItemChanged(oldPosition);
                }
                if (mCurrentPos != -1) {
                    notifyItemChanged(mCurrentPos);
                }

                mListener.setOfferDetails(trial, description);
            }
        }
    }

    /**
     * Falls back to mStartPremium when the user has no trial available, the period is null, empty
     * or "none", or getTrialOffer returns an empty label.
     */
    private String getOfferTextButton(String trialPeriod) {
        String offerTextButton = "";
        if (UserUtils.isTrialAvailable()) {
            if (!StringUtils.isNullOrEmpty(trialPeriod) && !trialPeriod.equals("none")) {
                // there's a trial
                offerTextButton = getTrialOffer(trialPeriod);
                if (StringUtils.isNullOrEmpty(offerTextButton)) {
                    offerTextButton = mStartPremium;
                }
            } else {
                offerTextButton = mStartPremium;
            }
        } else {
            offerTextButton = mStartPremium;
        }

        return offerTextButton;
    }

    /**
     * Reads only months and days of an ISO-8601 period, months first: "P1M" or "P1M10D" give
     * oneMonthTrial, "P3M" formats mXMonthsTrial with 3, "P14D" formats mXDaysTrial with 14, and
     * "P0D", "P2W" or "P1Y" give mStartPremium.
     */
    private String getTrialOffer(String trialPeriod) {
        String label = "";
        try {
            Period period = Period.parse(trialPeriod);
            if (period.getMonths() == 0) {
                if (period.getDays() != 0) {
                    label = String.format(mXDaysTrial, period.getDays());
                } else {
                    label = mStartPremium;
                }
            } else if (period.getMonths() != 0) {
                if (period.getMonths() == 1) {
                    label = oneMonthTrial;
                } else {
                    label = String.format(mXMonthsTrial, period.getMonths());
                }
            } else {
                label = mStartPremium;
            }

        } catch (IllegalArgumentException ex) {
            // A string Period.parse rejects leaves label empty, which getOfferTextButton turns
            // into mStartPremium.
            LogUtils.LOGE(TAG, ex.getMessage());
        }
        return label;
    }

    /**
     * The check is by reference, so passing the same list after changing its contents neither
     * redraws nor updates the selection.
     */
    public void updateOffers(List<Offer> offers, int selectedOffer) {
        if (mOffers != offers) {
            mOffers = offers;
            mCurrentPos = selectedOffer;
            notifyDataSetChanged();
        }
    }

    private void initializeStringResources() {
        if (mContext != null) {
            Resources resources = mContext.getResources();
            if (resources != null) {
                mStartPremium = resources.getString(R.string.offer_trial_activate);
                mExchangePrice = resources.getString(R.string.offer_exchange_price);
                mOfferPrice = resources.getString(R.string.offer_price);
                oneMonthTrial = resources.getString(R.string.offer_trial_1_month);
                mXMonthsTrial = resources.getString(R.string.offer_trial_x_months);
                mXDaysTrial = resources.getString(R.string.offer_trial_x_days);
            }
        }
    }

    /**
     * Returns the text after the last separator, blanking "0" and "00" so whole prices show no
     * fraction; e.g. "4.99" gives "99" and "5.0" gives "". With no separator, lastIndexOf is -1
     * and the whole value comes back.
     */
    private String getFractional(String value, String separator) {
        String fractional = "";
        // search if there is a fractional number
        try {
            fractional = String.valueOf(value.substring(value.lastIndexOf(separator) + 1));
        } catch (NumberFormatException ex) {
            LogUtils.LOGE(TAG, "No fractional value in " + value);
        }
        if (fractional.equals("0") || fractional.equals("00")) {
            fractional = "";
        }

        return fractional;
    }

    /**
     * The int cast truncates toward zero, e.g. 4.99 becomes "4".
     */
    private String getDecimal(float number) {
        return String.valueOf((int) number);
    }

    @NonNull
    private String removeDecimalSeparatorForIntegers(float value) {
        final DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setDecimalSeparatorAlwaysShown(false);
        return decimalFormat.format(value);
    }

    private CharSequence getPriceFormatted(float price) {
        String value = String.valueOf(price);
        CharSequence priceFormatted = value;
        // search if there is a fractional number
        String fractional = "";
        int pointPosition = value.lastIndexOf(".");
        int commaPosition = value.lastIndexOf(",");
        if (pointPosition > commaPosition) {
            fractional = getFractional(value, ".");
        } else {
            fractional = getFractional(value, ",");
        }
        // Only a value with no separator at all, such as "NaN" or "Infinity", makes the fraction
        // equal the whole string, and it is then shown unchanged.
        if (!fractional.equals(value)) {
            String decimal = getDecimal(price);
            if (mContext != null) {
                int textSmall = mContext.getResources().getDimensionPixelSize(R.dimen.offer_price_small);
                String fractionalValue = "";
                if (!"".equals(fractional)) {
                    fractionalValue = "." + fractional;
                }
                SpannableString spannableString = new SpannableString(fractionalValue);
                spannableString.setSpan(new AbsoluteSizeSpan(textSmall), 0, fractionalValue.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                // E.g. 4.99 gives "4" followed by " .99 " in raised, twice-reduced text, while 5.0
                // gives "5" with only padding in the superscript.
                priceFormatted = TextUtils.concat(decimal, Html.fromHtml("<sup><small><small> " + spannableString + " </small></small></sup>"));
            }
        }

        return priceFormatted;
    }

}
