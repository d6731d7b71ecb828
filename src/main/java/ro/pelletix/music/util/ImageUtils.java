/*
 * Loads images from the network or local files into Volley network views, plain image views,
 * Picasso targets, widget RemoteViews and Glide targets, and holds bitmap helpers around them. The
 * loaders branch on the same inputs. A null URL with a default id shows the default drawable, and
 * an http URL in offline mode gets the default instead of a request. An online http URL is
 * requested, and a file URL is decoded locally where the loader supports it. When a URL ends in
 * "/", a pixel size is appended to it before the request, and a lazily filled static Resources is
 * shared by the view loaders. The remaining methods do sample-size decoding, a CPU box blur or
 * RenderScript blur, circle cropping, resizing, blocking downloads and Base64 encoding of URLs.
 */
package ro.pelletix.music.util;

import static ro.pelletix.music.util.LogUtils.LOGE;
import static ro.pelletix.music.util.UserUtils.isOfflineMode;
import static ro.pelletix.music.util.Utils.getContext;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v8.renderscript.RenderScript;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import ro.pelletix.music.R;
import ro.pelletix.music.ui.utils.RoundedCornersTransformation;
import ro.pelletix.music.ui.widgets.VolleyImageView;
import ro.pelletix.music.util.cache.ImageCacheManager;
import ro.pelletix.music.util.cache.PicassoClientInstance;
import ro.pelletix.music.zongaplayer.remote.WidgetProvider;

/**
 * Utility methods for loading images (Volley, Picasso, Glide).
 */
public class ImageUtils {

	/**
	 * Application Resources, filled from getContext() by the first loader that checks it, then
	 * reused by every later call and never reset.
	 */
	private static Resources mResources;

	/** Box-blur radius in pixels of the CPU blur. */
	private static final int BLUR_RADIUS = 8;

	/** The CPU blur works on a copy this many times smaller in each direction. */
	private static final int BLUR_DOWNSCALE = 4;

	/**
	 * Used for both the connect and the read timeout of the plain download, so a stalled server
	 * can hold the caller up to 15 seconds at each stage.
	 */
	private static final int CONNECT_TIMEOUT_MS = 15000;

	/**
	 * Shows a Volley-loaded image unscaled and centered. A null URL with a non-zero default shows
	 * the default drawable. Offline mode or a URL not starting with "http" shows the default when
	 * one is given, and otherwise leaves the view as it is. An online http URL is handed to the
	 * view together with the default and error ids, which the view shows while loading and on
	 * failure.
	 */
	public static void loadCenter(NetworkImageView im, String url,
			int errorImageResId, int defaultImageResId) {
		if (im == null) {
			LOGE(ImageUtils.class.getSimpleName(),
					"Cannot load image in a null image view.");
			return;
		}
		if (mResources == null) {
			mResources = getContext().getResources();
		}
		if (defaultImageResId != 0 && url == null) {
			im.setImageDrawable(mResources.getDrawable(defaultImageResId));
		} else {

			// Set before choosing the source, so the default drawable and the loaded image are
			// both drawn centered rather than scaled.
			im.setScaleType(ImageView.ScaleType.CENTER);
			if (isOfflineMode() || !url.startsWith("http")) {
				if (defaultImageResId != 0) {
					im.setImageDrawable(mResources
							.getDrawable(defaultImageResId));
				}
			} else {
				im.setDefaultImageResId(defaultImageResId);
				im.setErrorImageResId(errorImageResId);
				// The request goes through the shared ImageLoader from ImageCacheManager, so
				// images it caches are shared with the other Volley loaders in this class.
				im.setImageUrl(url, ImageCacheManager.getInstance()
						.getImageLoader());
			}
		}
	}

