// Stand-in for the Chinese-medicine clinics' queue API (POST <cm_url>index.php/API/, form field
// cmd= selects the function) and its clinic information page (<cm_url>info.php?code=&lang=):
// replies in the API's envelope {"isSuccess","payload"}, computed from the clinics, their queues
// and the decoction jobs in stubs/server/data/cmq, with today as every clinic's business date,
// and from the tickets that devices follow while the server runs.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class CmQueueHandler implements HttpHandler {
    private static final DateTimeFormatter BUSINESS_DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final DateTimeFormatter CODE_DATE = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final DateTimeFormatter SHOWN_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter SERVER_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final JsonArray clinics;
    private final JsonObject ticketNotFound;
    private final JsonArray decoctJobs;
    /** "clinicCode+number|device token" of every ticket a device has looked up and not deleted. */
    private final Set<String> followed = ConcurrentHashMap.newKeySet();

    CmQueueHandler(DataDir data) throws IOException {
        JsonObject file = data.json("cmq/clinics.json").getAsJsonObject();
        clinics = file.getAsJsonArray("clinics");
        ticketNotFound = file.getAsJsonObject("ticketNotFound");
        decoctJobs = data.json("cmq/decoct.json").getAsJsonArray();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (exchange.getRequestURI().getPath().endsWith("/info.php")) {
            Map<String, String> query = HttpIo.form(exchange.getRequestURI().getRawQuery());
            JsonObject clinic = clinic(query.getOrDefault("code", ""));
            if (clinic == null) {
                HttpIo.notFound(exchange);
            } else {
                HttpIo.sendText(exchange, 200, "text/html", infoPage(clinic, query.getOrDefault("lang", "EN")));
            }
            return;
        }
        if (!"POST".equals(exchange.getRequestMethod())) {
            HttpIo.sendText(exchange, 405, "text/plain", "Method not allowed");
            return;
        }
        Map<String, String> form = HttpIo.formBody(exchange);
        String cmd = form.getOrDefault("cmd", "");
        JsonArray list = dispatch(cmd, form);
        JsonObject reply = new JsonObject();
        reply.addProperty("isSuccess", list != null);
        if (list != null) {
            JsonObject payload = new JsonObject();
            payload.add("getCMClinicAddress".equals(cmd) ? "ClinicListAddressResult" : cmd, list);
            reply.add("payload", payload);
        }
        HttpIo.sendText(exchange, 200, "application/json", gson.toJson(reply));
    }

    /** The reply's list for cmd, or null for an unknown cmd or clinic. */
    private JsonArray dispatch(String cmd, Map<String, String> form) {
        switch (cmd) {
            case "getCMClinicAddress":
                return clinicList(form.getOrDefault("Language", "EN"));
            case "getDispenseQueue":
                return dispenseQueue(clinic(form.getOrDefault("clinicCode", "")));
            case "getVisitQueue":
                return visitQueue(clinic(form.getOrDefault("clinicCode", "")));
            case "getmyQueueStatus":
                return myQueueStatus(form.getOrDefault("queueNbrStr", ""));
            case "getCMDecoctStatus":
                return decoctStatus(form.getOrDefault("queueNbrStr", ""), form.getOrDefault("Language", "EN"));
            case "delQueue":
                return delQueue(form.getOrDefault("queueNbrStr", ""));
            default:
                return null;
        }
    }

    /** code|address|name|shortName|imageURL|date|tw|mode per clinic; "^" breaks the address. */
    private JsonArray clinicList(String lang) {
        JsonArray list = new JsonArray();
        String today = LocalDate.now().format(BUSINESS_DATE);
        for (JsonElement c : clinics) {
            JsonObject clinic = c.getAsJsonObject();
            list.add(String.join("|", text(clinic, "code"), text(clinic, "address", lang), text(clinic, "name", lang),
                    text(clinic, "shortName", lang), text(clinic, "image"), today, text(clinic, "tw"), text(clinic, "mode")));
        }
        return list;
    }

    /** number|status|date of the numbers called at the counter: 1 now, 2 passed. */
    private JsonArray dispenseQueue(JsonObject clinic) {
        if (clinic == null) {
            return null;
        }
        JsonArray list = new JsonArray();
        String today = LocalDate.now().format(BUSINESS_DATE);
        JsonObject dispense = clinic.getAsJsonObject("dispense");
        for (String[] part : new String[][]{{"current", "1"}, {"overtime", "2"}}) {
            for (JsonElement number : dispense.getAsJsonArray(part[0])) {
                list.add(number.getAsString() + "|" + part[1] + "|" + today);
            }
        }
        return list;
    }

    /** room|number|status|order|noticeTime of every ticket, room by room. */
    private JsonArray visitQueue(JsonObject clinic) {
        if (clinic == null) {
            return null;
        }
        JsonArray list = new JsonArray();
        for (JsonElement r : clinic.getAsJsonArray("rooms")) {
            JsonObject room = r.getAsJsonObject();
            int active = 0;
            for (JsonElement t : room.getAsJsonArray("tickets")) {
                JsonArray ticket = t.getAsJsonArray();
                String status = ticket.get(1).getAsString();
                list.add(text(room, "room") + "|" + ticket.get(0).getAsString() + "|" + status + "|"
                        + order(room, status, active) + "|");
                if (isActive(status)) {
                    active++;
                }
            }
        }
        return list;
    }

    /**
     * Tickets 1 to 3 wait in the room's line: the first "calling" of them have order 1 (next
     * turn), the others 2, 3, ... by place; passed (4) and finished (5) ones have order 0.
     */
    private static String order(JsonObject room, String status, int activeBefore) {
        if (!isActive(status)) {
            return "0";
        }
        int calling = room.has("calling") ? room.get("calling").getAsInt() : 1;
        return String.valueOf(activeBefore < calling ? 1 : activeBefore - calling + 2);
    }

    private static boolean isActive(String status) {
        return status.equals("1") || status.equals("2") || status.equals("3");
    }

    /**
     * Each record "type|clinicCode+number|0|clinicCode|shortName|0|lang|device|token^" gets
     * "type|number|status|clinicCode|shortName|order|serverTime", then one closing element that
     * the app skips. A number not in the clinic's queue gets a message as its status.
     */
    private JsonArray myQueueStatus(String records) {
        JsonArray list = new JsonArray();
        String now = LocalDateTime.now().format(SERVER_TIME);
        for (String record : records.split("\\^")) {
            String[] f = record.split("\\|", -1);
            if (f.length < 9) {
                continue;
            }
            String number = f[1].startsWith(f[3]) ? f[1].substring(f[3].length()) : f[1];
            String[] state = ticketState(clinic(f[3]), f[0], number);
            String status = state != null ? state[0] : inLanguage(ticketNotFound, f[6]);
            if (state != null) {
                followed.add(f[1] + "|" + f[8]);
            }
            list.add(String.join("|", f[0], number, status, f[3], f[4], state != null ? state[1] : "0", now));
        }
        list.add("");
        return list;
    }

    /** {status, order} of a dispensing (type 2) or consultation (type 1) number, or null. */
    private String[] ticketState(JsonObject clinic, String type, String number) {
        if (clinic == null) {
            return null;
        }
        if (type.equals("2")) {
            JsonObject dispense = clinic.getAsJsonObject("dispense");
            for (String[] part : new String[][]{{"current", "1"}, {"overtime", "2"}, {"waiting", "0"}}) {
                for (JsonElement n : dispense.getAsJsonArray(part[0])) {
                    if (n.getAsString().equals(number)) {
                        return new String[]{part[1], "0"};
                    }
                }
            }
        } else if (type.equals("1")) {
            for (JsonElement r : clinic.getAsJsonArray("rooms")) {
                JsonObject room = r.getAsJsonObject();
                int active = 0;
                for (JsonElement t : room.getAsJsonArray("tickets")) {
                    String status = t.getAsJsonArray().get(1).getAsString();
                    if (t.getAsJsonArray().get(0).getAsString().equals(number)) {
                        return new String[]{status, order(room, status, active)};
                    }
                    if (isActive(status)) {
                        active++;
                    }
                }
            }
        }
        return null;
    }

    /**
     * A decoction receipt reads "yyyyMMdd|jobNo|clinicCode|...": the job of that number, clinic
     * and day gives "jobNo|deptKey|||jobDate|||lastUpdate|clinicName"; any other text none.
     */
    private JsonArray decoctStatus(String code, String lang) {
        JsonArray list = new JsonArray();
        String[] f = code.split("\\|");
        for (JsonElement j : decoctJobs) {
            JsonObject job = j.getAsJsonObject();
            LocalDate day = LocalDate.now().minusDays(job.get("daysAgo").getAsInt());
            JsonObject clinic = clinic(text(job, "clinic"));
            if (f.length >= 3 && f[0].equals(day.format(CODE_DATE)) && f[1].equals(text(job, "jobNo"))
                    && f[2].equals(text(job, "clinic")) && clinic != null) {
                list.add(String.join("|", text(job, "jobNo"), text(job, "dept"), "", "", day.format(SHOWN_DATE), "", "",
                        day.format(SHOWN_DATE) + " " + text(job, "updated"), text(clinic, "name", lang)));
            }
        }
        return list;
    }

    /** "clinicCode+number|token": the device no longer follows that ticket. */
    private JsonArray delQueue(String ticket) {
        JsonArray list = new JsonArray();
        list.add(followed.remove(ticket) ? "1" : "0");
        return list;
    }

    private String infoPage(JsonObject clinic, String lang) {
        return "<!DOCTYPE html>\n<html>\n<head><meta charset=\"UTF-8\"><title>" + text(clinic, "name", lang)
                + "</title></head>\n<body>\n<h1>" + text(clinic, "name", lang) + "</h1>\n<p>"
                + text(clinic, "address", lang).replace("^", "<br>") + "</p>\n<p>" + text(clinic, "hours", lang)
                + "</p>\n<p>Tel: " + text(clinic, "phone") + "</p>\n</body>\n</html>\n";
    }

    private JsonObject clinic(String code) {
        for (JsonElement c : clinics) {
            if (text(c.getAsJsonObject(), "code").equals(code)) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    private static String text(JsonObject object, String name) {
        return object.get(name).getAsString();
    }

    /** A text given per language (TC, EN, SC); English where the language is not given. */
    private static String text(JsonObject object, String name, String lang) {
        return inLanguage(object.getAsJsonObject(name), lang);
    }

    private static String inLanguage(JsonObject perLanguage, String lang) {
        return (perLanguage.has(lang) ? perLanguage.get(lang) : perLanguage.get("EN")).getAsString();
    }
}
