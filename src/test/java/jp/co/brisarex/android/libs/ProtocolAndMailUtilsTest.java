/*
 * Tests the URL, user-agent and mailto helpers against the app's resources. UrlConstant overrides
 * Constant's scheme, hosts and address parts with resource ids of ordinary app strings, so each
 * joined URL follows from those strings' values. The helpers are static and take a context plus a
 * Constant. The tests cover browser choice, user-agent format, charset fallback in decoding, URL
 * joining, mailto parsing and address matching.
 */
package jp.co.brisarex.android.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import jp.co.misarel.redmoon_taiwan.libs.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProtocolAndMailUtilsTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	/** An AppConstant whose urls and address parts are the app's own strings. */
	private static class UrlConstant extends Constant {
		@Override public int getUrlScheme() { return jp.co.misarel.redmoon_taiwan.R.string.useragent_title; }
		@Override public int getUrlHost() { return jp.co.misarel.redmoon_taiwan.R.string.user_agent; }
		@Override public int getUrlApiHost() { return jp.co.misarel.redmoon_taiwan.R.string.useragent_lib_version; }
		@Override public int getUrlHostProf() { return jp.co.misarel.redmoon_taiwan.R.string.seqlet_key2; }
		@Override public List<Integer> getAddrPartsId() {
			return Arrays.asList(jp.co.misarel.redmoon_taiwan.R.string.sender_id, jp.co.misarel.redmoon_taiwan.R.string.useragent_title);
		}
	}

	@Test
	public void selectBrowserTargetsTheFirstMatchingAppOrStaysImplicit() {
		// A store URL resolves to an explicit component, the vending app's browser activity, while
		// any other URL keeps a null component.
		Intent play = ProtocolUtils.selectBrowser(ctx, "https://play.google.com/store/apps/details?id=x");
		assertEquals("com.android.vending", play.getComponent().getPackageName());
		assertEquals("com.android.vending.AssetBrowserActivity", play.getComponent().getClassName());
		assertEquals(Intent.ACTION_VIEW, play.getAction());

		assertNull(ProtocolUtils.selectBrowser(ctx, "http://api.example/").getComponent());
	}

	@Test
	public void userAgentNamesLibraryAppVersionModelAndRelease() {
		String ua = ProtocolUtils.makeStrUserAgent(ctx, new Constant().getUserAgent());
		// The model is cut to its last 8 characters, e.g. a 10-character model keeps characters 3
		// to 10.
		String model = android.os.Build.MODEL.length() > 8
				? android.os.Build.MODEL.substring(android.os.Build.MODEL.length() - 8) : android.os.Build.MODEL;
		assertEquals("Brisarex/1.0 (RedmoonTaiwan/1.0; " + model + "; Android/" + android.os.Build.VERSION.RELEASE + ");", ua);
	}

	@Test
	public void decodeUrlTriesEachCharset() throws Exception {
		assertEquals("a b", ProtocolUtils.decodeUrl("a+b"));
		assertEquals("日本", ProtocolUtils.decodeUrl("%E6%97%A5%E6%9C%AC"));
		// Percent bytes that aren't valid UTF-8 still decode, under another charset, to the same
		// text.
		assertEquals("日本", ProtocolUtils.decodeUrl("%93%FA%96%7B"));
		assertEquals(" ", ProtocolUtils.decodeUrl(" "));
		// A trailing lone percent sign is returned as is instead of throwing, and null input gives
		// null.
		assertEquals("100%", ProtocolUtils.decodeUrl("100%"));
		assertNull(ProtocolUtils.decodeUrl(null));
	}

	@Test
	public void makeUrlAndMakeApiUrlJoinSchemeHostAndPath() {
		UrlConstant c = new UrlConstant();
		int path = jp.co.misarel.redmoon_taiwan.R.string.sender_id;
		// Path id 0 adds a slash after the scheme and host; a real id appends its string directly,
		// with no separator.
		assertEquals("BrisarexRedmoonTaiwan/", ProtocolUtils.makeUrl(ctx, 0, c));
		assertEquals("BrisarexRedmoonTaiwan000000000000", ProtocolUtils.makeUrl(ctx, path, c));
		assertEquals("Brisarex/1.0Brisarex", ProtocolUtils.makeUrl(ctx, c.getUrlScheme(), c));
		// makeApiUrl starts from the API host string instead of the scheme and host.
		assertEquals("Brisarex/1.0000000000000", ProtocolUtils.makeApiUrl(ctx, path, c));
	}

	@Test
	public void mailtoFormAndMailtoAreSplitAndDecoded() {
		// Parameters after the question mark are percent-decoded, and to is returned under the key
		// address; a URL without the form host gives an empty map.
		HashMap<String, String> form = MailUtils.analizeUrlMailtoForm(
				"app://MailtoForm?h=T&to=a%40b.jp&body=hi%20there&subject=%E4%BB%B6");
		assertEquals("a@b.jp", form.get("address"));
		assertEquals("hi there", form.get("body"));
		assertEquals("件", form.get("subject"));
		assertEquals(0, MailUtils.analizeUrlMailtoForm("app://other").size());

		HashMap<String, String> mail = MailUtils.analizeUrlMailto(
				"mailto:x%40y.jp?subject=S%21&body=B", "(mailto:[^?]*)(\\?subject=[^&]*)?(&body=.*)?");
		assertEquals("x@y.jp", mail.get("address"));
		assertEquals("S!", mail.get("subject"));
		assertEquals("B", mail.get("body"));
		// A missing subject group yields an empty string, not null.
		assertEquals("", MailUtils.analizeUrlMailto("mailto:x@y.jp", "(mailto:.*)(\\?subject=.*)?").get("subject"));
	}

	@Test
	public void analizeAddrReturnsThePrefixWhoseHostIsInTheAddress() {
		UrlConstant c = new UrlConstant();
		// The address part whose string appears in the address is returned as its resource id; no
		// match gives 0.
		assertEquals(jp.co.misarel.redmoon_taiwan.R.string.useragent_title,
				MailUtils.analizeAddr(ctx, "Brisarex:RedmoonTaiwan", c));
		assertEquals(0, MailUtils.analizeAddr(ctx, "Brisarex:elsewhere", c));
		assertEquals(0, MailUtils.analizeAddr(ctx, "nothing", c));
	}
}
