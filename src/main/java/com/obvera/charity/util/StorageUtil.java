/*
 * Turns a Uri from a picker into a file path. File Uris give their path directly. Document Uris
 * from external storage or from the media provider are resolved from their document id. Any other
 * Uri is queried for its DATA column through getDataColumn. The result is null when nothing can be
 * resolved.
 */
package com.obvera.charity.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class StorageUtil {

	/**
	 * 相册等返回的 Uri 对应的文件路径，取不到时 null
	 */
	public static String getPath(Context context, Uri uri) {
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		if (DocumentsContract.isDocumentUri(context, uri)) {
			// The document id is split at ':', and the part after the first colon is used below as
			// a path under the storage root or as a media row id.
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
				return Environment.getExternalStorageDirectory() + "/" + split[1];
			}
			if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
				// Only the images table is queried here, so documents of other media types find no
				// row and give null.
				return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?",
						new String[] { split[1] });
			}
			return null;
		}
		// Non-document content Uris are queried as they are, with no selection.
		return getDataColumn(context, uri, null, null);
	}

	/**
	 * Reads the DATA column of the first row. It gives null when the query returns no cursor or no
	 * rows, or when the column is missing, since getColumnIndexOrThrow's IllegalArgumentException
	 * is caught. The finally block closes the cursor on every path.
	 */
	private static String getDataColumn(Context context, Uri uri, String selection, String[] args) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA },
					selection, args, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
			}
		} catch (IllegalArgumentException e) {
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
