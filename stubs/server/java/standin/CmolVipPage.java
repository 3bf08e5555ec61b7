// Stand-in for the CM online-appointment back end's VIP booking page (url_vip of the init XML):
// for a VIP patient logged in on this device it lists the earliest free time of each doctor's
// sessions over the next days, and books the one tapped (in place of the appointment "aid" when
// it is a change); the booked page hands the new number to the app through android.onLoad.
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

final class CmolVipPage implements HttpHandler {
    /** Days listed, from tomorrow on. */
    private static final int DAYS = 2;

    private final CmolStore store;

    CmolVipPage(CmolStore store) {
        this.store = store;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = HttpIo.form(exchange.getRequestURI().getRawQuery());
        String self = "http://" + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI().getPath();
        String body;
        synchronized (store) {
            body = body(q, self);
        }
        HttpIo.sendText(exchange, 200, "text/html", "<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>貴賓預約</title></head><body>\n"
                + "<h3>貴賓預約 VIP booking</h3>\n" + body + "</body></html>\n");
    }

    private String body(Map<String, String> q, String self) {
        JsonObject patient = store.patients.get(q.getOrDefault("app_pid", ""));
        if (patient == null || patient.get("vip").getAsString().isEmpty()
                || !patient.get("vip").getAsString().equals(q.get("vipid"))) {
            return "<p>此到診人不是貴賓。 This patient has no VIP booking.</p>\n";
        }
        if (!patient.get("device").getAsString().equals(q.get("imei"))) {
            return "<p>此到診人已在另一部手機登入。 This patient is logged in on another phone.</p>\n";
        }
        String pid = patient.get("pid").getAsString();
        StringBuilder html = new StringBuilder("<p>" + patient.get("chi_name").getAsString() + " ("
                + patient.get("vip").getAsString() + ")</p>\n");
        JsonObject old = changed(pid, q.getOrDefault("aid", ""));
        if (old != null) {
            html.append("<p>更改預約 Changing ").append(old.get("AID").getAsString()).append("</p>\n");
        }
        if (q.containsKey("date")) {
            JsonObject booked = book(pid, q);
            if (booked != null) {
                if (old != null) {
                    old.addProperty("status", 1);
                }
                String aid = booked.get("AID").getAsString();
                return html + "<p>預約成功 Booked: " + aid + "</p>\n<p>" + describe(booked) + "</p>\n"
                        + "<script>android.onLoad('" + aid + "');</script>\n";
            }
            html.append("<p>此時段已被預約，請另選時間。 That time has been taken; please choose another.</p>\n");
        }
        html.append("<ul>\n");
        for (int i = 1; i <= DAYS; i++) {
            LocalDate day = LocalDate.now().plusDays(i);
            for (JsonObject[] sitting : store.sessions(null, day)) {
                List<String> free = store.freeTimes(sitting[0], sitting[1], day, pid);
                if (!free.isEmpty()) {
                    JsonObject slot = slot(pid, day.format(CmolStore.DAY), free.get(0), sitting[1].get("clinic").getAsString(),
                            sitting[0].get("uid").getAsString());
                    html.append("<li><a href=\"").append(self).append('?').append(query(q, slot).replace("&", "&amp;")).append("\">")
                            .append(describe(slot)).append("</a></li>\n");
                }
            }
        }
        return html.append("</ul>\n").toString();
    }

    /** The patient's active appointment that a change replaces ("aid" with or without its "AP"). */
    private JsonObject changed(String pid, String aid) {
        for (JsonObject a : store.appointmentsOf(pid)) {
            if (!aid.isEmpty() && CmolStore.active(a) && (a.get("AID").getAsString().equals(aid)
                    || a.get("AID").getAsString().equals("AP" + aid))) {
                return a;
            }
        }
        return null;
    }

    /** Books the tapped time if it is still free; null when it is not. */
    private JsonObject book(String pid, Map<String, String> q) {
        JsonObject doctor = store.doctor(q.getOrDefault("cmp", ""));
        LocalDate day;
        try {
            day = LocalDate.parse(q.getOrDefault("date", ""), CmolStore.DAY);
        } catch (RuntimeException e) {
            return null;
        }
        String clinic = CmolStore.clinicKey(q.getOrDefault("clinic", ""));
        for (JsonObject[] sitting : store.sessions(clinic, day)) {
            if (sitting[0] == doctor && store.freeTimes(doctor, sitting[1], day, pid).contains(q.get("time"))) {
                return store.book(pid, q.get("date"), q.get("time"), clinic, doctor.get("uid").getAsString(),
                        doctor.getAsJsonArray("specialties").get(0).getAsString());
            }
        }
        return null;
    }

    private JsonObject slot(String pid, String date, String time, String clinic, String cmp) {
        JsonObject slot = new JsonObject();
        slot.addProperty("pid", pid);
        slot.addProperty("date", date);
        slot.addProperty("time", time);
        slot.addProperty("clinic", clinic);
        slot.addProperty("cmp", cmp);
        slot.addProperty("spec", store.doctor(cmp).getAsJsonArray("specialties").get(0).getAsString());
        return slot;
    }

    private String describe(JsonObject appointment) {
        return CmolStore.dateTimeLabel(appointment) + " "
                + store.doctor(appointment.get("cmp").getAsString()).get("name_tc").getAsString() + " "
                + store.specialty(appointment.get("spec").getAsString()).get("name_tc").getAsString() + " "
                + store.clinic(appointment.get("clinic").getAsString()).get("name_tc").getAsString();
    }

    /** The page's own query (patient, device, change) with the slot to book. */
    private static String query(Map<String, String> q, JsonObject slot) {
        StringBuilder query = new StringBuilder();
        for (String key : new String[]{"token", "vipid", "imei", "app_pid", "aid", "key"}) {
            if (q.containsKey(key)) {
                query.append(key).append('=').append(URLEncoder.encode(q.get(key), StandardCharsets.UTF_8)).append('&');
            }
        }
        for (String key : new String[]{"date", "time", "clinic", "cmp"}) {
            query.append(key).append('=').append(URLEncoder.encode(slot.get(key).getAsString(), StandardCharsets.UTF_8)).append('&');
        }
        return query.substring(0, query.length() - 1);
    }
}
