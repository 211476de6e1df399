/*
 * Image and file-type helpers: drawable-to-bitmap conversion, cached letter icons for names, and
 * lookups from a numeric file type to a localized label or an icon resource. Letter icons live in
 * one static LRU cache shared by all callers and keyed by the trimmed name.
 */
package app.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

import com.gartanex.qtconnect.R;
import com.gartanex.qtconnect.model.Message;

import e.a.a.palette.ColorPalette;

public class FileIconUtils {

	/**
	 * Convert {@link Drawable} to {@link Bitmap} for compatibility with other APIs
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// create empty bitmap
		int width = drawable.getIntrinsicWidth();
		// Non-positive intrinsic sizes fall back to 96 px, so a drawable reporting -1 by 48 yields
		// a 96 by 48 bitmap.
		width = width > 0 ? width : 96;
		int height = drawable.getIntrinsicHeight();
		height = height > 0 ? height : 96;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// Fill it with drawable
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * sizeOf is not overridden, so the limit counts entries: up to 4,194,304 names before the
	 * least recently used one is evicted.
	 */
	public static final LruCache<String, e.c.a.a> THUMBNAIL_CACHE =
		new LruCache<>(1024 * 1024 * 4);

	public static e.c.a.a getLetterIcon(String name) {
		// Trimming first makes " ab" and "ab" share one cache entry; a null name throws
		// NullPointerException here.
		name = name.trim();
		e.c.a.a drawable = THUMBNAIL_CACHE.get(name);
		if (drawable != null) {
			return drawable;
		}

		// 56 x 56 tile with the upper-case name
		e.c.a.a.b builder = (e.c.a.a.b) e.c.a.a.a();
		builder.e = 56;
		builder.d = 56;
		drawable = builder.a(name.toUpperCase(), ColorPalette.defaultPalette.colorFor(name));
		THUMBNAIL_CACHE.put(name, drawable);
		return drawable;
	}

	/**
	 * Returns the localized name of the message's file type.
	 *
	 * @param message
	 * @return file type
	 */
	public static String getFileTypeName(Context context, Message message) {
		// Indexed directly by getFileType, so only 0 to 12 are valid; e.g. 3 gives the PDF label,
		// and any other value throws ArrayIndexOutOfBoundsException.
		return new String[]{context.getString(R.string.image),
			context.getString(R.string.video),
			context.getString(R.string.audio),
			context.getString(R.string.pdf_document),
			context.getString(R.string.file),
			context.getString(R.string.unknown_document),
			context.getString(R.string.doc_document),
			context.getString(R.string.ppt_document),
			context.getString(R.string.xls_document),
			context.getString(R.string.zip_document),
			context.getString(R.string.audio),
			"Unknown",
			context.getString(R.string.vcard),
		}[message.getFileType()];
	}
	public static int getFileIconRes(int fileType) {
		// Only types 2, 3 and 6 to 10 have their own icon; every other value, including 0, 1, 4
		// and 5, gets the unknown-file icon.
		switch (fileType) {
			case 2:
				return R.drawable.ic_play_circle_outline;
			case 3:
				return R.drawable.ic_pdf;
			case 6:
				return R.drawable.icon_file_doc;
			case 7:
				return R.drawable.icon_file_ppt;
			case 8:
				return R.drawable.icon_file_xls;
			case 9:
				return R.drawable.icon_file_zip;
			case 10:
				return R.drawable.icon_file_music;
			default:
				return R.drawable.icon_file_unknown;
		}
	}
}
