package ro.pelletix.music.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

/**
 * A NetworkImageView that reports the outcome of each load to a {@link ResponseObserver}. A load
 * answered at once from the cache reports before an observer set afterwards could hear it.
 */
public class VolleyImageView extends NetworkImageView {

    public interface ResponseObserver {
        void onError();

        void onSuccess();
    }

    private ResponseObserver mObserver;

    public VolleyImageView(Context context) {
        super(context);
    }

    public VolleyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VolleyImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setResponseObserver(ResponseObserver observer) {
        mObserver = observer;
    }

    /**
     * Hands the view a loader that passes every request on to imageLoader and tells the observer
     * how it ended.
     */
    @Override
    public void setImageUrl(String url, final ImageLoader imageLoader) {
        super.setImageUrl(url, imageLoader == null ? null : new ImageLoader(null, null) {
            @Override
            public ImageContainer get(String requestUrl, final ImageListener listener, int maxWidth,
                                      int maxHeight, ScaleType scaleType) {
                return imageLoader.get(requestUrl, new ImageListener() {
                    @Override
                    public void onResponse(ImageContainer response, boolean isImmediate) {
                        listener.onResponse(response, isImmediate);
                        if (response.getBitmap() != null && mObserver != null) {
                            mObserver.onSuccess();
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onErrorResponse(error);
                        if (mObserver != null) {
                            mObserver.onError();
                        }
                    }
                }, maxWidth, maxHeight, scaleType);
            }
        });
    }
}
