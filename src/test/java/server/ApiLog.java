package server;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

/** Test helper: waits for a post to the API stand-in and hands back what it carried. */
public class ApiLog {

	/** The newest post to path whose fields hold field=value (any post to path when field is null). */
	public static JSONObject await(String path, String field, String value) throws Exception {
		ApiServer.ensureRunning();
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			JSONObject found = null;
			try (InputStream in = new URL("http://127.0.0.1:" + ApiServer.PORT + "/_log").openStream()) {
				JSONArray log = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
				for (int i = 0; i < log.length(); i++) {
					JSONObject post = log.getJSONObject(i);
					if (path.equals(post.getString("path"))
							&& (field == null || value.equals(post.getJSONObject("fields").optString(field, null)))) {
						found = post;
					}
				}
			}
			if (found != null) {
				return found;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no post to " + path + " with " + field + "=" + value);
	}
}
