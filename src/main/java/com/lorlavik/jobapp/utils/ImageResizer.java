/*
 * Shrinks a picked image to fit 502 x 716 pixels, applies its EXIF rotation and writes it as a
 * quality-60 JPEG in a "Jobs App" folder on external storage. compressImage drives the steps:
 * getRealPath turns the content URI into a file path, a bounds-only decode gives the source size,
 * calculateInSampleSize picks the subsampling for the second decode, a canvas scales that bitmap
 * to the target size, and getOutputPath names the output file. The returned path is "" when the
 * input is rejected or the folder cannot be created.
 */
package com.lorlavik.jobapp.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Objects;

public class ImageResizer {
	private Context context;

	public ImageResizer(Context context) {
		this.context = context;
	}

	/**
	 * With a provider cursor, the path comes from the first row's "_data" column; with no cursor,
	 * the URI's own path is used.
	 */
	private String getRealPath(String contentURI) {
		Uri contentUri = Uri.parse(contentURI);
		Cursor cursor = context.getContentResolver().query(contentUri, null, null, null, null);
		if (cursor == null) {
			return contentUri.getPath();
		} else {
			cursor.moveToFirst();
			int index = cursor.getColumnIndex("_data");
			String path = cursor.getString(index);
			cursor.close();
			return path;
		}
	}

	/**
	 * Starts from the smaller rounded side ratio, then raises the factor until the subsampled
	 * pixel count is at most twice the requested count. Example: a 3000 x 4000 source and a 502 x
	 * 669 request give ratios of 6 and 6, and 12,000,000 / 36 = 333,333 is already under 671,676,
	 * so 6 is returned.
	 */
	public int calculateInSampleSize(Options options, int reqWidth, int reqHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			int heightRatio = Math.round(((float) height) / ((float) reqHeight));
			int widthRatio = Math.round(((float) width) / ((float) reqWidth));
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		float totalPixels = (float) (width * height);

		for (float totalReqPixelsCap = (float) ((reqWidth * reqHeight) * 2); totalPixels / ((float) (inSampleSize * inSampleSize)) > totalReqPixelsCap; inSampleSize++) {
		}
		return inSampleSize;
	}

	public String compressImage(String path) {

		if (StringUtils.isEmpty(path) || path.contains("com.google.android.apps")) {
			Toast.makeText(context, "Please select image from SD card/Internal memory",
					Toast.LENGTH_SHORT).show();
			return "";
		}

		String filePath = getRealPath(path);
		Bitmap scaledBitmap = null;
		Options options = new Options();
		options.inJustDecodeBounds = true;
		Bitmap bmp = BitmapFactory.decodeFile(filePath, options);
		float actualHeight = options.outHeight;
		float actualWidth = options.outWidth;
		float imgRatio = actualWidth / actualHeight;
		float maxHeight = 716.0f;
		float maxWidth = 502.0f;
		float maxRatio = 0.70111734f;
		// Narrow images (ratio below maxRatio) are fitted to maxHeight, wider ones to maxWidth.
		// Example: 3000 x 4000 has ratio 0.75, so width becomes 502 and height (int)(4000 * 502 /
		// 3000) = 669; 1000 x 2000 becomes 358 x 716.
		if (actualHeight > maxHeight || actualWidth > maxWidth) {
			if (imgRatio < maxRatio) {
				imgRatio = maxHeight / actualHeight;
				actualWidth = (float) ((int) (actualWidth * imgRatio));
				actualHeight = (float) ((int) maxHeight);
			} else {
				if (imgRatio > maxRatio) {
					imgRatio = maxWidth / actualWidth;
					actualHeight = (float) ((int) (actualHeight * imgRatio));
				} else {
					actualHeight = (float) ((int) maxHeight);
				}
				actualWidth = (float) ((int) maxWidth);
			}
		}
		options.inSampleSize = calculateInSampleSize(options, (int) actualWidth, (int) actualHeight);
		options.inJustDecodeBounds = false;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inTempStorage = new byte[16384];
		try {
			bmp = BitmapFactory.decodeFile(filePath, options);
		} catch (OutOfMemoryError exception) {
			exception.printStackTrace();
		}
		try {
			scaledBitmap = Bitmap.createBitmap((int) actualWidth, (int) actualHeight, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError exception) {
			exception.printStackTrace();
		}
		// After the second decode, outWidth and outHeight hold the subsampled size, so these
		// ratios stretch the decoded bitmap, drawn centred, to the exact target size.
		float ratioX = actualWidth / ((float) options.outWidth);
		float ratioY = actualHeight / ((float) options.outHeight);
		float middleX = actualWidth / 2.0f;
		float middleY = actualHeight / 2.0f;
		Matrix scaleMatrix = new Matrix();
		scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);
		Canvas canvas = new Canvas(Objects.requireNonNull(scaledBitmap));
		canvas.setMatrix(scaleMatrix);
		// FILTER_BITMAP_FLAG gives filtered scaling.
		canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2.0f, middleY - bmp.getHeight() / 2.0f, new Paint(Paint.FILTER_BITMAP_FLAG));
		try {
			int orientation = new ExifInterface(filePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
			Log.d("EXIF", "Exif: " + orientation);
			Matrix matrix = new Matrix();
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				matrix.postRotate(90.0f);
				Log.d("EXIF", "Exif: " + orientation);
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				matrix.postRotate(180.0f);
				Log.d("EXIF", "Exif: " + orientation);
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				matrix.postRotate(270.0f);
				Log.d("EXIF", "Exif: " + orientation);
			}
			// Rotation is applied to the already scaled bitmap, so a 90 or 270 degree EXIF value
			// swaps the output's width and height.
			scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
		String filename = getOutputPath();
		// An empty name means the folder was unavailable; nothing is written and "" is returned.
		if (!filename.isEmpty()) {
			try (FileOutputStream out = new FileOutputStream(filename)) {
				scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return filename;
	}

	/**
	 * Names the file after the current time in milliseconds, creating the folder first if it is
	 * missing.
	 */
	public String getOutputPath() {
		File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getPath(), "Jobs App");
		if (mediaStorageDir.exists()) {
			return mediaStorageDir.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";
		} else if (mediaStorageDir.mkdirs()) {
			return mediaStorageDir.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";
		} else {
			return "";
		}
	}
}