	/**
	 * Volley loader that, online, asks for an imageHeight-sized image and stretches it to the
	 * view. The size is added only when the URL ends in "/": with imageHeight 300, a URL ending in
	 * "/covers/" is requested as ".../covers/300". Any other URL, or an imageHeight of 0, is used
	 * unchanged.
	 */
	public static void load(NetworkImageView im, String url,
			int errorImageResId, int defaultImageResId, int imageHeight) {
		if (im == null) {
			LOGE(ImageUtils.class.getSimpleName(),
					"Cannot load image in a null image view.");
			return;
		}
		if (mResources == null) {
			mResources = getContext().getResources();
		}
		if (defaultImageResId != 0 && url == null) {
			im.setImageDrawable(mResources.getDrawable(defaultImageResId));
		} else {

			if (isOfflineMode() || !url.startsWith("http")) {

				// Offline, only file URLs are loaded; an offline http URL or another scheme falls
				// to the default drawable below when its id is non-zero.
				if ((isOfflineMode() && url.startsWith("file"))) {

					im.setDefaultImageResId(defaultImageResId);
					im.setErrorImageResId(errorImageResId);
					im.setImageUrl(url, ImageCacheManager.getInstance()
							.getImageLoader());
					final NetworkImageView im2 = im;
					// Besides the view's own request, the loader is asked directly for the image
					// and the listener sets the bitmap itself; the view keeps the unsized URL
					// while this request carries the size suffix, so the two can use different
					// URLs.
					ImageCacheManager.getInstance().getImageLoader()
							.get(url
									+ (imageHeight != 0 && url.endsWith("/") ? imageHeight
											: ""),
									new ImageLoader.ImageListener() {

										@SuppressWarnings("ResourceType")
										@Override
										public void onResponse(
												ImageLoader.ImageContainer response,
												boolean isImmediate) {
											// Volley's ImageLoader can answer first with a null
											// bitmap when the image is not cached, then again with
											// the bitmap, so only a non-null answer is applied.
											if (response.getBitmap() != null) {
												final Bitmap tmpBitmap = response
														.getBitmap();
												// The Handler binds to the looper of the thread
												// running onResponse; posting defers setImageBitmap
												// to a later turn of that looper instead of running
												// it inside the callback.
												new Handler()
														.post(new Runnable() {

															@Override
															public void run() {
																im2.setImageBitmap(tmpBitmap);
															}
														});
											}

										}

										// Failures are left to the view, which was given the error
										// id above.
										@Override
										public void onErrorResponse(
												VolleyError error) {
										}

									});
				} else if (defaultImageResId != 0) {
					im.setImageDrawable(mResources
							.getDrawable(defaultImageResId));
				}
			} else {
				im.setDefaultImageResId(defaultImageResId);
				im.setErrorImageResId(errorImageResId);
				im.setImageUrl(url
						+ (imageHeight != 0 && url.endsWith("/") ? imageHeight
								: ""), ImageCacheManager.getInstance()
						.getImageLoader());
				// FIT_XY makes the loaded image fill the view exactly, stretched when its aspect
				// ratio differs.
				im.setScaleType(ImageView.ScaleType.FIT_XY);

			}
		}
	}

	/**
	 * Picasso load that reports to callback. If either the view or the callback is null, it logs
	 * and returns. Only an online http URL reaches Picasso, so the callback hears of the outcome
	 * only on that path. Offline http URLs get the default drawable, and other schemes are left
	 * untouched with no callback.
	 */
	public static void loadPicassoWithCallback(ImageView im, String url,
			int defaultImageResId, Callback callback) {
		if (im == null || callback == null) {
			LOGE(ImageUtils.class.getSimpleName(),
					"Cannot load image in a null image view.");
			return;
		}
		if (mResources == null) {
			mResources = getContext().getResources();
		}
		if (defaultImageResId != 0 && url == null) {
			im.setImageDrawable(mResources.getDrawable(defaultImageResId));
		}
		else {
			if (isOfflineMode() && url.startsWith("http")) {
				im.setImageDrawable(mResources.getDrawable(defaultImageResId));
			} else if (url.startsWith("http") && !isOfflineMode()) {
				// Uses the default Picasso.with instance, with the default id as the placeholder
				// while loading.
				Picasso picasso = Picasso.with(getContext());
				picasso.load(url).placeholder(defaultImageResId).into(im, callback);
			}
		}
	}

	/**
	 * Picasso loader that writes into the Target when one is given, and into the view otherwise;
	 * it gives up only when both are null. With a null URL and a non-zero default, the view gets
	 * the default drawable, or the target's onPrepareLoad does when the view is null. A non-zero
	 * imageHeight resizes the result to an imageHeight square, stretching non-square images. File
	 * URLs load whether or not offline mode is on.
	 */
	public static void loadPicasso(ImageView im, String url,
			int defaultImageResId, int imageHeight, Target target) {
		if (im == null && target == null) {
			LOGE(ImageUtils.class.getSimpleName(),
					"Cannot load image in a null image view.");
			return;
		}
		if (mResources == null) {
			mResources = getContext().getResources();
		}
		if (defaultImageResId != 0 && url == null && im != null) {
			im.setImageDrawable(mResources.getDrawable(defaultImageResId));
		} else if (defaultImageResId != 0 && url == null && target != null) {
			target.onPrepareLoad(mResources.getDrawable(defaultImageResId));
		} else {
			// Both halves choose the source the same way: online http is fetched, offline http
			// falls back to the default, and file URLs load locally; only the resize differs.
			if (imageHeight != 0) {
				if (isOfflineMode() && url.startsWith("http") && im != null) {
					im.setImageDrawable(mResources
							.getDrawable(defaultImageResId));
				} else if (url.startsWith("http") && !isOfflineMode()) {
					PicassoClientInstance.getInstance().getClient();
					// With imageHeight 200, a URL ending in "/" gets "200" appended, and the
					// decoded image is resized to 200 by 200.
					RequestCreator requestCreator = Picasso.with(getContext())
							.load(url
									+ (imageHeight != 0 && url.endsWith("/") ? imageHeight
											: "")).placeholder(defaultImageResId)
							.resize(imageHeight, imageHeight);
					// The target takes precedence, so a caller passing both gets the result in the
					// target and Picasso leaves the view alone.
					if (target != null) {
						requestCreator.into(target);
					} else if (im != null) {
						requestCreator.into(im);
					}
				} else if (url.startsWith("file")) {
					PicassoClientInstance.getInstance().getClient();
					RequestCreator requestCreator = Picasso.with(getContext())
							.load(url).placeholder(defaultImageResId);
					requestCreator.resize(imageHeight, imageHeight);
					if (target != null) {
						requestCreator.into(target);
					} else if (im != null) {
						requestCreator.into(im);
					}
				}
			} else {
				if (isOfflineMode() && url.startsWith("http") && im != null) {
					im.setImageDrawable(mResources
							.getDrawable(defaultImageResId));
				} else if (url.startsWith("http") && !isOfflineMode()) {
					PicassoClientInstance.getInstance().getClient();
					RequestCreator requestCreator = Picasso
							.with(getContext())
							.load(url
									+ (imageHeight != 0 && url.endsWith("/") ? imageHeight
											: "")).placeholder(
									defaultImageResId);
					if (target != null) {
						requestCreator.into(target);
					} else {
						requestCreator.into(im);
					}
				} else if (url.startsWith("file")) {
					PicassoClientInstance.getInstance().getClient();
					RequestCreator requestCreator = Picasso.with(getContext())
							.load(url).placeholder(defaultImageResId);
					if (target != null) {
						requestCreator.into(target);
					} else {
						requestCreator.into(im);
					}
				}
			}
		}
	}

