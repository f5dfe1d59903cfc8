/*
 * Tests the image helpers with real bitmaps under native graphics. png() writes PNG files to the
 * cache directory, and MediaProvider, registered under the media authority, serves content URIs.
 * The tests cover rotation, byte round trips, reading and resizing file URIs, hex output, saving
 * downloads and thumbnails, and they check that media cursors are closed after use.
 */
package jp.co.brisarex.android.libs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUtilsTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	/** A media provider that answers each query with one file path, or no row for null. */
	public static class MediaProvider extends android.content.ContentProvider {
		/**
		 * Static so a test can set the path to answer and inspect the last cursor handed out; both
		 * persist between queries.
		 */
		static String path;
		static MatrixCursor last;
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
		@Override
		public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			if (path != null) {
				c.addRow(new Object[] { path });
			}
			// Kept so a test can assert that the code under test closed the cursor.
			return last = c;
		}
		@Override
		public Uri insert(Uri uri, android.content.ContentValues values) {
			// Echoes the URI back, so an insert returns a non-null result.
			return uri;
		}
	}

	private File png(int w, int h) throws Exception {
		File f = File.createTempFile("img", ".png", ctx.getCacheDir());
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	@Test
	public void bitmapsRotateLandscapeOnlyAndSurviveTheByteRoundTrip() {
		Bitmap landscape = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
		// A landscape bitmap comes back with width and height swapped, while a portrait one is
		// returned as the same object.
		Bitmap rotated = BitmapUtility.rotateBitmap(landscape);
		assertEquals(60, rotated.getWidth());
		assertEquals(80, rotated.getHeight());
		Bitmap portrait = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
		assertSame(portrait, BitmapUtility.rotateBitmap(portrait));

		Bitmap back = BitmapUtility.byteArrayToBitmap(BitmapUtility.bitmapToByteArray(landscape));
		assertEquals(80, back.getWidth());
		assertEquals(60, back.getHeight());
	}

	@Test
	public void fileUrisAreReadResizedAndMeasured() throws Exception {
		File f = png(2000, 1000);
		Uri uri = Uri.fromFile(f);
		byte[] data = ImageUtils.uri2data(ctx, uri);
		// uri2data returns the file's bytes whole, so its length equals the file size.
		assertEquals(f.length(), data.length);
		// getBmpSizeMax reports the larger side, 2000 here.
		assertEquals(2000, ImageUtils.getBmpSizeMax(data));
		Map<String, Integer> size = ImageUtils.getWidthHeight(data);
		assertEquals(Integer.valueOf(2000), size.get("width"));
		assertEquals(Integer.valueOf(1000), size.get("height"));
		// Bytes that don't decode give an empty map instead of null.
		assertEquals(0, ImageUtils.getWidthHeight(new byte[0]).size());

		// 2000 / 640 + 2 = 5.
		assertEquals(400, ImageUtils.uri2ResizeBitmap(ctx, uri).getWidth());
		assertTrue(BitmapUtility.getBitmapForUri(uri, ctx).getWidth() <= 2000);
		// An http URI gives null from getBitmapForUri, and a missing file gives null from
		// uri2data.
		assertNull(BitmapUtility.getBitmapForUri(Uri.parse("http://x/y.png"), ctx));
		assertNull(ImageUtils.uri2data(ctx, Uri.fromFile(new File(f.getPath() + ".missing"))));
	}

	@Test
	public void hexDataIsTheJpegBytesInHex() {
		// A null bitmap gives an empty string, not null.
		assertEquals("", ImageUtils.bitmap2HexData(null));
		String hex = ImageUtils.bitmap2HexData(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		// JPEG data starts with the bytes FF D8, so the hex text starts with ffd8; asHex writes
		// two lowercase digits per byte, -1 as ff and 16 as 10.
		assertTrue(hex.startsWith("ffd8"));
		assertEquals("00ff10", CryptUtils.asHex(new byte[] { 0, -1, 16 }));
	}

	@Test
	public void saveDownloadFileWritesAKnownNameAndRefusesBadInput() throws Exception {
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		byte[] gif = "GIF89a".getBytes();
		// The saved file takes its name from the last path segment of the source URL.
		String path = ImageUtils.saveDownloadFile(ctx, "http://host/pic.gif", gif, "app");
		assertTrue(path.endsWith("/pic.gif"));
		assertArrayEquals(gif, java.nio.file.Files.readAllBytes(new File(path).toPath()));

		// Null data, and a source whose encoded name climbs out of the directory, each throw with
		// a fixed message that expectMessage compares.
		expectMessage("画像が壊れています", null, "http://host/pic.gif");
		expectMessage("画像の保存に失敗しました", gif, "http://host/..%2F..%2Fescape.gif");
	}

	private void expectMessage(String message, byte[] data, String source) {
		try {
			ImageUtils.saveDownloadFile(ctx, source, data, "app");
			// Reaching this line means the call returned, which fails the test.
			fail("saved " + source);
		} catch (Exception e) {
			assertEquals(message, e.getMessage());
		}
	}

	@Test
	public void thumbnailIsScaledAndTurnedUprightAndMediaCursorsAreClosed() throws Exception {
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		MediaProvider.path = png(1600, 800).getPath();
		Bitmap thumb = ImageUtils.getThumbnail(ctx, "content://media/external/images/media/1");
		// 1600 / 150 + 1 = 11: 145 x 72, then turned upright.
		assertEquals(72, thumb.getWidth());
		assertEquals(145, thumb.getHeight());
		assertTrue(MediaProvider.last.isClosed());

		// With no path the provider returns an empty cursor; both lookups then give null and still
		// close it.
		MediaProvider.path = null;
		assertNull(ImageUtils.getThumbnail(ctx, "content://media/external/images/media/2"));
		assertNull(BitmapUtility.getBitmapForUri(Uri.parse("content://media/external/images/media/2"), ctx));
		assertTrue(MediaProvider.last.isClosed());
	}
}
