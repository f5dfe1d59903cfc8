/*
 * Parses mail links into a map with the keys "address", "subject" and "body" for launching a mail
 * app, and finds which configured address prefix a URL starts with. Both parsers run a regex over
 * the URL, strip each group's parameter name and any trailing parameters, then URL-decode the
 * value with ProtocolUtils.decodeUrl. If decoding fails, the key is left out (MailtoForm) or the
 * raw text is stored (mailto). analizeUrlMailtoForm expects a fixed parameter order, while
 * analizeUrlMailto takes its pattern from the caller and reads only the first three groups.
 */
package jp.co.brisarex.android.libs;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.brisarex.android.activity.AppConstant;

public class MailUtils {
	static final String TAG = "MailUtils";
	/**
	 * analizeUrlMailtoForm MailtoForm形式のURLを読み取りHashMapにして返す
	 * 
	 * @param url
	 * @return HashMap
	 */
	public static HashMap<String, String> analizeUrlMailtoForm(String url) {
		String[] mail_data = new String[4];
		String title = "";
		HashMap<String, String> mailMap = new HashMap<String, String>();
		int i;

		// All four groups are mandatory and greedy, so the parameters must appear in the order h,
		// to, body, subject, with subject last. For "MailtoForm?h=T&to=a%40b&body=hi&subject=Yo"
		// the groups are "MailtoForm?h=T&", "to=a%40b&", "body=hi&" and "subject=Yo".
		String regex = "(MailtoForm\\?h=.*\\&.*)(to=.*\\&.*)(body=.*\\&.*)(subject=.*$)";

		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(url);

		// With no match the map stays empty, so the log lines below print null and callers get
		// null for every key.
		if (m.find()) {
			for (i = 0; i < m.groupCount(); i++) {
				if (m.group(i + 1) != null) {
					mail_data[i] = m.group(i + 1);
					switch (i) {
					case 0:
						title = mail_data[i].replaceFirst("MailtoForm\\?h=",
								"");
						// Cuts at the first '&', so "T&" becomes "T"; the title is only logged and
						// never put into the map.
						title = title.replaceFirst("\\&.*", "");
						break;
					case 1:
						String address = mail_data[i]
								.replaceFirst("to=", "");
						// The same cut applies here, so "a%40b&" becomes "a%40b", which decodeUrl
						// turns into "a@b".
						address = address.replaceFirst("\\&.*", "");
						try {
							mailMap.put("address", ProtocolUtils
									.decodeUrl(address));
						} catch (UnsupportedEncodingException e) {
							// On a decoding failure no "address" key is added, so the caller gets
							// null for it.
							e.printStackTrace();
						}
						break;
					case 2:
						String body = mail_data[i].replaceFirst("body=",
								"");
						body = body.replaceFirst("\\&.*", "");
						try {
							mailMap.put("body", ProtocolUtils.decodeUrl(body));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						break;
					case 3:
						String subject = mail_data[i]
								.replaceFirst("subject=", "");
						try {
							mailMap.put("subject", ProtocolUtils
									.decodeUrl(subject));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						break;
					}
				} else {
					mail_data[i] = "null";
				}
			}
		}

		Log.v("MailUtils: analizeUrlMailtoForm", "title = " + title);
		Log.v("MailUtils: analizeUrlMailtoForm", "address = "
				+ mailMap.get("address"));
		Log.v("MailUtils: analizeUrlMailtoForm", "subject = "
				+ mailMap.get("subject"));
		Log.v("MailUtils: analizeUrlMailtoForm", "body = " + mailMap.get("body"));

		return mailMap;
	}

	/**
	 * analizeUrlMailto mailto:から始まるメールのURIを読み取り
	 * 
	 * @param url
	 * @param regex
	 * @return HashMap
	 */
	public static HashMap<String, String> analizeUrlMailto(String url,
			String regex) {
		HashMap<String, String> mailMap = new HashMap<String, String>();
		int i;

		// メールアプリを起動させるときに必要な情報を詰め込む
		mailMap.put("address", "");
		mailMap.put("subject", "");
		mailMap.put("body", "");

		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(url);

		// One slot per capturing group of the caller's regex; groups after the third fall through
		// the switch unused.
		String[] mail_data = new String[m.groupCount()];

		if (m.find()) {
			for (i = 0; i < m.groupCount(); i++) {
				if (m.group(i + 1) != null) {
					mail_data[i] = m.group(i + 1);
					switch (i) {
					case 0:
						// address
						String address = mail_data[i].replaceFirst(
								"mailto:", "");
						// Drops "mailto:" and everything from the first '?', so
						// "mailto:a%40b?subject=x" gives "a%40b" and, after decoding, "a@b".
						address = address.replaceFirst("\\?.*", "");
						try {
							address = ProtocolUtils.decodeUrl(address);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						// If decoding failed, the still-encoded text is stored instead of the
						// preset empty string.
						mailMap.put("address", address);
						break;

					case 1:
						// The greedy ".*subject=" removes everything up to and including the last
						// "subject=" in the group; the value then ends at the first '&'.
						String subject = mail_data[i].replaceFirst(
								".*subject=", "");
						subject = subject.replaceFirst("\\&.*", "");
						try {
							subject = ProtocolUtils.decodeUrl(subject);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						mailMap.put("subject", subject);
						break;

					case 2:
						// Body is taken after the last "body=" and is not cut at '&', so it keeps
						// any text that follows in the same group.
						String body = mail_data[i].replaceFirst(".*body=",
								"");
						try {
							body = ProtocolUtils.decodeUrl(body);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						mailMap.put("body", body);
						break;
					}
				} else {
					mail_data[i] = "null";
				}
			}
		}

		Log.v("MailUtils: analizeUrlMailto", "address = "
				+ mailMap.get("address"));
		Log.v("MailUtils: analizeUrlMailto", "subject = "
				+ mailMap.get("subject"));
		Log.v("MailUtils: analizeUrlMailto", "body = " + mailMap.get("body"));

		return mailMap;
	}

	/**
	 * analizeAddr
	 * 
	 * @param Context
	 * @param address
	 * @param mAppConstant
	 * @return int
	 */
	public static int analizeAddr(Context context, String address, AppConstant mAppConstant) {
		// Stays 0 when no id qualifies.
		int returnId = 0;
		List<Integer> addrPartsId = mAppConstant.getAddrPartsId();
		for (int paId:addrPartsId) {
			if (address.startsWith(context.getString(paId))) {
				try {
					// Either the URL host or the profile host may occur anywhere in the address.
					// If both resolve but neither occurs, the loop moves to the next id without
					// trying the address host.
					if (address.contains(context.getString(mAppConstant.getUrlHost()))
							|| address.contains(context.getString(mAppConstant.getUrlHostProf()))) {
						returnId = paId;
						break;
					}
				} catch (Resources.NotFoundException nofe) {
					try {
						if (address.contains(context.getString(mAppConstant.getAddrHost()))) {
							returnId = paId;
							break;
						}
					} catch (Resources.NotFoundException noe) {
						continue;
					}
				}
				continue;
			}
		}
		return returnId;
	}
}