	/**
	 * As the Target form above; with centerCrop an online image is cropped to the imageHeight
	 * square instead of being stretched to it.
	 */
	public static void loadPicasso(ImageView im, String url, int defaultImageResId, int imageHeight,
			boolean centerCrop, Target target) {
		// Any case other than an online http URL with a non-zero size and centerCrop set goes
		// through the Target form unchanged, so centerCrop has no effect on file URLs or when
		// imageHeight is 0.
		if (!centerCrop || url == null || imageHeight == 0 || !url.startsWith("http") || isOfflineMode()) {
			loadPicasso(im, url, defaultImageResId, imageHeight, target);
			return;
		}
		PicassoClientInstance.getInstance().getClient();
		// centerCrop scales the image to cover the square and trims the overflow: a 400 by 200
		// image for imageHeight 100 is scaled to 200 by 100, and 50 pixels are cut from each side.
		RequestCreator requestCreator = Picasso.with(getContext())
				.load(url + (url.endsWith("/") ? imageHeight : "")).placeholder(defaultImageResId)
				.resize(imageHeight, imageHeight).centerCrop();
		if (target != null) {
			requestCreator.into(target);
		} else if (im != null) {
			requestCreator.into(im);
		}
	}

	/**
	 * Picasso load into a required view, with a RoundedCornersTransformation built from 8 and 0.
	 * When either size is 0 there is no resize, and imageWidth alone picks the suffix: width 300
	 * with height 0 appends "300" to a URL ending in "/". When both sizes are set, the larger one
	 * is appended and the image is resized to imageWidth by imageHeight.
	 */
	public static void loadPicassoWithRoundedCornersTransformation(
			ImageView imageView, String url, int defaultImageResId,
			int imageHeight, int imageWidth) {
		if (imageView == null) {
			LOGE(ImageUtils.class.getSimpleName(),
					"Cannot load image in a null image view.");
			return;
		}
		if (mResources == null) {
			mResources = getContext().getResources();
		}
		if (defaultImageResId != 0 && url == null && imageView != null) {
			imageView.setImageDrawable(mResources.getDrawable(defaultImageResId));
		} else if (defaultImageResId != 0 && url == null) {
			imageView.setImageDrawable(mResources.getDrawable(defaultImageResId));
		} else {
			Transformation rounded = new RoundedCornersTransformation(8, 0);
			if (imageWidth == 0 || imageHeight == 0) {
				if (isOfflineMode() && url.startsWith("http") && imageView != null) {
					imageView.setImageDrawable(mResources.getDrawable(defaultImageResId));
				} else if (url.startsWith("http") && !isOfflineMode()) {
					PicassoClientInstance.getInstance().getClient();
					RequestCreator requestCreator = Picasso.with(getContext())
							.load(url
									+ (imageWidth != 0 && url.endsWith("/") ? imageWidth : ""))
							.placeholder(defaultImageResId);
					requestCreator.transform(rounded);
					if (imageView != null) {
						requestCreator.into(imageView);
					}
				} else if (url.startsWith("file")) {
					PicassoClientInstance.getInstance().getClient();
					RequestCreator requestCreator = Picasso.with(getContext()).load(url)
							.placeholder(defaultImageResId);
					requestCreator.transform(rounded);
					if (imageView != null) {
						requestCreator.into(imageView);
					}
				}
			} 
			else 
			{
				// imageWidth 300 and imageHeight 200 give 300, so a URL ending in "/" is requested
				// at 300 before Picasso resizes the decoded image to 300 wide by 200 high.
				int tmpHeight = 0;
				if (imageWidth > imageHeight) {
					tmpHeight = imageWidth;
				} else {
					tmpHeight = imageHeight;
				}
				if (isOfflineMode() && url.startsWith("http") && imageView != null) {
					imageView.setImageDrawable(mResources.getDrawable(defaultImageResId));
				} else if (url.startsWith("http") && !isOfflineMode()) {
					PicassoClientInstance.getInstance().getClient();
					RequestCreator requestCreator = Picasso
							.with(getContext())
							.load(url
									+ (tmpHeight != 0 && url.endsWith("/") ? tmpHeight : ""))
							.placeholder(defaultImageResId);
					requestCreator.transform(rounded);
					// Picasso applies the resize before custom transformations, so the corners are
					// rounded on the imageWidth by imageHeight bitmap.
					requestCreator.resize(imageWidth, imageHeight);
					if (imageView != null) {
						requestCreator.into(imageView);
					}
				} else if (url.startsWith("file")) {
					PicassoClientInstance.getInstance().getClient();
					RequestCreator requestCreator = Picasso.with(getContext()).load(url)
							.placeholder(defaultImageResId);
					requestCreator.transform(rounded);
					requestCreator.resize(imageWidth, imageHeight);
					if (imageView != null) {
						requestCreator.into(imageView);
					}
				}
			}
		}
	}

