/*
 * Helpers for opening and building URLs: choosing an explicit browser component for a URL,
 * composing a User-Agent, decoding percent-encoded text in several Japanese charsets, and joining
 * scheme, host and path string resources into URLs. Every string comes from the Context's
 * resources, using ids from this package's R class or from AppConstant getters. MailUtils uses
 * decodeUrl to decode every mail field.
 */
package jp.co.brisarex.android.libs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.ArrayList;
import java.util.List;

import jp.co.brisarex.android.activity.AppConstant;

public class ProtocolUtils {
	private final static String TAG = "ProtocolUtils";

	/**
	 * native Browserを呼び出すIntentを作成する
	 * 
	 * @param context
	 * @param strUrl
	 * @return Intent
	 */
	public static Intent selectBrowser(Context context, String strUrl) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(strUrl));
		String pkNameMyself = context.getApplicationContext().getPackageName();
		String pkName = "";
		String clsName = "";
		ArrayList<COMMONPackageInfo> commonPackageInfos = new ArrayList<COMMONPackageInfo>();
		// The three arrays are parallel, with index i of each forming one rule. The loop runs over
		// the URL-substring array, so the package and class arrays must be at least as long.
		String[] urlContains= context.getResources().getStringArray(
				R.array.COMMONPackageInfoUrlContains);
		String[] pkNames = context.getResources()
				.getStringArray(R.array.COMMONPackageInfoPkgName);
		String[] clsNames = context.getResources()
				.getStringArray(R.array.COMMONPackageInfoClsName);
		for(int i = 0; i<urlContains.length; i++){
			COMMONPackageInfo packageInfo = new COMMONPackageInfo();
			packageInfo.setPkgName(pkNames[i]);
			packageInfo.setUrlContains(urlContains[i]);
			packageInfo.setClsName(clsNames[i]);
			commonPackageInfos.add(packageInfo);
		}
		// The first rule whose substring occurs in the URL wins, so the order of the array entries
		// decides between overlapping substrings.
		for(COMMONPackageInfo pkgInfo : commonPackageInfos){
			if(strUrl.contains(pkgInfo.getUrlContains())){
				pkName = pkgInfo.getPkgName();
				// The class entry is appended directly to the package name, so package "a.b" with
				// class entry ".Main" targets "a.b.Main".
				clsName = pkName + pkgInfo.getClsName();
				break;
			}
		}
		// If no rule matched, or the match is this app itself, the intent stays implicit and the
		// system picks the handler for the URL.
		if ( !"".equals(pkName) && !pkNameMyself.equals(pkName)) {
			intent.setClassName(pkName, clsName);
		}

		return intent;
	}

	/**
	 * User_Agent
	 * 
	 * @param Context
	 * @param int
	 * @return String
	 */
	public static String makeStrUserAgent(Context context,
			int appNameId) {
		StringBuilder strBuf = new StringBuilder(256);
		// For app name "App", version "1.0", model "XYABCDEFGH" and release "4.0", the text after
		// title and library version is " (App/1.0; ABCDEFGH; Android/4.0);".
		strBuf.append(context.getString(R.string.useragent_title)).append(
				context.getString(R.string.useragent_lib_version));
		strBuf.append(" (").append(context.getString(appNameId)).append("/")
					 .append(SystemUtils.getMyVer(context)).append("; ");
		String model = Build.MODEL;
		// Only the last 8 characters of a longer model name are kept, so a 10-character model
		// loses its first 2.
		if (model.length() > 8 )
				model =Build.MODEL.substring(model.length() - 8, model.length());
		strBuf.append(model).append("; ");
		strBuf.append("Android/").append(Build.VERSION.RELEASE).append(");");
		
		String userAgent = strBuf.toString();
		Log.i(TAG + "makeStrUserAgent()", userAgent);
		return userAgent;
	}
	
	/**
	 * Decode(utf-8(terminal), jis, sjis(au), euc-jp(soft bank)->url)
	 * 
	 * @param url
	 * @return string
	 */
	private static List<Charset> decodeCharsets = new ArrayList<Charset>();
	static{
		// decodeUrl tries these charsets in this order and uses the first one that decodes the
		// bytes without error.
		decodeCharsets.add(Charset.forName("ISO-2022-JP"));
		decodeCharsets.add(Charset.forName("EUC-JP"));
		decodeCharsets.add(Charset.forName("UTF-8"));
		decodeCharsets.add(Charset.forName("windows-31j"));
	}
	public static String decodeUrl(String url) throws UnsupportedEncodingException {
		// Null, empty or whitespace-only input is returned unchanged.
		if (url != null && !url.trim().equals("")) {
			byte[] b = null;
			try {
				// Decoding as ISO-8859-1 maps each %XX to one char from 0 to 255, and getBytes
				// with the same charset turns those back into the raw bytes; '+' becomes a space.
				// Java always supports ISO-8859-1, so UnsupportedEncodingException does not arise
				// from this line.
				b = URLDecoder.decode(url, "iso-8859-1").getBytes("iso-8859-1");
			} catch (IllegalArgumentException e) {
				// A malformed escape such as a trailing "%" leaves the url undecoded.
				return url;
			}
			for (Charset charset : decodeCharsets) {
				// A decoder from newDecoder reports malformed or unmappable bytes as
				// CharacterCodingException rather than substituting, which lets a wrong charset
				// fail so the next one is tried. Plain ASCII such as "a@b" already succeeds with
				// ISO-2022-JP.
				CharsetDecoder decoder = charset.newDecoder();
				try {
					url = decoder.decode(ByteBuffer.wrap(b)).toString();
					return url;
				} catch (CharacterCodingException ex) {
					continue;
				}
			}
			// When no charset accepts the bytes, the platform default charset decodes them,
			// replacing invalid sequences.
			url = new String(b);
		}
		return url;
	}
	
	/**
	 * makeUrl
	 * 
	 * @param context
	 * @param passId
	 * 
	 * @param appConstant
	 * @return url
	 */
	public static String makeUrl(Context context, int passId, AppConstant appConstant) {
		StringBuilder strBuf = new StringBuilder(256);
		strBuf.append(context.getString(appConstant.getUrlScheme()));
		// The API host is used only when passId is the same resource id as the scheme; any other
		// passId uses the normal URL host.
		if (passId == appConstant.getUrlScheme()) {
			strBuf.append(context.getString(appConstant.getUrlApiHost()));
		} else {
			strBuf.append(context.getString(appConstant.getUrlHost()));
		}
		// A passId of 0 means no path resource, giving just the host followed by "/".
		if (passId == 0) {
			strBuf.append("/");
		} else {
			strBuf.append(context.getString(passId));
		}
		return strBuf.toString();
	}
	
	/**
	 * makeApiUrl
	 * 
	 * @param context
	 * @param passId
	 * 
	 * @param appConstant
	 * @return
	 */
	public static String makeApiUrl(Context context, int passId, AppConstant appConstant) {
		StringBuilder strBuf = new StringBuilder(256);
		strBuf.append(context.getString(appConstant.getUrlScheme()));
		strBuf.append(context.getString(appConstant.getUrlApiHost()));
		// Unlike makeUrl, 0 gets no special case here, so passId must name an existing string or
		// getString throws Resources.NotFoundException.
		strBuf.append(context.getString(passId));
		return strBuf.toString();
	}
}
