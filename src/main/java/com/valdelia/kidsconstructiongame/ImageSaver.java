/*
 * Saves a bitmap as a JPEG in the shared Pictures collection through the MediaStore and returns
 * the new content URI as a string, or null when storage is not mounted, the bitmap is null or a
 * step fails. Before Android 10 the row carries an absolute file path named from the current time;
 * from Android 10 only a relative folder is given. After the image is written, a micro thumbnail
 * is made from the system's mini thumbnail, and a failure there does not undo the save.
 */
package com.valdelia.kidsconstructiongame;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore.Images;
import android.text.format.Time;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class ImageSaver {

	private static boolean ensurePicturesDir(String mediaSubDirName) {
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), mediaSubDirName);
		if (!dir.exists()) {
			// mkdirs returns false when the folder cannot be created; an existing folder counts as
			// success.
			return dir.mkdirs();
		}
		return true;
	}

	public static final String saveImage(ContentResolver cr, Bitmap b, String title, String description) {
		if (!isStorageMounted()) {
			return null;
		}
		ensurePicturesDir("SampleStudio");
		Time now = new Time(Time.getCurrentTimezone());
		now.setToNow();
		// The name is year, month and day, an underscore, then hours, minutes and seconds, inside
		// the app's subfolder; only the pre-Android 10 path below uses it.
		String fileName = now.format("/SampleStudio/%Y%m%d_%H%M%S.jpeg");

		ContentValues values = new ContentValues();

		values.put(Images.Media.TITLE, title);
		values.put(Images.Media.DISPLAY_NAME, title);
		values.put(Images.Media.DESCRIPTION, description);
		values.put(Images.Media.MIME_TYPE, "image/jpeg");
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
			values.put(Images.Media.DATA, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + fileName);
		} else {
			values.put(Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/SampleStudio");
		}
		values.put(Images.Media.DATE_ADDED, System.currentTimeMillis());
		values.put(Images.Media.DATE_TAKEN, System.currentTimeMillis());

		Uri url = null;
		String stringUrl = null;    /* value to be returned */

		try {
			// The row is inserted first and the JPEG written through its URI at quality 50; a null
			// bitmap deletes the row again so no empty entry stays.
			url = cr.insert(Images.Media.EXTERNAL_CONTENT_URI, values);
			if (b != null) {
				OutputStream thumbOut = cr.openOutputStream(url);
				try {
					b.compress(Bitmap.CompressFormat.JPEG, 50, thumbOut);
				} finally {
					thumbOut.close();
				}
				long id = ContentUris.parseId(url);

				try {
					Bitmap miniThumb = Images.Thumbnails.getThumbnail(cr, id,
							Images.Thumbnails.MINI_KIND, null);
					createThumbnail(cr, miniThumb, id, 50F, 50F, Images.Thumbnails.MICRO_KIND);
				} catch (Exception e) {
					// the image is saved; only its thumbnail is missing
				}
			} else {
				cr.delete(url, null, null);
				url = null;
			}
		} catch (Exception e) {
			// Any failure after the insert deletes the row, which makes the method return null.
			if (url != null) {
				cr.delete(url, null, null);
				url = null;
			}
		}

		if (url != null) {
			stringUrl = url.toString();
		}

		return stringUrl;
	}

	private static boolean isStorageMounted() {
		String storageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(storageState)) {
			return true;
		}
		return false;
	}

	private static final Bitmap createThumbnail(ContentResolver cr, Bitmap source, long origId,
			float width, float height, int kind) {
		Matrix matrix = new Matrix();
		// Scales each axis separately to the requested size: a 512 by 384 source gets factors
		// 50/512 and 50/384 and becomes 50 by 50, so the aspect ratio is not kept.
		matrix.setScale(width / source.getWidth(), height / source.getHeight());

		Bitmap miniThumb = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);

		/* Insert bitmap onto SD card and into thumb db */
		ContentValues thumbValues = new ContentValues(4);
		thumbValues.put(Images.Thumbnails.KIND, kind);
		thumbValues.put(Images.Thumbnails.IMAGE_ID, (int) origId);
		thumbValues.put(Images.Thumbnails.HEIGHT, miniThumb.getHeight());
		thumbValues.put(Images.Thumbnails.WIDTH, miniThumb.getWidth());
		// The row records kind, image id and scaled size before the JPEG is written at full
		// quality; an IOException returns null, while other exceptions reach the caller's catch.
		Uri miniTable = cr.insert(Images.Thumbnails.EXTERNAL_CONTENT_URI, thumbValues);
		try {
			OutputStream thumbOut = cr.openOutputStream(miniTable);
			miniThumb.compress(Bitmap.CompressFormat.JPEG, 100, thumbOut);
			thumbOut.close();
			return miniThumb;
		} catch (IOException ex) {
			return null;
		}
	}
}