	/**
	 * As the form above, but roundingRadius takes the place of the 8. In the sized branch the
	 * placeholder is set only for a non-zero default. An offline http URL there shows the default
	 * only when its id is non-zero, and otherwise leaves the view as it is.
	 */
	public static void loadPicassoWithRoundedCornersTransformation(
			ImageView imageView, String url, int defaultImageResId,
			int imageHeight, int imageWidth,int roundingRadius) {
		if (imageView == null) {
			LOGE(ImageUtils.class.getSimpleName(),
					"Cannot load image in a null image view.");
			return;
		}
		if (mResources == null) {
			mResources = getContext().getResources();
		}
		if (defaultImageResId != 0 && url == null && imageView != null) {
			imageView.setImageDrawable(mResources.getDrawable(defaultImageResId));
		} else if (defaultImageResId != 0 && url == null) {
			imageView.setImageDrawable(mResources.getDrawable(defaultImageResId));
		} else {
			Transformation rounded = new RoundedCornersTransformation(roundingRadius, 0);
			if (imageWidth == 0 || imageHeight == 0) {
				if (isOfflineMode() && url.startsWith("http") && imageView != null) {
					imageView.setImageDrawable(mResources.getDrawable(defaultImageResId));
				} else if (url.startsWith("http") && !isOfflineMode()) {
					PicassoClientInstance.getInstance().getClient();
					RequestCreator requestCreator = Picasso.with(getContext())
							.load(url
									+ (imageWidth != 0 && url.endsWith("/") ? imageWidth : ""))
							.placeholder(defaultImageResId);
					requestCreator.transform(rounded);
					if (imageView != null) {
						requestCreator.into(imageView);
					}
				} else if (url.startsWith("file")) {
					PicassoClientInstance.getInstance().getClient();
					RequestCreator requestCreator = Picasso.with(getContext()).load(url)
							.placeholder(defaultImageResId);
					requestCreator.transform(rounded);
					if (imageView != null) {
						requestCreator.into(imageView);
					}
				}
			} 
			else 
			{
				int tmpHeight = 0;
				if (imageWidth > imageHeight) {
					tmpHeight = imageWidth;
				} else {
					tmpHeight = imageHeight;
				}
				if (isOfflineMode() && url.startsWith("http") && imageView != null && defaultImageResId != 0) {
					imageView.setImageDrawable(mResources.getDrawable(defaultImageResId));
				} else if (url.startsWith("http") && !isOfflineMode()) {
					PicassoClientInstance.getInstance().getClient();
					RequestCreator requestCreator = Picasso
							.with(getContext())
							.load(url
									+ (tmpHeight != 0 && url.endsWith("/") ? tmpHeight : ""));
					requestCreator.transform(rounded);
					requestCreator.resize(imageWidth, imageHeight);
					if (defaultImageResId != 0) {
						requestCreator.placeholder(defaultImageResId);
					}
					if (imageView != null) {
						requestCreator.into(imageView);
					}
				} else if (url.startsWith("file")) {
					PicassoClientInstance.getInstance().getClient();
					RequestCreator requestCreator = Picasso.with(getContext()).load(url)
							.placeholder(defaultImageResId);
					requestCreator.transform(rounded);
					requestCreator.resize(imageWidth, imageHeight);
					if (defaultImageResId != 0) {
						requestCreator.placeholder(defaultImageResId);
					}
					if (imageView != null) {
						requestCreator.into(imageView);
					}
				}
			}
		}
	}

