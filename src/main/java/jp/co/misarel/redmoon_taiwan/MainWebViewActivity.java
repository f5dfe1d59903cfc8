/*
 * Shows a single WebView from the webview layout and loads the configured domain in it, sending
 * the extra request headers built by Util with that load.
 */
package jp.co.misarel.redmoon_taiwan;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import jp.co.brisarex.android.libs.R;
import jp.co.misarel.redmoon_taiwan.libs.Constant;
import jp.co.misarel.redmoon_taiwan.libs.Util;

/** MainWebViewActivity: the game's page, with the app's ids in its headers. */
public class MainWebViewActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);

		WebView webView = (WebView) findViewById(R.id.WebView01);
		webView.loadUrl(Constant.CURRENT_DOMAIN, Util.createDefaultExtraHeaders());
	}
}
