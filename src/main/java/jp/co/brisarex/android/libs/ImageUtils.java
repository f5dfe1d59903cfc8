/*
 * Image helpers around URIs and byte arrays: uri2data reads a content URI fully into memory, and
 * uri2ResizeBitmap, getBmpSizeMax and getWidthHeight read only the header from those bytes before
 * any full decode, so large photos are subsampled. saveDownloadFile writes image bytes into an
 * app-named external directory or the cache directory and registers the file with the MediaStore.
 * getThumbnail builds a small preview from a media URI, turning wide images upright. All members
 * are static.
 */
package jp.co.brisarex.android.libs;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 画像に特化したUtil クラス
 * OutOfMemoryが発生しないようにバイナリからBITMAPを作成します。
 *
 */
public class ImageUtils {
	
	// ポストの画像のサイズ
	private static final int POST_MAX_SIZE = 640;
	
	// バッファサイズ定義
	private static final int BUF_SIZE = 1024;
	
	/**
	 * URIからBitmapを作成します。
	 * OutOfMemoryが発生しないようにするためにリサイズしたものを渡します。
	 * 
	 * @param context コンテキスト（必須項目 nullは不可）
	 * @param uriPict JPEGのURI（必須項目 nullは不可）
	 * @return 作成した画像
	 */
	public static Bitmap uri2ResizeBitmap(Context context, Uri uriPict) {
		
		Bitmap bmpImageFile = null;

		// Null when the URI cannot be read, in which case no bitmap is built and null is returned.
		byte[] source = uri2data(context, uriPict);
		
		if (source != null && source.length > 0) {

			BitmapFactory.Options opt = new BitmapFactory.Options();
			
			int maxSizeFile = getBmpSizeMax(source);
			// ファイルの原文のサイズが大きい場合
			if (POST_MAX_SIZE < maxSizeFile) {
				// The longer side divided by 640 plus 2; e.g. 2000 gives 2000/640 + 2 = 5, while a
				// longer side of 640 or less decodes at full size.
				opt.inSampleSize = maxSizeFile / POST_MAX_SIZE + 2;
			}
			
			opt.inJustDecodeBounds = false;
			
			bmpImageFile = BitmapFactory.decodeByteArray(source, 0, source.length, opt);
		}
		return bmpImageFile;
	}
	
	/**
	 * BitmapのAPIをバイナリから読み込んで 一番大きい辺の長さを取り出します。
	 * 
	 * @param source 画像データ
	 * @return 選択した画像の縦横のうち一番大きい辺の長さ
	 */
	public static int getBmpSizeMax(byte[] source) {
		
		int sizeMax = 0;
		// An empty array returns 0 without decoding; a null array throws NullPointerException.
		if (source.length > 0) {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(source, 0, source.length, opt);
			sizeMax = (opt.outWidth > opt.outHeight) ? opt.outWidth : opt.outHeight;
		}
		return sizeMax;
	}
	
	/**
	 * 選択した画像のサイズをMapに格納して返します。
	 * 
	 * @param source 画像データ
	 * @return 以下のキーで格納されたMap
	 * 	width 画像の横
	 * 	height 画像の縦
	 */
	public static Map<String, Integer> getWidthHeight(byte[] source) {
		
		Map<String, Integer> map = new HashMap<String, Integer>();
		// An empty array yields an empty map, so get("width") then returns null.
		if (source.length > 0) {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(source, 0, source.length, opt);
			map.put("width", opt.outWidth);
			map.put("height", opt.outHeight);
		}
		return map;
	}

	/**
	 * URIのオブジェクトからバイナリに変換します。
	 * 
	 * @param context コンテキスト（必須項目 nullは不可）
	 * @param uriPict JPEGのURI（必須項目 nullは不可）
	 * @return 選択した画像データ
	 */
	public static byte[] uri2data(Context context, Uri uriPict) {
		
        InputStream is = null;
        ByteArrayOutputStream out = null;
        byte[] rtnBuf = null;
        byte[] buf = new byte[BUF_SIZE];

        try {
            is = context.getContentResolver().openInputStream(uriPict);                
            out = new ByteArrayOutputStream();
            // Reads 1024-byte chunks until read returns -1 at end of stream; a 0 return also ends
            // the loop.
            while (true) {
                int size = is.read(buf);
                if (size <= 0) {
                    break;
                }
                out.write(buf, 0, size);
            }
            
            out.close();
            is.close();
            rtnBuf = out.toByteArray();
        }catch(Exception e) {
        	e.printStackTrace();
        }finally{
	        try{
	            if(out != null) { out.close(); }
	            if(is  != null) { is.close(); }
	        } catch(Exception e){}
        }
		return rtnBuf;
	}