	/**
	 * Plain Picasso load into a required view; note the order imageHeight, imageWidth. The suffix
	 * and resize rules match the rounded-corner forms, without the transformation. A default id of
	 * 0 calls noPlaceholder, so Picasso sets no placeholder, and the view keeps what it shows
	 * until the image arrives.
	 */
	public static void loadPicasso(ImageView imageView, String url,
			int defaultImageResId, int imageHeight, int imageWidth) {
		if (imageView == null) {
			LOGE(ImageUtils.class.getSimpleName(), "Cannot load image in a null image view.");
			return;
		}
		if (mResources == null) {
			mResources = getContext().getResources();
		}
		if (defaultImageResId != 0 && url == null && imageView != null) {
			Drawable drawable  = ResourcesCompat.getDrawable(mResources, defaultImageResId, null);
			imageView.setImageDrawable(drawable);
		} else if (defaultImageResId != 0 && url == null) {
			Drawable drawable  = ResourcesCompat.getDrawable(mResources, defaultImageResId, null);
			imageView.setImageDrawable(drawable);
		} else {
			if (imageWidth == 0 || imageHeight == 0) {
				if (isOfflineMode() && url.startsWith("http") && imageView != null && defaultImageResId != 0) {
					imageView.setImageDrawable(mResources.getDrawable(defaultImageResId));
				} else if (url.startsWith("http") && !isOfflineMode()) {
					PicassoClientInstance.getInstance().getClient();
					RequestCreator requestCreator = Picasso.with(getContext())
							.load(url
									+ (imageWidth != 0 && url.endsWith("/") ? imageWidth : ""));
					if (defaultImageResId != 0) {
						requestCreator.placeholder(defaultImageResId);
					} else {
						requestCreator.noPlaceholder();
					}
					if (imageView != null) {
						requestCreator.into(imageView);
					}
				} else if (url.startsWith("file")) {
					PicassoClientInstance.getInstance().getClient();
					RequestCreator requestCreator = Picasso.with(getContext()).load(url);
					if (defaultImageResId != 0) {
						requestCreator.placeholder(defaultImageResId);
					} else {
						requestCreator.noPlaceholder();
					}
					if (imageView != null) {
						requestCreator.into(imageView);
					}
				}
			} 
			else 
			{
				int tmpHeight = 0;
				if (imageWidth > imageHeight) {
					tmpHeight = imageWidth;
				} else {
					tmpHeight = imageHeight;
				}
				// Here the default is shown only when ResourcesCompat resolves the id to a
				// drawable.
				if (isOfflineMode() && url.startsWith("http") && imageView != null && mResources != null 
						&& ResourcesCompat.getDrawable(mResources, defaultImageResId, null) != null) 
				{
					Drawable drawable  = ResourcesCompat.getDrawable(mResources, defaultImageResId, null);
					imageView.setImageDrawable(drawable);
				} 
				else if (url.startsWith("http") && !isOfflineMode()) 
				{
					PicassoClientInstance.getInstance().getClient();
					RequestCreator requestCreator = Picasso
							.with(getContext())
							.load(url
									+ (tmpHeight != 0 && url.endsWith("/") ? tmpHeight : ""));
					requestCreator.resize(imageWidth, imageHeight);
					if (defaultImageResId != 0) {
						requestCreator.placeholder(defaultImageResId);
					} else {
						requestCreator.noPlaceholder();
					}
					if (imageView != null) {
						requestCreator.into(imageView);
					}
				} else if (url.startsWith("file")) {
					PicassoClientInstance.getInstance().getClient();
					RequestCreator requestCreator = Picasso.with(getContext()).load(url);
					requestCreator.resize(imageWidth, imageHeight);
					if (defaultImageResId != 0) {
						requestCreator.placeholder(defaultImageResId);
					} else {
						requestCreator.noPlaceholder();
					}
					if (imageView != null) {
						requestCreator.into(imageView);
					}
				}
			}
		}
	}

	/**
	 * Delegates to the Target form with no target, so a null view logs and returns there.
	 */
	public static void loadPicasso(ImageView im, String url,
			int defaultImageResId, int imageHeight) {

		loadPicasso(im, url, defaultImageResId, imageHeight, null);

	}

	/**
	 * Volley load into a VolleyImageView that fades the image in once it arrives. Offline mode or
	 * a URL not starting with "http" does nothing and leaves the view as it is.
	 */
	public static void loadFacebookImages(final VolleyImageView im, String url) {
		if (im == null) {
			LOGE(ImageUtils.class.getSimpleName(),
					"Cannot load image in a null image view.");
			return;
		}
		if (mResources == null) {
			mResources = getContext().getResources();
		}
		if (isOfflineMode() || !url.startsWith("http")) {
		} else {
			im.setImageUrl(url, ImageCacheManager.getInstance()
					.getImageLoader());
			// The observer is attached after setImageUrl. onSuccess drops alpha to 0, then
			// animates it back to 1 over the animator's default duration.
			im.setResponseObserver(new VolleyImageView.ResponseObserver() {
				@Override
				public void onError() {
				}

				@Override
				public void onSuccess() {
					im.setAlpha(0f);
					im.animate().alpha(1f);
				}
			});
		}
	}

	/**
	 * The five-argument Volley load with both the default and the error id set to 0.
	 */
	public static void load(NetworkImageView im, String url,
			int imageHeight) {
		load(im, url, 0, 0, imageHeight);
	}

