package gameserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

/**
 * Payment: the channels (/payments), orders (/pay, kept in the list "orders"), the pay page, the
 * custom conversion page, and the pages a payment ends on. A page's success link goes to
 * pay_success.html, which the SDK's pay web view recognises. Payments are declined (platform coins
 * refused, the page's Pay declined) unless a test sets {@link Store#paymentsAccepted}.
 */
final class PayRoutes {
    private PayRoutes() {
    }

    /** payType, payName, and the mode /pay answers for it ("custom" is paid on the conversion page). */
    private static final String[][] CHANNELS = {
            {"yxpay", "Platform coins", "yxpay"},
            {"alipay", "Alipay", "alipay"},
            {"heepay", "Heepay", "heepay"},
            {"webpay", "Web pay", "webview"},
            {"h5pay", "Browser pay", "browser"},
            {"custom", "Conversion", "custom"},
    };
    private static final int REFUSED = 401;
    private static final String TOKEN_EXPIRED = "token expired";

    static void register() {
        GameServer.route("/payments", r -> {
            if (money(r) == null) {
                return GameServer.Reply.fail(REFUSED, "invalid amount");
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (String[] c : CHANNELS) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("payImg", "");
                item.put("payName", c[1]);
                item.put("payType", c[0]);
                item.put("payIsHalf", "0");
                list.add(item);
            }
            return GameServer.Reply.ok(Map.of("list", list));
        });
        GameServer.route("/pay", r -> {
            String mode = null;
            for (String[] c : CHANNELS) {
                if (c[0].equals(r.param("pay")) && !"custom".equals(c[2])) {
                    mode = c[2];
                }
            }
            Object order = mode == null ? "unknown pay channel" : newOrder(r);
            if (order instanceof String) {
                return GameServer.Reply.fail(TOKEN_EXPIRED.equals(order) ? 400 : REFUSED, (String) order);
            }
            Map<String, Object> o = (Map<String, Object>) order;
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("mode", mode);
            data.put("order_id", o.get("order_id"));
            String page = host(r) + "/payPage?order=" + o.get("order_id");
            if ("yxpay".equals(mode) && !Store.paymentsAccepted) {
                return GameServer.Reply.fail(REFUSED, "not enough platform coins");
            } else if ("yxpay".equals(mode)) {
                o.put("state", "paid");
            } else if ("webview".equals(mode) || "browser".equals(mode)) {
                data.put("url", page);
                data.put("referer", host(r) + "/");
            } else {
                data.put("url", mode + "://pay?order=" + o.get("order_id") + "&money=" + o.get("money"));
            }
            return GameServer.Reply.ok(data);
        });
        GameServer.route("/conversion", r -> {
            r.params.put("pay", "custom");
            Object order = newOrder(r);
            return order instanceof String ? page("Refused", esc((String) order), "")
                    : orderPage(r, (Map<String, Object>) order);
        });
        GameServer.route("/payPage", r -> {
            Map<String, Object> o = find(r.param("order"));
            return o == null ? page("Refused", "no such order", "") : orderPage(r, o);
        });
        GameServer.route("/payConfirm", r -> {
            Map<String, Object> o = find(r.param("order"));
            if (o == null) {
                return page("Refused", "no such order", "");
            }
            if (!Store.paymentsAccepted) {
                return page("Declined", "order " + o.get("order_id") + ": payment declined", "");
            }
            o.put("state", "paid");
            String done = "/pay_success.html?order=" + o.get("order_id");
            return page("Paid", "order " + o.get("order_id") + " paid",
                    "<a id=\"done\" href=\"" + done + "\">OK</a><script>location.href='" + done + "'</script>");
        });
        GameServer.route("/pay_success.html", r -> {
            Map<String, Object> o = find(r.param("order"));
            return page("Paid", o == null ? "no such order" : "order " + o.get("order_id") + ": " + o.get("state"), "");
        });
    }

    /** The new order, or why it is refused. */
    private static Object newOrder(GameServer.Request r) {
        Map<String, Object> user = Store.userByToken(r.param("token"));
        BigDecimal money = money(r);
        String payId = r.param("changeid");
        if (user == null || !String.valueOf(user.get("uid")).equals(r.param("uid"))) {
            return TOKEN_EXPIRED;
        }
        if (money == null) {
            return "invalid amount";
        }
        if (payId == null || payId.isEmpty()) {
            return "no order id";
        }
        for (Map<String, Object> o : Store.list("orders")) {
            if (payId.equals(o.get("changeid")) && "paid".equals(o.get("state"))) {
                return "order already paid";
            }
        }
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("order_id", String.valueOf(Store.nextId()));
        o.put("uid", user.get("uid"));
        o.put("changeid", payId);
        o.put("product", r.param("order"));
        o.put("pay", r.param("pay"));
        o.put("money", money.toPlainString());
        o.put("info", r.param("info") == null ? "" : r.param("info"));
        o.put("server", r.param("server"));
        o.put("role_id", r.param("role_id"));
        o.put("state", "unpaid");
        Store.list("orders").add(o);
        return o;
    }

    private static BigDecimal money(GameServer.Request r) {
        try {
            BigDecimal money = new BigDecimal(r.param("money"));
            return money.signum() > 0 ? money : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Map<String, Object> find(String orderId) {
        for (Map<String, Object> o : Store.list("orders")) {
            if (o.get("order_id").equals(orderId)) {
                return o;
            }
        }
        return null;
    }

    private static String host(GameServer.Request r) {
        List<String> host = r.headers.get("Host");
        return "http://" + (host == null ? "127.0.0.1" : host.get(0));
    }

    /** The page an order is paid on: its amount, a pay code image to save, and the pay link. */
    private static GameServer.Reply orderPage(GameServer.Request r, Map<String, Object> o) throws Exception {
        if ("paid".equals(o.get("state"))) {
            return page("Paid", "order " + o.get("order_id") + " already paid", "");
        }
        String code = payCode(String.valueOf(o.get("order_id")));
        return page("Pay", esc(o.get("info") + " " + o.get("money")),
                "<img src=\"" + code + "\" width=\"84\"><a id=\"save\" href=\"" + code + "\" download=\"paycode.png\">Save</a>"
                        + "<a id=\"pay\" href=\"" + host(r) + "/payConfirm?order=" + o.get("order_id") + "\">Pay</a>");
    }

    /** A 21x21 PNG drawn from the order id, as a data URL. */
    private static String payCode(String orderId) throws Exception {
        BufferedImage img = new BufferedImage(21, 21, BufferedImage.TYPE_INT_RGB);
        int h = orderId.hashCode() * 31 + 7;
        for (int y = 0; y < 21; y++) {
            for (int x = 0; x < 21; x++) {
                img.setRGB(x, y, ((h >>> ((x * 7 + y * 3) % 31)) & 1) == 1 ? 0 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return "data:image/png;base64," + Base64.getEncoder().encodeToString(out.toByteArray());
    }

    private static GameServer.Reply page(String title, String text, String body) {
        return GameServer.Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h3>" + title + "</h3><p id=\"text\">" + text + "</p>" + body + "</body></html>");
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
