package com.ab.image;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ab.cache.image.AbImageBaseCache;
import com.ab.task.AbTask;
import com.ab.util.AbImageUtil;

// Stand-in for AndBase's AbImageLoader (com.ab.image): downloads images over HttpURLConnection on a background
// pool, decodes and scales them to the asked size (when > 0), keeps them in AbImageBaseCache, and hands them over
// on the main looper.
public class AbImageLoader {

	public interface OnImageListener {
		void onSuccess(ImageView imageView, Bitmap bitmap);

		void onLoading(ImageView imageView);

		void onError(ImageView imageView);

		void onEmpty(ImageView imageView);
	}

	public interface OnImageListener2 {
		void onSuccess(Bitmap bitmap);

		void onLoading();

		void onError();

		void onEmpty();
	}

	private static AbImageLoader instance;
	private Handler handler = new Handler(Looper.getMainLooper());
	/** The last URL asked for each view, so a late answer for a reused list row is dropped. */
	private Map<ImageView, String> viewUrls = new WeakHashMap<ImageView, String>();
	private int errorRes;
	private int emptyRes;

	public AbImageLoader(Context context) {
	}

	public static synchronized AbImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new AbImageLoader(context);
		}
		return instance;
	}

	/** The images shown on a failed download and for an empty URL. */
	public void setErrorBitmap(int errorRes, int emptyRes) {
		this.errorRes = errorRes;
		this.emptyRes = emptyRes;
	}

	public void display(ImageView imageView, String url) {
		display(imageView, null, url, -1, -1, false);
	}

	public void display(ImageView imageView, String url, boolean round) {
		display(imageView, null, url, -1, -1, round);
	}

	public void display(ImageView imageView, String url, int width, int height) {
		display(imageView, null, url, width, height, false);
	}

	public void display(ImageView imageView, String url, int width, int height, boolean round) {
		display(imageView, null, url, width, height, round);
	}

	public void display(ImageView imageView, ProgressBar progressBar, String url, int width, int height) {
		display(imageView, progressBar, url, width, height, false);
	}

	private void display(ImageView imageView, final ProgressBar progressBar, final String url, int width, int height,
			final boolean round) {
		viewUrls.put(imageView, url);
		download(imageView, url, width, height, new OnImageListener() {
			public void onSuccess(ImageView view, Bitmap bitmap) {
				if (url.equals(viewUrls.get(view))) {
					showProgress(false);
					view.setImageBitmap(round ? AbImageUtil.toRoundBitmap(bitmap) : bitmap);
				}
			}

			public void onLoading(ImageView view) {
				showProgress(true);
			}

			public void onError(ImageView view) {
				if (url.equals(viewUrls.get(view))) {
					showProgress(false);
					if (errorRes != 0) {
						view.setImageResource(errorRes);
					}
				}
			}

			public void onEmpty(ImageView view) {
				showProgress(false);
				if (emptyRes != 0) {
					view.setImageResource(emptyRes);
				}
			}

			private void showProgress(boolean show) {
				if (progressBar != null) {
					progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
				}
			}
		});
	}

	/** Shows a local image file scaled to the size; false (and the default image) when it can't be read. */
	public boolean displayLocal(ImageView imageView, String path, int defaultRes, int width, int height) {
		Bitmap bitmap = new File(path).exists() ? BitmapFactory.decodeFile(path) : null;
		if (bitmap == null) {
			imageView.setImageResource(defaultRes);
			return false;
		}
		imageView.setImageBitmap(scale(bitmap, width, height));
		return true;
	}

	public void download(String url, int width, int height, final OnImageListener2 listener) {
		download(null, url, width, height, new OnImageListener() {
			public void onSuccess(ImageView view, Bitmap bitmap) {
				listener.onSuccess(bitmap);
			}

			public void onLoading(ImageView view) {
				listener.onLoading();
			}

			public void onError(ImageView view) {
				listener.onError();
			}

			public void onEmpty(ImageView view) {
				listener.onEmpty();
			}
		});
	}

	/** The listener gets the bitmap; it sets it on the view itself. */
	public void download(final ImageView imageView, final String url, final int width, final int height,
			final OnImageListener listener) {
		if (url == null || url.trim().length() == 0) {
			listener.onEmpty(imageView);
			return;
		}
		final String key = url + "#" + width + "x" + height;
		Bitmap cached = AbImageBaseCache.getInstance().getBitmap(key);
		if (cached != null) {
			listener.onSuccess(imageView, cached);
			return;
		}
		listener.onLoading(imageView);
		AbTask.POOL.execute(new Runnable() {
			public void run() {
				Bitmap bitmap = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					if (conn.getResponseCode() == 200) {
						InputStream in = conn.getInputStream();
						ByteArrayOutputStream bytes = new ByteArrayOutputStream();
						byte[] buf = new byte[8192];
						int n;
						while ((n = in.read(buf)) > 0) {
							bytes.write(buf, 0, n);
						}
						in.close();
						bitmap = BitmapFactory.decodeByteArray(bytes.toByteArray(), 0, bytes.size());
					}
				} catch (IOException e) {
					Log.d("lcc", "image " + url + ": " + e);
				}
				final Bitmap result = bitmap == null ? null : scale(bitmap, width, height);
				handler.post(new Runnable() {
					public void run() {
						if (result == null) {
							listener.onError(imageView);
						} else {
							AbImageBaseCache.getInstance().addBitmap(key, result);
							listener.onSuccess(imageView, result);
						}
					}
				});
			}
		});
	}

	private static Bitmap scale(Bitmap bitmap, int width, int height) {
		if (width <= 0 || height <= 0) {
			return bitmap;
		}
		float s = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		if (s >= 1) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * s)),
				Math.max(1, Math.round(bitmap.getHeight() * s)), true);
	}
}