	public static void loadInRemoteView(final String url,
			final RemoteViews views, final int imageViewId,
			final int defaultImageResId, final boolean showNotification) {
		if (url.startsWith("http") && !isOfflineMode()) {
			final ImageCacheManager imageCacheManager = ImageCacheManager.getInstance();
			ImageLoader imageLoader = imageCacheManager.getImageLoader();
			imageLoader
					.get(url, new ImageLoader.ImageListener() {

						@Override
						public void onResponse(ImageLoader.ImageContainer response,
								boolean isImmediate) {
							if (response.getBitmap() != null) {
								// The service is started only when the bitmap came over the
								// network rather than straight from cache and the caller asked for
								// it, and this happens before the bitmap is set on views.
								if (!isImmediate && showNotification) {
									try {
										getContext().startService(
												new Intent(getContext(),
														WidgetProvider.WidgetService.class));
									} catch (IllegalStateException e) {
										// startService throws IllegalStateException when the
										// platform refuses to start the service, for example from
										// the background on newer Android versions; the error is
										// logged, and the bitmap is still set below.
										LOGE("ServiceError", "Illegal state exception");
									}
								}
								views.setImageViewBitmap(imageViewId,
										response.getBitmap());
							} else {
								views.setImageViewResource(imageViewId,
										defaultImageResId);
							}
						}

						@Override
						public void onErrorResponse(VolleyError arg0) {
						}
					});
		} else {
			Bitmap myBitmap = BitmapFactoryInstrumentation.decodeFile(Uri.parse(url).getPath());
			views.setImageViewBitmap(imageViewId, myBitmap);
		}
	}

