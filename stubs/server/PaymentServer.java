/*
 * Small stand-in for the payment server behind PaymentAgent.getPaymentHost(), on 127.0.0.1:2991,
 * keeping its data in memory:
 *   POST /userpayment/53/1/init/APP/USER  opens an order for product_id at a positive price
 *   POST /userpayment/53/1/pay/APP/USER   checks order_id and purchase_data (same product, the
 *                                         order id as developer payload) and marks it paid
 *   POST /dc/APP                          keeps what PaymentTrack.dc sends
 *   GET  /_orders, GET /_dc               hand those back; POST /_fail_next_pay makes the next pay
 *                                         answer 503, as an outage would
 * Start: mvn -q test-compile exec:exec@run -Dmain=server.PaymentServer
 */
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentServer {
    public static final int PORT = 2991;
    private static final Map<String, JSONObject> ORDERS = new LinkedHashMap<>();
    private static final List<String> DC = new ArrayList<>();
    private static boolean failNextPay;

    public static void main(String[] args) throws IOException {
        StandIn.start(PORT, PaymentServer::handle);
    }

    /** Starts the server in this process unless one already answers on the port. */
    public static void ensureRunning() throws IOException {
        StandIn.ensureRunning(PORT, PaymentServer::handle);
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        if (path.startsWith("/userpayment/53/1/init/")) {
            double price = form.get("price") == null || form.get("price").isEmpty() ? 0 : Double.parseDouble(form.get("price"));
            if (form.get("product_id") == null || price <= 0) {
                StandIn.answer(exchange, 200, new JSONObject().put("result", "failed").put("msg", "invalid product or price").toString());
                return;
            }
            String orderId = "ORD-" + (ORDERS.size() + 1);
            ORDERS.put(orderId, new JSONObject(form).put("order_id", orderId).put("path", path).put("status", "open"));
            StandIn.answer(exchange, 200, new JSONObject().put("result", "success").put("order_id", orderId).toString());
        } else if (path.startsWith("/userpayment/53/1/pay/")) {
            if (failNextPay) {
                failNextPay = false;
                StandIn.answer(exchange, 503, "unavailable");
                return;
            }
            JSONObject order = ORDERS.get(form.get("order_id"));
            JSONObject purchase = new JSONObject(form.get("purchase_data"));
            boolean valid = order != null && !"paid".equals(order.getString("status"))
                    && order.getString("product_id").equals(purchase.getString("productId"))
                    && order.getString("order_id").equals(purchase.optString("developerPayload"));
            if (valid) {
                order.put("status", "paid").put("purchase_data", form.get("purchase_data"));
            }
            StandIn.answer(exchange, 200, new JSONObject().put("result", valid ? "success" : "failed").toString());
        } else if (path.startsWith("/dc/")) {
            DC.add(form.get("data"));
            StandIn.answer(exchange, 200, "ok");
        } else if (path.equals("/_orders")) {
            StandIn.answer(exchange, 200, new JSONArray(ORDERS.values()).toString());
        } else if (path.equals("/_dc")) {
            StandIn.answer(exchange, 200, new JSONArray(DC).toString());
        } else if (path.equals("/_fail_next_pay")) {
            failNextPay = true;
            StandIn.answer(exchange, 200, "ok");
        } else {
            StandIn.answer(exchange, 404, "not found");
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (!pair.isEmpty()) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return form;
    }

}
