/*
 * File helpers for the app's images: sized decoding of a picture into a Bitmap, picking a fresh
 * file name under the images folder of an ImageType, and copying a file to a new path.
 */
package com.quabetro.izdorov.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quabetro.izdorov.model.enums.ImageType;
import com.quabetro.izdorov.service.FileManagerService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageUtils {

	private static final String DEFAULT_EXTENSION = ".jpg";

	/**
	 * Decodes the file scaled down by a power of two, so that both sides stay at least the
	 * requested size. Returns null when the file is not a decodable image (a PDF, for example).
	 */
	public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions and allocates no pixels; a file that is not an
		// image leaves them non-positive, so null is returned before any full decode.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}

		int inSampleSize = 1;
		// The sample size doubles while one more halving still keeps both sides at or above the
		// request; e.g. 4000x3000 asked for 1000x1000: 2000x1500 passes, so 2, then 1000x750 fails
		// the height, so it stays 2.
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}

		options.inJustDecodeBounds = false;
		options.inSampleSize = inSampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * A new .jpg file in the folder of the given image type, e.g. for the camera to write to.
	 */
	public static File getNewFile(ImageType type) {
		return getNewFile(type, DEFAULT_EXTENSION);
	}

	/**
	 * A new file with a unique name in the folder of the given image type (images path / type name),
	 * which is created if missing. The file itself is not created.
	 *
	 * @param extension the extension with its dot, e.g. ".png"
	 */
	public static File getNewFile(ImageType type, String extension) {
		File dir = new File(FileManagerService.getInstance().getAbsolutePathToImages() + File.separator + type.getName());
		dir.mkdirs();
		// A name is the type's letter, an underscore and the time in milliseconds; on a clash the
		// time steps up by one until no such file exists. The file is not created, so two calls in
		// one millisecond give the same name unless the first file was written in between.
		long time = System.currentTimeMillis();
		File file = new File(dir, type.getLetter() + "_" + time + extension);
		while (file.exists()) {
			file = new File(dir, type.getLetter() + "_" + (++time) + extension);
		}
		return file;
	}

	/**
	 * Copies the file byte for byte (PDFs come this way too) and returns the copy's path, or null
	 * when the copy failed.
	 */
	public static String transferBitmap(String srcPath, String destPath) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(srcPath);
			out = new FileOutputStream(destPath);
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return destPath;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
