// Stand-in for the portal API (POST .../index.php/API/, form field cmd= selects the function):
// replies in the portal's envelope {"isSuccess","errorsMsg","errorsCode","payload"}, computed
// from the data files in stubs/server/data/portal and the state kept while the server runs
// (gift stock, device tokens).
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class PortalApiHandler implements HttpHandler {
    private static final int PAGE_SIZE = 3;
    private static final int ERROR_UNKNOWN_CMD = 404;
    private static final int ERROR_BAD_PARAM = 400;
    private static final int ERROR_NOT_FOUND = 410;
    private static final int ERROR_NOT_ENOUGH_GIFTS = 701;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private final JsonArray versions;
    private final JsonObject updateData;
    private final JsonObject subMenus;
    private final JsonObject articles;
    private final JsonObject headerFooter;
    private final JsonArray gifts;
    private final JsonArray notifications;

    private final Map<String, Integer> giftStock = new ConcurrentHashMap<>();
    private final Set<String> deviceTokens = ConcurrentHashMap.newKeySet();

    PortalApiHandler(DataDir data) throws IOException {
        versions = data.json("portal/app_versions.json").getAsJsonArray();
        updateData = data.json("portal/update_data.json").getAsJsonObject();
        subMenus = data.json("portal/sub_menus.json").getAsJsonObject();
        articles = data.json("portal/articles.json").getAsJsonObject();
        headerFooter = data.json("portal/article_header_footer.json").getAsJsonObject();
        gifts = data.json("portal/gifts.json").getAsJsonArray();
        notifications = data.json("portal/notifications.json").getAsJsonArray();
        for (JsonElement gift : gifts) {
            JsonObject g = gift.getAsJsonObject();
            giftStock.put(g.get("GiftID").getAsString(), g.get("GiftQuantity").getAsInt());
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            HttpIo.sendText(exchange, 405, "text/plain", "Method not allowed");
            return;
        }
        Map<String, String> form = HttpIo.formBody(exchange);
        JsonObject reply = dispatch(form.getOrDefault("cmd", ""), form);
        HttpIo.sendText(exchange, 200, "application/json", gson.toJson(reply));
    }

    private JsonObject dispatch(String cmd, Map<String, String> form) {
        switch (cmd) {
            case "checkAndroidVer":
                return ok(new JsonPrimitive(newestVersion()));
            case "regDeviceToken":
                return registerToken(form.get("DeviceToken"), true);
            case "delDeviceToken":
                return registerToken(form.get("DeviceToken"), false);
            case "updateData":
                return ok(updateData);
            case "subMenuList":
                return subMenuList(form.getOrDefault("MainMenuID", ""));
            case "articleDetailList":
                return articleDetailList(form.getOrDefault("SubMenuID", ""),
                        form.getOrDefault("LastTimeArticleID", "0"));
            case "articleHeaderFooter":
                return ok(headerFooter);
            case "oneArticleDetail":
                return oneArticleDetail(form.getOrDefault("ArticleID", ""));
            case "checkFavItem":
                return checkFavItem(form.getOrDefault("Data", ""));
            case "giftDetailList":
                return giftDetailList();
            case "confirmRedeemGift":
                return confirmRedeemGift(form.getOrDefault("GiftID", ""), form.get("Quantity"));
            case "confirmExchangeGift":
                return confirmExchangeGift(form.getOrDefault("GiftID", ""), form.get("Quantity"));
            case "notificationList":
                return ok(notifications);
            default:
                return fail(ERROR_UNKNOWN_CMD, "Unknown cmd: " + cmd);
        }
    }

    /** The highest of the released versions, compared number by number ("1.10" > "1.9"). */
    private String newestVersion() {
        String newest = "0";
        for (JsonElement v : versions) {
            String version = v.getAsJsonObject().get("Version").getAsString();
            if (compareVersions(version, newest) > 0) {
                newest = version;
            }
        }
        return newest;
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private JsonObject registerToken(String token, boolean register) {
        if (token == null || token.isEmpty()) {
            return fail(ERROR_BAD_PARAM, "DeviceToken is required");
        }
        if (register) {
            deviceTokens.add(token);
        } else {
            deviceTokens.remove(token);
        }
        return ok(new JsonPrimitive(true));
    }

    private JsonObject subMenuList(String mainMenuId) {
        JsonArray rows = subMenus.has(mainMenuId) ? subMenus.getAsJsonArray(mainMenuId) : new JsonArray();
        JsonObject payload = new JsonObject();
        payload.add("SubMenuListResult", rows);
        payload.addProperty("TotalNumOfMenu", rows.size());
        return ok(payload);
    }

    /** One page of a list: the articles after lastArticleId ("0" = from the start) in data order. */
    private JsonObject articleDetailList(String subMenuId, String lastArticleId) {
        JsonArray all = articles.has(subMenuId) ? articles.getAsJsonArray(subMenuId) : new JsonArray();
        int start = 0;
        if (!"0".equals(lastArticleId)) {
            start = all.size();
            for (int i = 0; i < all.size(); i++) {
                if (articleId(all.get(i)).equals(lastArticleId)) {
                    start = i + 1;
                    break;
                }
            }
        }
        JsonArray page = new JsonArray();
        for (int i = start; i < Math.min(start + PAGE_SIZE, all.size()); i++) {
            page.add(all.get(i));
        }
        JsonObject payload = new JsonObject();
        payload.add("ArticleDetailListResult", page);
        payload.addProperty("TotalNumOfMenu", all.size());
        return ok(payload);
    }

    private JsonObject oneArticleDetail(String articleId) {
        JsonObject article = findArticle(articleId);
        return article == null ? fail(ERROR_NOT_FOUND, "No article " + articleId) : ok(article);
    }

    /** Data is {"u1":{"id":..,"type":"menu"|"article"},..}; each item comes back enabled if it still exists. */
    private JsonObject checkFavItem(String data) {
        JsonObject items;
        try {
            items = JsonParser.parseString(data).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            return fail(ERROR_BAD_PARAM, "Data is not a JSON object");
        }
        JsonArray rows = new JsonArray();
        for (Map.Entry<String, JsonElement> item : items.entrySet()) {
            JsonObject request = item.getValue().getAsJsonObject();
            String id = request.get("id").getAsString();
            String type = request.has("type") ? request.get("type").getAsString() : "article";
            rows.add("menu".equals(type) ? favMenu(id) : favArticle(id));
        }
        return ok(rows);
    }

    private JsonObject favMenu(String id) {
        for (JsonElement m : updateData.getAsJsonArray("MainMenuListResult")) {
            JsonObject menu = m.getAsJsonObject();
            if (menu.get("MainMenuID").getAsString().equals(id)) {
                return favRow(id, true, menu.get("MainMenuItem_TC"), menu.get("MainMenuItem_SC"),
                        menu.get("MainMenuItem_EN"), "2999-12-31", menu.get("IconLink"));
            }
        }
        for (Map.Entry<String, JsonElement> list : subMenus.entrySet()) {
            for (JsonElement s : list.getValue().getAsJsonArray()) {
                JsonObject sub = s.getAsJsonObject();
                if (sub.get("SubMenuID").getAsString().equals(id)) {
                    return favRow(id, true, sub.get("SubMenuItem_TC"), sub.get("SubMenuItem_SC"),
                            sub.get("SubMenuItem_EN"), "2999-12-31", sub.get("IconLink"));
                }
            }
        }
        return favRow(id, false, null, null, null, null, null);
    }

    private JsonObject favArticle(String id) {
        JsonObject article = findArticle(id);
        if (article == null) {
            return favRow(id, false, null, null, null, null, null);
        }
        return favRow(id, true, article.get("ArticleTitle_TC"), article.get("ArticleTitle_SC"),
                article.get("ArticleTitle_EN"), article.get("ExpiryDate").getAsString(), article.get("IconLink"));
    }

    private static JsonObject favRow(String id, boolean enable, JsonElement tcName, JsonElement scName,
                                     JsonElement enName, String expiryDate, JsonElement iconLink) {
        JsonObject row = new JsonObject();
        row.addProperty("id", id);
        row.add("tcName", tcName);
        row.add("scName", scName);
        row.add("enName", enName);
        row.addProperty("enable", enable);
        row.addProperty("expiryDate", expiryDate);
        row.add("iconLink", iconLink);
        return row;
    }

    /** The gift list with each gift's quantity as it stands after the redemptions so far. */
    private JsonObject giftDetailList() {
        JsonArray rows = new JsonArray();
        for (JsonElement g : gifts) {
            JsonObject gift = g.getAsJsonObject().deepCopy();
            gift.addProperty("GiftQuantity", giftStock.get(gift.get("GiftID").getAsString()));
            rows.add(gift);
        }
        JsonObject payload = new JsonObject();
        payload.add("GiftDetailListResult", rows);
        payload.addProperty("TotalNumOfMenu", rows.size());
        return ok(payload);
    }

    private JsonObject confirmRedeemGift(String giftId, String quantityText) {
        int quantity = parseQuantity(quantityText);
        if (quantity <= 0) {
            return failWithCode(ERROR_BAD_PARAM, "Quantity must be a positive number", JsonNull.INSTANCE);
        }
        if (!giftStock.containsKey(giftId)) {
            return failWithCode(ERROR_NOT_FOUND, "No gift " + giftId, JsonNull.INSTANCE);
        }
        synchronized (giftStock) {
            int stock = giftStock.get(giftId);
            if (stock < quantity) {
                JsonObject payload = new JsonObject();
                payload.addProperty("remainedQty", stock);
                return failWithCode(ERROR_NOT_ENOUGH_GIFTS, "Not enough gifts left", payload);
            }
            giftStock.put(giftId, stock - quantity);
        }
        return ok(new JsonPrimitive(true));
    }

    private JsonObject confirmExchangeGift(String giftId, String quantityText) {
        if (parseQuantity(quantityText) <= 0) {
            return fail(ERROR_BAD_PARAM, "Quantity must be a positive number");
        }
        if (!giftStock.containsKey(giftId)) {
            JsonObject reply = fail(ERROR_NOT_FOUND, "No gift " + giftId);
            reply.addProperty("payload", false);
            return reply;
        }
        return ok(new JsonPrimitive(true));
    }

    private static int parseQuantity(String text) {
        try {
            return text == null ? 0 : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private JsonObject findArticle(String articleId) {
        for (Map.Entry<String, JsonElement> list : articles.entrySet()) {
            for (JsonElement a : list.getValue().getAsJsonArray()) {
                if (articleId(a).equals(articleId)) {
                    return a.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static String articleId(JsonElement article) {
        return article.getAsJsonObject().get("ArticleID").getAsString();
    }

    private static JsonObject ok(JsonElement payload) {
        JsonObject reply = new JsonObject();
        reply.addProperty("isSuccess", true);
        reply.addProperty("errorsMsg", "");
        reply.addProperty("errorsCode", 0);
        reply.add("payload", payload);
        return reply;
    }

    private static JsonObject fail(int code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("isSuccess", false);
        reply.addProperty("errorsMsg", message);
        reply.addProperty("errorsCode", code);
        return reply;
    }

    /** The gift calls read the error number under "errorCode". */
    private static JsonObject failWithCode(int code, String message, JsonElement payload) {
        JsonObject reply = fail(code, message);
        reply.addProperty("errorCode", code);
        reply.add("payload", payload);
        return reply;
    }
}