	/**
	 * Bitmap2HexCodeにして返します。
	 * 
	 * 
	 * @param source 対象画像
	 * @return Hexコード化したもの
	 */
	public static String bitmap2HexData(Bitmap source) {
		String rtnData = "";
		if (source != null) {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            // JPEG at quality 80, so the hex text describes a lossy re-encoding, not the original
            // bytes; a null bitmap gives an empty string.
            source.compress(Bitmap.CompressFormat.JPEG, 80, os);
            rtnData = CryptUtils.asHex(os.toByteArray());

            try {
            	os.close();
            } catch (IOException e) {
            	e.printStackTrace();
            }
		}
		return rtnData;
	}
	
	/**
	 * シェアした画像を保存します。
	 * @param context
	 * @param sourcePath
	 * @param data
	 * @param appName
	 * @return
	 */
    public static String saveDownloadFile(Context context, String sourcePath, byte[] data, String appName) throws Exception {
        
        Uri                 uri             = null;
        String              tmpDirPath      = "";
        String              tmpFilePath     = "";
        File                file            = null;
        FileOutputStream        fileOut    = null;
        BufferedOutputStream    bufferedOut     = null;        
        Bitmap              bmp             = null;
        ContentValues   values = null;
        File                baseDir         = null;

        try {
            // Null or empty data is rejected with an Exception before anything is written.
            if( data == null || data.length <= 0x00 ) {
                throw new Exception( context.getString( R.string.msg_destroy_image ) );
            }
            
            uri = Uri.parse( sourcePath );
            
            // Without mounted external storage the file goes into the cache directory; otherwise
            // into a directory named appName at the storage root, created with mkdir, which makes
            // only that last level.
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                baseDir = context.getCacheDir();
                tmpFilePath = context.getCacheDir() + "/" + uri.getLastPathSegment();
            } else {
                
                tmpDirPath = Environment.getExternalStorageDirectory().toString() + "/" + appName;
                
                if( !(new File( tmpDirPath ).exists()) ) {
                    new File( tmpDirPath ).mkdir();
                }
                baseDir = new File( tmpDirPath );
                tmpFilePath = tmpDirPath + "/" + uri.getLastPathSegment();
            }
            
            file = new File( tmpFilePath );
            // The canonical parent must equal the canonical base directory, so a segment such as
            // ".." or one that resolves elsewhere stops the save with an Exception before any file
            // is opened.
            if( !isDirectChild( baseDir, file ) ) {
                throw new Exception( context.getString( R.string.msg_failure_save_image ) );
            }
            // Opened without append, so an existing file of the same name is overwritten.
            fileOut = new FileOutputStream( file, false );
            bufferedOut = new BufferedOutputStream( fileOut, BUF_SIZE );                
            
            values = new ContentValues();
            values.put( MediaStore.MediaColumns.TITLE, uri.getLastPathSegment() );
            values.put( MediaStore.MediaColumns.DATA, tmpFilePath );
            // MediaStore dates are in seconds, hence the division by 1000.
            values.put( MediaStore.MediaColumns.DATE_MODIFIED, (System.currentTimeMillis()/1000) );
            
            // Only all-lower and all-upper extensions match; JPEG and PNG are decoded and
            // re-encoded at quality 100 through the buffer, while GIF and any other name are
            // written raw to fileOut, the rest labelled image/bmp whatever their content, e.g.
            // "a.Jpg" takes that last path.
            if( tmpFilePath.endsWith( ".jpg" ) || tmpFilePath.endsWith( ".JPG" )
                    || tmpFilePath.endsWith( ".jpeg" ) || tmpFilePath.endsWith( ".JPEG" ) ) {
                values.put( MediaStore.MediaColumns.MIME_TYPE, "image/jpeg" );
                bmp = BitmapFactory.decodeByteArray( data, 0, data.length );
                bmp.compress( Bitmap.CompressFormat.JPEG , 100, bufferedOut );
            } else if( tmpFilePath.endsWith( ".png" ) || tmpFilePath.endsWith( ".PNG" ) ) {
                values.put( MediaStore.MediaColumns.MIME_TYPE, "image/png" );
                bmp = BitmapFactory.decodeByteArray( data, 0, data.length );
                bmp.compress( Bitmap.CompressFormat.PNG , 100, bufferedOut );
            } else if( tmpFilePath.endsWith( ".gif" ) || tmpFilePath.endsWith( ".GIF" ) ) {
                values.put( MediaStore.MediaColumns.MIME_TYPE, "image/gif" );
                fileOut.write( data );
            } else {
                values.put( MediaStore.MediaColumns.MIME_TYPE, "image/bmp" );
                fileOut.write( data );
            }
            
            // The buffered stream is closed first so its pending bytes reach fileOut before
            // fileOut closes.
            bufferedOut.close();
            fileOut.close();
            
            ContentResolver resolver = context.getContentResolver();
            // The file is registered only after it has been written and closed.
            resolver.insert( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values );
        } catch( FileNotFoundException fe ) {
            fe.printStackTrace();
            throw new Exception( String.format( context.getString( R.string.msg_application_failure_string ), fe.getLocalizedMessage() ) );
        } catch( IOException ie ) {
            ie.printStackTrace();
            throw new Exception( context.getString( R.string.msg_failure_save_image ) );
        }  finally {
            try{
                if( bufferedOut != null ) {
                    bufferedOut.close();
                }
                if( fileOut != null ) {
                    fileOut.close();
                }
            } catch( Exception e ) {
            }
        }
        