	/**
	 * Same Volley flow with no offline or scheme check. The default resource is set up front, so a
	 * null bitmap or an error leaves it in place. startService is called here without the
	 * IllegalStateException handling of loadInRemoteView.
	 */
	public static void loadInRemoteViewPicasso(final String url,
			final RemoteViews views, final int imageViewId,
			final int defaultImageResId, final boolean showNotification) {
		views.setImageViewResource(imageViewId, defaultImageResId);

		final ImageCacheManager imageCacheManager = ImageCacheManager.getInstance();
		ImageLoader imageLoader = imageCacheManager.getImageLoader();
		imageLoader
				.get(url, new ImageLoader.ImageListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
					}

					@Override
					public void onResponse(ImageLoader.ImageContainer response,
							boolean isImmediate) {
						if (response.getBitmap() != null) {
							if (!isImmediate && showNotification) {
								getContext().startService(
										new Intent(getContext(),
												WidgetProvider.WidgetService.class));
							}
							views.setImageViewBitmap(imageViewId,
									response.getBitmap());
						}

					}
				});

	}

	/**
	 * Gives the BitmapFactory sample size for decoding into reqWidth by reqHeight, from options
	 * filled by a bounds-only decode. The result is 1 unless the image is larger than requested or
	 * the estimate of 16 bytes per pixel exceeds free memory. reqWidth and reqHeight are divisors
	 * below, so they should be positive.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		// Runtime.freeMemory is the free space in the current Java heap, not what the heap may
		// still grow to.
		final long freeMemory = Runtime.getRuntime().freeMemory();
		long estimatedBytes = height
				* width
				* inSampleSize
				* inSampleSize
				* 16;

		if (height > reqHeight || width > reqWidth
				|| estimatedBytes > freeMemory) {

			int i = 1;

			// Raise the sample size step by step until the memory estimate
			// fits into the free memory.
			do {
				// Each pass takes the smaller rounded ratio (at least 1) and multiplies it by a
				// growing i. For 2000x1000 with 500x500 requested the ratios are 4 and 2, giving
				// 2, then 4, then 6. The estimate shrinks as the sample size grows, so the loop
				// always ends.
				final int heightRatio = Math.round((float) height
						/ (float) reqHeight);
				final int widthRatio = Math.round((float) width
						/ (float) reqWidth);
				if (heightRatio < widthRatio) {
					inSampleSize = heightRatio;
				} else {
					inSampleSize = widthRatio;
				}
				inSampleSize = Math.max(1, inSampleSize) * i;
				i++;

				// The long casts keep the product of large dimensions from overflowing int: 2000
				// by 1000 at sample size 2 estimates 2000*1000/4*16 = 8,000,000 bytes.
				estimatedBytes = (long) height * width / ((long) inSampleSize * inSampleSize)
						* 16;
			} while (estimatedBytes > freeMemory);
		}
		return inSampleSize;

	}

	/**
	 * Decodes a drawable resource scaled down by calculateInSampleSize, using two decodes of the
	 * same resource.
	 */
	public static Bitmap decodeSampledBitmapFromResource(Resources res,
			int resId, int reqWidth, int reqHeight) {

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With the flag set, nothing is allocated and only outWidth and outHeight are filled;
		// calculateInSampleSize needs them, so this call must come first.
		BitmapFactoryInstrumentation.decodeResource(res, resId, options);

		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);

		// The flag must be cleared, or the second decode would again return only bounds. RGB_565
		// stores 2 bytes per pixel instead of 4 and has no alpha, so transparent parts of a
		// resource come out opaque.
		options.inJustDecodeBounds = false;
		options.inPurgeable = true;
		options.inPreferredConfig = Bitmap.Config.RGB_565;

		return BitmapFactoryInstrumentation.decodeResource(res, resId, options);
	}

	/**
	 * An instance method, unlike the rest. It does nothing unless the view is non-null and
	 * defaultImageResId is non-zero. A null URL shows the default. Otherwise the image is loaded
	 * as a dimen by dimen bitmap into a target that sets the view, with dimen appended to a URL
	 * ending in "/".
	 */
	public void loadImageWithGlide(ImageView imageView, int dimen,
			String url, int defaultImageResId) {
		if (defaultImageResId != 0 && imageView != null) {
			if (url == null) {
				imageView.setImageDrawable(ResourcesCompat.getDrawable(Utils.getResources(), defaultImageResId, null));
			} else {
				SimpleTarget<Bitmap> simpleTarget = getSimpleTarget(imageView, dimen);
				url = url + (dimen != 0 && url.endsWith("/") ? dimen : "");
				loadImageSimpleTarget(simpleTarget, url, defaultImageResId);
			}

		}
	}

	private void loadImageSimpleTarget(SimpleTarget<Bitmap> target, String url, int defaultImageResId) {

		// The thumbnail is a second request for the same URL with the same cache strategy, and
		// Glide shows it if it finishes before the full request. RESULT caches the transformed
		// result on disk rather than the source. dontAnimate shows the bitmap without a crossfade,
		// and on failure the drawable from Utils.getDrawable reaches onLoadFailed.
		Glide.with(getContext())
				.load(url).asBitmap()
				.thumbnail(
						Glide.with(getContext())
								.load(url).asBitmap().diskCacheStrategy(DiskCacheStrategy.RESULT))
				.placeholder(defaultImageResId).diskCacheStrategy(DiskCacheStrategy.RESULT)
				.dontAnimate().error(Utils.getDrawable(defaultImageResId)).into(target);
	}

	/**
	 * The target holds only the view and asks Glide for a dimen by dimen bitmap. onLoadFailed
	 * shows the error drawable, onLoadCleared the placeholder, and onResourceReady the bitmap.
	 */
	private SimpleTarget getSimpleTarget(final ImageView holder, final int dimen) {
		return new SimpleTarget<Bitmap>(dimen, dimen) {
			@Override
			public void onLoadFailed(Exception e, Drawable drawable) {
				holder.setImageDrawable(drawable);
			}

			@Override
			public void onLoadCleared(Drawable placeholder) {
				holder.setImageDrawable(placeholder);
			}

			@Override
			public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
				holder.setImageBitmap(resource);
			}
		};
	}

	/**
	 * Blurs a mutable bitmap in place on the CPU, with three box-blur passes each way (close to a
	 * Gaussian blur), and returns it.
	 */
	public static Bitmap blur(Bitmap bitmap) {
		// The two arrays cost 8 bytes per pixel on top of the bitmap; a 250 by 150 bitmap needs
		// two 37,500-entry int arrays. setPixels at the end needs a mutable bitmap.
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		int[] buffer = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		// Each pass blurs rows from pixels into buffer, then columns from buffer back into pixels,
		// so the result of every pass is in pixels, ready for the next pass and for setPixels.
		for (int pass = 0; pass < 3; pass++) {
			for (int y = 0; y < height; y++) {
				boxBlurLine(pixels, buffer, y * width, 1, width);
			}
			for (int x = 0; x < width; x++) {
				boxBlurLine(buffer, pixels, x, width, height);
			}
		}
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	/**
	 * Averages each pixel of one row or column (len pixels, step apart from start) over the
	 * BLUR_RADIUS pixels on either side, repeating the edge pixels beyond the ends.
	 */
	private static void boxBlurLine(int[] in, int[] out, int start, int step, int len) {
		// With BLUR_RADIUS 8 the window holds 17 pixels. For output 0 it spans -8..8; the negative
		// positions clamp to 0, so the first pixel counts 9 times and pixels 1..8 once each. A
		// line of one pixel averages to itself.
		int window = 2 * BLUR_RADIUS + 1;
		int[] sums = new int[4];
		for (int i = -BLUR_RADIUS; i <= BLUR_RADIUS; i++) {
			addPixel(sums, in[start + Math.min(Math.max(i, 0), len - 1) * step], 1);
		}
		for (int i = 0; i < len; i++) {
			// Integer division truncates each channel average. A channel sum is at most 17 * 255 =
			// 4335, so it stays far inside int. Shifting alpha left by 24 can set the sign bit,
			// which only packs it into the ARGB int.
			out[start + i * step] = (sums[0] / window) << 24 | (sums[1] / window) << 16
					| (sums[2] / window) << 8 | sums[3] / window;
			// The window slides by one: the pixel at i-8 leaves and the one at i+9 enters, both
			// clamped to the line, so each output costs the same work whatever the radius.
			addPixel(sums, in[start + Math.max(i - BLUR_RADIUS, 0) * step], -1);
			addPixel(sums, in[start + Math.min(i + BLUR_RADIUS + 1, len - 1) * step], 1);
		}
	}

	private static void addPixel(int[] sums, int pixel, int sign) {
		// Alpha uses an unsigned shift because a signed shift of an opaque pixel would sign-extend
		// to a negative value; the other channels are masked to 0..255. sign is 1 to add a pixel
		// and -1 to remove one.
		sums[0] += sign * (pixel >>> 24);
		sums[1] += sign * ((pixel >> 16) & 0xff);
		sums[2] += sign * ((pixel >> 8) & 0xff);
		sums[3] += sign * (pixel & 0xff);
	}

	/**
	 * CPU blur for when RenderScript is not available: returns a blurred copy, smaller by
	 * BLUR_DOWNSCALE, and leaves the argument untouched.
	 */
	public static Bitmap blurImageWithoutRS(Bitmap bitmap) {
		// A 1000 by 600 bitmap is blurred at 250 by 150, scaled with filtering. Math.max keeps
		// each side at least 1 for images narrower or shorter than 4 pixels.
		Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / BLUR_DOWNSCALE),
				Math.max(1, bitmap.getHeight() / BLUR_DOWNSCALE), true);
		// blur writes with setPixels, which needs a mutable bitmap; the ARGB_8888 copy gives one
		// with 8-bit channels for the channel arithmetic, whatever config the scaled bitmap has.
		return blur(small.copy(Bitmap.Config.ARGB_8888, true));
	}

	/**
	 * RenderScript blur, see UIUtils.createBlurredImage.
	 */
	public static Bitmap blurImageRs(Bitmap bitmap, RenderScript rs) {
		// Neither creates nor destroys rs; the caller keeps it.
		return UIUtils.createBlurredImage(bitmap, rs);
	}

	/**
	 * RenderScript blur, or the CPU blur when rs is null.
	 */
	public static Bitmap blurBitmap(RenderScript rs, Bitmap bitmap) {
		// The CPU path's result is a quarter of the input's width and height.
		return rs != null ? UIUtils.createBlurredImage(bitmap, rs) : blurImageWithoutRS(bitmap);
	}

	/**
	 * A new square bitmap holding the largest centered circle of the argument; outside it is
	 * transparent.
	 */
	public static Bitmap getCircleBitmap(Bitmap bitmap) {
		// A 300 by 200 bitmap gives size 200 and a translation of (-50, 0), so source columns
		// 50..249 fill the circle; the circle never reaches past the source, so CLAMP never shows.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix center = new Matrix();
		center.setTranslate((size - bitmap.getWidth()) / 2f, (size - bitmap.getHeight()) / 2f);
		shader.setLocalMatrix(center);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(shader);
		// The radius is half the size, and anti-aliasing softens the edge. The corners stay
		// transparent because a new ARGB_8888 bitmap starts fully transparent.
		new Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, paint);
		return output;
	}

	public static Bitmap getResizedBitmap(Bitmap bitmap, int newHeight, int newWidth) {
		// The parameters come as height then width, the reverse of createScaledBitmap; filtering
		// smooths the scaled result.
		return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
	}

	/**
	 * Downloads and decodes an image through Picasso's client. Blocks, so never on the main
	 * thread.
	 */
	public static Bitmap getImageBitmapFromUrl(String url) throws IOException {
		// Picasso's get() throws IllegalStateException on the main thread and IOException when the
		// image cannot be loaded. It goes through the client from PicassoClientInstance, so that
		// instance's settings apply.
		return PicassoClientInstance.getInstance().getClient().load(url).get();
	}

	/**
	 * Downloads and decodes an image over a plain connection. Blocks, so never on the main
	 * thread. Returns null when the body is not an image.
	 */
	public static Bitmap getImageBitmapFromUrlWithoutPicasso(String url) throws IOException {
		// The cast expects an http or https URL; for other schemes openConnection returns another
		// type, and the cast throws ClassCastException.
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
		connection.setReadTimeout(CONNECT_TIMEOUT_MS);
		try {
			// getInputStream throws IOException for error responses such as 404, so only a
			// successful body is decoded. The inner finally closes the stream before the outer one
			// disconnects, on return and on exception alike.
			InputStream in = connection.getInputStream();
			try {
				return BitmapFactoryInstrumentation.decodeStream(in);
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Cover URLs ending in "/" take a pixel size. This asks for twice the cover_medium size, so the
	 * cover stays sharp on dense screens; other URLs are returned as they are.
	 */
	public static String getPlaylistArtworkUrl2X(String url) {
		if (url == null || !url.endsWith("/")) {
			return url;
		}
		// If cover_medium resolves to 150 pixels on a device, a URL ending in "/" gets "300"
		// appended; getDimensionPixelSize converts the dimension to pixels for the screen density.
		return url + 2 * getContext().getResources().getDimensionPixelSize(R.dimen.cover_medium);
	}

	/**
	 * Base64 of the URL's UTF-8 bytes on one line (NO_WRAP), with the tail trimmed below; a null
	 * URL gives null.
	 */
	public static String encodeImageUrl(String uri) {
		if (uri == null) {
			return null;
		} else {
			byte[] data = {};

			try {
				data = uri.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			String res = Base64.encodeToString(data, Base64.NO_WRAP);

			// Drop the last two characters of the encoded value
			if (res.length() > 2) res = res.substring(0, res.length() - 2);

			return res;
		}
	}
}
