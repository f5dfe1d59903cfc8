/*
 * Small stand-in for the JIRA server behind the customer-service screens, on 127.0.0.1:2990. It
 * keeps issues, comments and attachments per device (uuid) in memory:
 *   GET  /rest/jconnect/1.0/issue/updates?uuid=U      the device's issues with their comments
 *   POST /rest/jconnect/1.0/issue/create?uuid=U       {type, text, attachments} -> the new issue
 *   POST /rest/jconnect/1.0/issue/comment/KEY?uuid=U  {text, attachments} -> the new comment
 *   POST /_support/KEY                                 the body is a support reply on issue KEY
 *   GET  /_issues                                      every issue, with its attachment names
 *   POST /_fail_next                                   the next create or comment answers 503
 * Start: mvn -q test-compile exec:exec@run -Dmain=server.JiraServer
 */
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JiraServer {
    public static final int PORT = 2990;
    private static final String API = "/rest/jconnect/1.0/issue/";
    private static final List<JSONObject> ISSUES = new ArrayList<>();
    private static boolean failNext;

    public static void main(String[] args) throws IOException {
        StandIn.start(PORT, JiraServer::handle);
    }

    /** Starts the server in this process unless one already answers on the port. */
    public static void ensureRunning() throws IOException {
        StandIn.ensureRunning(PORT, JiraServer::handle);
    }

    private static void handle(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath();
        String uuid = param(exchange, "uuid");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        long now = System.currentTimeMillis();
        synchronized (ISSUES) {
            if (failNext && (path.equals(API + "create") || path.startsWith(API + "comment/"))) {
                failNext = false;
                StandIn.answer(exchange, 503, "unavailable");
            } else if (path.equals("/_fail_next")) {
                failNext = true;
                StandIn.answer(exchange, 200, "ok");
            } else if (path.equals(API + "updates")) {
                JSONArray mine = new JSONArray();
                for (JSONObject issue : ISSUES) {
                    if (issue.getString("uuid").equals(uuid)) {
                        mine.put(issue);
                    }
                }
                StandIn.answer(exchange, 200, new JSONObject().put("issues", mine).toString());
            } else if (path.equals(API + "create")) {
                JSONObject sent = new JSONObject(body);
                String text = sent.getString("text");
                JSONObject issue = new JSONObject().put("key", "GSP-" + (ISSUES.size() + 1)).put("uuid", uuid)
                        .put("type", sent.getString("type")).put("description", text)
                        .put("title", "[" + sent.getString("type") + "] " + text.substring(0, Math.min(40, text.length())))
                        .put("dateUpdated", now).put("comments", new JSONArray())
                        .put("attachments", names(sent.getJSONArray("attachments")));
                ISSUES.add(issue);
                StandIn.answer(exchange, 200, issue.toString());
            } else if (path.startsWith(API + "comment/") || path.startsWith("/_support/")) {
                JSONObject issue = find(path.substring(path.lastIndexOf('/') + 1));
                boolean support = path.startsWith("/_support/");
                JSONObject sent = support ? new JSONObject().put("text", body).put("attachments", new JSONArray()) : new JSONObject(body);
                JSONObject comment = new JSONObject().put("username", support ? "support" : "jiraconnectuser")
                        .put("text", sent.getString("text")).put("date", now).put("systemUser", false);
                issue.getJSONArray("comments").put(comment);
                JSONArray attachments = names(sent.getJSONArray("attachments"));
                for (int i = 0; i < attachments.length(); i++) {
                    issue.getJSONArray("attachments").put(attachments.get(i));
                }
                issue.put("dateUpdated", now);
                StandIn.answer(exchange, 200, comment.toString());
            } else if (path.equals("/_issues")) {
                StandIn.answer(exchange, 200, new JSONArray(ISSUES).toString());
            } else if (path.equals("/help")) {
                StandIn.answer(exchange, 200, "<html><body><h1>FAQ</h1></body></html>");
            } else {
                StandIn.answer(exchange, 404, "not found");
            }
        }
    }

    private static JSONObject find(String key) throws JSONException {
        for (JSONObject issue : ISSUES) {
            if (issue.getString("key").equals(key)) {
                return issue;
            }
        }
        throw new IllegalArgumentException("no issue " + key);
    }

    private static JSONArray names(JSONArray attachments) throws JSONException {
        JSONArray names = new JSONArray();
        for (int i = 0; i < attachments.length(); i++) {
            JSONObject attachment = attachments.getJSONObject(i);
            names.put(attachment.getString("name") + " (" + attachment.getString("data").length() + " base64 chars)");
        }
        return names;
    }

    private static String param(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return "";
    }

}
