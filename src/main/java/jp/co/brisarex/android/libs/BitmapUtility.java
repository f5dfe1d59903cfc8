/*
 * Static bitmap helpers: turning landscape images upright, loading a downscaled image from a file
 * or media content URI sized against the display width, and converting between Bitmap and PNG
 * bytes. The private constructor stops instantiation.
 */
package jp.co.brisarex.android.libs;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * ビットマップに関するUtilクラス
 * 
 * 
 */
public class BitmapUtility {

	// インスタンス作成禁止
	private BitmapUtility() {
	}

	/**
	 * ビットマップを90度回転します。
	 * 
	 * @param bmp 回転するビットマップ
	 * @return Bitmap 回転後のビットマップ
	 */
	public static Bitmap rotateBitmap(Bitmap bmp) {

		// Portrait input comes back as the same object; only width >= height, squares included,
		// gets a new rotated copy, e.g. 400x300 becomes 300x400.
		Bitmap rotateBmp = bmp;

		// 横幅の方が大きい場合
		// 90度回す並び設定にする
		if (bmp.getWidth() >= bmp.getHeight()) {

			int w = bmp.getWidth();
			int h = bmp.getHeight();

			// 回転後の値を設定
			Matrix matrix = new Matrix();
			matrix.postRotate(90);

			rotateBmp = Bitmap.createBitmap(bmp, 0, 0, w, h, matrix, true);
		}

		return rotateBmp;
	}

	/**
	 * URIからビットマップを取得します。
	 * 
	 * @param uri 画像のUri
	 * @param context アクティビティー
	 * @return Bitmap 取得したビットマップ
	 */
	public static Bitmap getBitmapForUri(Uri uri, Context context) {

		Bitmap bitmap = null;
		FileInputStream fileinPre = null;
		FileInputStream fileinAfter = null;

		// ディスプレイの横幅を取得
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Width of the default display at call time, the limit the decoded image is scaled toward.
		int wMax = display.getWidth();

		if (uri != null) {
			String path = null;

			// Substring checks rather than prefix checks, with "file:" tested first; a URI with
			// neither returns null.
			if (uri.toString().indexOf("file:") > -1) {

				path = uri.getPath();
			} else if (uri.toString().indexOf("content:") > -1) {

				ContentResolver resolver = context.getContentResolver();
				String[] column = { MediaStore.Images.Media.DATA };
				Cursor cursor = resolver.query(uri, column, null, null, null);
				if (cursor.moveToFirst()) {
					path = cursor.getString(0);
				}
				cursor.close();
				// No media row or no file path: there is nothing to read.
				if (path == null) {
					return null;
				}
			} else {

				return null;
			}

			// OptionでサイズをResize
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// 画像自体の読み込みはしない
			opt.inJustDecodeBounds = true;
			// 色数下げる
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			try {
				// 画像はじめに読み込み
				fileinPre = new FileInputStream(path);
				// Bounds-only pass: outWidth and outHeight are filled, no pixels are decoded.
				BitmapFactory.decodeStream(fileinPre, null, opt);

				int w = opt.outWidth;
				int h = opt.outHeight;

				int index = 0;
				// 決めたサイズより大きい場合は、
				if (wMax < Math.max(w, h)) {
					// Factor from the longer side; e.g. display 720 and a 3000x2000 image give
					// 3000/720 + 1 = 5. An image no longer than the display keeps 0 and decodes at
					// full size.
					index = (Math.max(w, h) / wMax) + 1;
				}

				fileinPre.close();

				opt.inJustDecodeBounds = false;
				opt.inPurgeable = true;
				opt.inSampleSize = index;
				// The first stream was consumed by the bounds pass, so the file is opened again
				// for the real decode.
				fileinAfter = new FileInputStream(path);

				// Bitmap作成
				bitmap = BitmapFactory.decodeStream(fileinAfter, null, opt);

				fileinPre.close();
				fileinAfter.close();

			} catch (FileNotFoundException e) {
				// Open or read failures are logged and null is returned.
				Log.d(context.getClass().getName(), e.getMessage());

			} catch (IOException e) {
				Log.d(context.getClass().getName(), e.getMessage());

			}
		}
		return bitmap;
	}

	/**
	 * ビットマップをバイト配列に変換します。
	 * 
	 * @param bmp ビットマップ
	 * @return バイナリデータ（例外発生時はnull）
	 */
	public static byte[] bitmapToByteArray(Bitmap bmp) {

		byte[] result = null;

		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value 100 does not change the bytes.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
			result = baos.toByteArray();

			baos.close();

		} catch (IOException e) {
			// ignore
		}

		return result;
	}

	/**
	 * バイト配列をビットマップに変換します。
	 * 
	 * @param byteArray バイナリデータ
	 * @return ビットマップ
	 */
	public static Bitmap byteArrayToBitmap(byte[] byteArray) {
		// A null array throws NullPointerException; undecodable bytes give null.
		return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
	}
}
