package com.quabetro.izdorov.sync;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.quabetro.izdorov.controller.ImageManager;
import com.quabetro.izdorov.utils.ImageUtils;

import java.lang.ref.WeakReference;

public class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap> {
	/**
	 * Held weakly so a finished task does not keep a destroyed view or its activity alive.
	 */
	private final WeakReference<ImageView> imageViewReference;
	private String imagePath = "";
	private int targetW;
	private int targetH;
	/** Сохранять в кеше память или нет */
	private boolean saveInCache;

	public BitmapWorkerTask(ImageView imageView, String imgPath, int width, int height, boolean saveInCache) {
		// Use a WeakReference to ensure the ImageView can be garbage collected
		imageViewReference = new WeakReference<ImageView>(imageView);
		imagePath = imgPath;
		targetW = width;
		targetH = height;
		this.saveInCache = saveInCache;
	}

	// Decode image in background.
	@Override
	protected Bitmap doInBackground(Integer... params) {
		// Decoding runs off the UI thread; a null bitmap is neither cached nor shown.
		Bitmap bitmap = ImageUtils.decodeSampledBitmapFromFile(imagePath, targetW, targetH);
		if (saveInCache && bitmap != null) {
			// Cached under the file path, so two tasks for the same path at different sizes share
			// one cache entry.
			ImageManager.getInstance().addBitmapToMemoryCache(imagePath, bitmap);
		}
		return bitmap;
	}

	// Once complete, see if ImageView is still around and set bitmap.
	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// The view may have been collected while decoding; then the bitmap is simply dropped.
		if (imageViewReference != null && bitmap != null) {
			final ImageView imageView = imageViewReference.get();
			if (imageView != null) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}
}