        // Returns the written file path, not a content URI.
        return tmpFilePath;
    }

    private static boolean isDirectChild(File dir, File file) throws IOException {
        File parent = file.getCanonicalFile().getParentFile();
        return parent != null && parent.getPath().equals( dir.getCanonicalPath() );
    }

    /**
     * URIから画像のサムネイルを作成します。
     * 
     * @param Context context
     * @param String strUri
     * @return Bitmap 作成したサムネイル
     */
    public static Bitmap getThumbnail(Context context, String strUri) {       
       
        Uri imageUri = Uri.parse( strUri );
        
        ContentResolver resolver = context.getContentResolver();
        String[] column = { MediaStore.Images.Media.DATA };
        Cursor cursor = resolver.query( imageUri, column, null, null, null );
        
        // No media row or no file path: there is nothing to read.
        if( !cursor.moveToFirst() || cursor.isNull(0) ) {
            cursor.close();
            return null;
        }
        File file = new File( cursor.getString(0) );
        cursor.close();
        
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds pass on the file path fills only outWidth and outHeight.
        BitmapFactory.decodeFile( file.getAbsolutePath(), options );
        
        int width = options.outWidth;
        int height = options.outHeight;
        options.inJustDecodeBounds = false;
        
        // Images whose longer side exceeds 340 are subsampled by longer/150 + 1; e.g. 3000x2000
        // gives 20 + 1 = 21. Images up to 340 decode at full size with default options.
        if( Math.max(width, height ) > 340 ) {
            int scale = Math.max( width, height ) / 150;
            options.inSampleSize = scale + 1;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inPurgeable = true;
        }
        
        Bitmap bmp = BitmapFactory.decodeFile( file.getAbsolutePath(), options );
        
        // ローカルでは写真の並びがおかしい場合もあるのでそれ対策
        Matrix matrix = new Matrix();
        width = bmp.getWidth();
        height = bmp.getHeight();
        
        // Only strictly wider images turn 90 degrees; unlike BitmapUtility.rotateBitmap, a square
        // image is left as it is.
        if( width > height ) {
            matrix.postRotate( 90 );
            bmp = Bitmap.createBitmap( bmp, 0, 0, width, height, matrix, true );
        }
        
        return bmp;
    }
}
