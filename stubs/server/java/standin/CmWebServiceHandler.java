// Stand-in for the CM clinics' three web services that the app opens in its web view (init-XML
// url_herbstock, url_gopd, url_ebill): index.php?pid=&tok=&imei=&key= with the patient id and the
// time encrypted with the app's AES scheme; a bad or stale key is refused and the patient is
// kept in a session by cookie. The pages show the patient's prescriptions to refill (with the
// herbs' stock at the clinic), outpatient sessions to book and bills to pay (paid when the FPS
// gateway stand-in has them paid), computed from stubs/server/data/cmws, and call the app's
// interface "android" as the real pages do.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class CmWebServiceHandler implements HttpHandler {
    /** How far the key's time may be from the server's, in seconds, before the key is stale. */
    static final long KEY_SECONDS = 600;
    private static final int BOOKING_DAYS = 7;
    private static final String COOKIE = "CMWSSESSID";
    private static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;

    /** The callbacks the app calls in the page: after a scan, and with the device's location. */
    private static final String CALLBACKS = "function assign_id(client_id, ref_id) {\n"
            + "    document.getElementById('scan').textContent = 'Code scanned' + (ref_id ? ' for ' + ref_id : '') + '.';\n"
            + "}\n"
            + "function assignAndroidGPS(lat, lng) {\n"
            + "    var list = document.getElementById('clinics');\n"
            + "    if (!list) { return; }\n"
            + "    var away = function (li) { return Math.pow(li.dataset.lat - lat, 2) + Math.pow(li.dataset.lng - lng, 2); };\n"
            + "    Array.prototype.slice.call(list.children).sort(function (a, b) { return away(a) - away(b); })\n"
            + "        .forEach(function (li) { list.appendChild(li); });\n"
            + "}\n";

    private final SecureRandom random = new SecureRandom();
    private final Map<String, JsonObject> patients = new HashMap<>();
    private final Map<String, JsonObject> clinicNames = new HashMap<>();
    private final JsonArray clinics;
    private final JsonArray prescriptions;
    private final JsonObject stock;
    private final JsonArray bills;
    private final JsonArray bookings = new JsonArray();
    /** Refill orders made on the payment page: order number to prescription number. */
    private final Map<String, String> orders = new HashMap<>();
    /** Session cookie to the patient id it was opened for. */
    private final Map<String, String> sessions = new HashMap<>();
    private int lastBooking = 250003;

    CmWebServiceHandler(DataDir data) throws IOException {
        for (JsonElement p : data.json("cmol/patients.json").getAsJsonArray()) {
            patients.put(text(p, "pid"), p.getAsJsonObject());
        }
        for (JsonElement c : data.json("cmq/clinics.json").getAsJsonObject().getAsJsonArray("clinics")) {
            clinicNames.put(text(c, "code"), c.getAsJsonObject());
        }
        clinics = data.json("cmws/clinics.json").getAsJsonArray();
        prescriptions = data.json("cmws/prescriptions.json").getAsJsonArray();
        stock = data.json("cmws/stock.json").getAsJsonObject();
        bills = data.json("cmws/bills.json").getAsJsonArray();
        LocalDate today = LocalDate.now();
        for (JsonElement b : data.json("cmws/bookings.json").getAsJsonArray()) {
            JsonObject booking = b.getAsJsonObject();
            booking.addProperty("date", today.plusDays(booking.get("daysAhead").getAsLong()).format(DAY));
            bookings.add(booking);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String context = exchange.getHttpContext().getPath();
        String service = context.substring(0, context.length() - 1);
        service = service.substring(service.lastIndexOf('/') + 1);
        String name = exchange.getRequestURI().getPath().substring(context.length());
        Map<String, String> q = HttpIo.form(exchange.getRequestURI().getRawQuery());
        String html;
        int status = 200;
        try {
            synchronized (this) {
                html = answer(exchange, service, name, q);
            }
        } catch (Refusal r) {
            html = page("Service unavailable", "<p>" + r.getMessage() + "</p>\n", "");
            status = 403;
        }
        if (html == null) {
            HttpIo.notFound(exchange);
        } else {
            HttpIo.sendText(exchange, status, "text/html", html);
        }
    }

    /** A request the service refuses, with the message its page shows. */
    private static final class Refusal extends RuntimeException {
        Refusal(String message) {
            super(message);
        }
    }

    /** The page for the request, or null for an unknown page. */
    private String answer(HttpExchange exchange, String service, String name, Map<String, String> q) {
        String pid;
        if (name.equals("index.php") && q.containsKey("key")) {
            String refusal = keyRefusal(q.get("key"));
            pid = MembershipHandler.decryptText(q.getOrDefault("pid", ""));
            if (refusal != null || pid == null) {
                throw new Refusal(refusal != null ? refusal : "Invalid request.");
            }
            if (pid.isEmpty()) {
                return page("Please log in", "<p>This service shows your own records. Please log in first: tap "
                        + "Membership at the top of the screen, log in, then come back to this page.</p>\n", "");
            }
            String id = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
            sessions.put(id, pid);
            exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + id + "; Path=/");
        } else {
            pid = sessionPatient(exchange);
            if (pid == null) {
                throw new Refusal("Your session has ended. Please open the service again from the app.");
            }
        }
        switch (service + "/" + name) {
            case "herbstock/index.php":
                return refillPage(pid);
            case "herbstock/payment.php":
                return paymentPage(pid, q.getOrDefault("rx", ""));
            case "gopd/index.php":
                return bookingPage(pid, "");
            case "gopd/book.php":
                return bookingPage(pid, book(pid, q.getOrDefault("clinic", ""), q.getOrDefault("date", ""),
                        q.getOrDefault("session", "")));
            case "ebill/index.php":
                return billPage(pid);
            default:
                return null;
        }
    }

    /** Why the key is refused, or null when it holds a time within KEY_SECONDS of now. */
    static String keyRefusal(String key) {
        String time = MembershipHandler.decryptText(key == null ? "" : key);
        if (time == null || !time.matches("\\d{1,12}")) {
            return "Invalid request.";
        }
        if (Math.abs(System.currentTimeMillis() / 1000 - Long.parseLong(time)) > KEY_SECONDS) {
            return "This page has expired. Please open the service again from the app.";
        }
        return null;
    }

    private String sessionPatient(HttpExchange exchange) {
        String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) {
            for (String cookie : cookies.split(";\\s*")) {
                if (cookie.startsWith(COOKIE + "=")) {
                    return sessions.get(cookie.substring(COOKIE.length() + 1));
                }
            }
        }
        return null;
    }

    private String refillPage(String pid) {
        StringBuilder body = new StringBuilder(patientLine(pid));
        body.append("<p><button onclick=\"android.openScanner('', '')\">Scan the clinic's code to redispense</button></p>\n"
                + "<p id=\"scan\"></p>\n<h2>Your prescriptions</h2>\n");
        int shown = 0;
        for (JsonElement e : prescriptions) {
            JsonObject rx = e.getAsJsonObject();
            if (!text(rx, "patient").equals(pid)) {
                continue;
            }
            shown++;
            body.append("<h3>").append(text(rx, "rx")).append(" - ")
                    .append(LocalDate.now().minusDays(rx.get("daysAgo").getAsLong())).append(" - ")
                    .append(clinicName(text(rx, "clinic"))).append("</h3>\n<p>").append(text(rx, "doctor"))
                    .append(", ").append(text(rx, "doses")).append(" doses, HK$ ").append(text(rx, "fee"))
                    .append(", refills left: ").append(text(rx, "refills")).append("</p>\n<p>Herbs:");
            List<String> missing = new ArrayList<>();
            for (JsonElement h : rx.getAsJsonArray("herbs")) {
                String herb = h.getAsJsonArray().get(0).getAsString();
                boolean inStock = inStock(rx, h.getAsJsonArray());
                if (!inStock) {
                    missing.add(herb);
                }
                body.append(' ').append(herb).append(' ').append(h.getAsJsonArray().get(1).getAsInt())
                        .append(" g (").append(inStock ? "in stock" : "out of stock").append(')');
            }
            body.append("</p>\n<p>");
            if (rx.get("refills").getAsInt() <= 0) {
                body.append("No refills left.");
            } else if (!missing.isEmpty()) {
                body.append("Cannot refill now: ").append(String.join(", ", missing))
                        .append(" out of stock at this clinic.");
            } else {
                body.append("<a href=\"payment.php?rx=").append(text(rx, "rx")).append("\">Refill this prescription</a>");
            }
            body.append("</p>\n");
        }
        if (shown == 0) {
            body.append("<p>You have no prescriptions.</p>\n");
        }
        return page("Prescription refill", body.toString(), "");
    }

    /** The clinic holds enough of the herb for all the doses. */
    private boolean inStock(JsonObject rx, JsonArray herb) {
        JsonObject held = stock.getAsJsonObject(text(rx, "clinic"));
        String name = herb.get(0).getAsString();
        return held != null && held.has(name)
                && held.get(name).getAsInt() >= herb.get(1).getAsInt() * rx.get("doses").getAsInt();
    }

    /** The refill order of a prescription that can be refilled, with its payment choices. */
    private String paymentPage(String pid, String rxNo) {
        for (JsonElement e : prescriptions) {
            JsonObject rx = e.getAsJsonObject();
            if (!text(rx, "rx").equals(rxNo) || !text(rx, "patient").equals(pid)) {
                continue;
            }
            boolean allInStock = true;
            for (JsonElement h : rx.getAsJsonArray("herbs")) {
                allInStock &= inStock(rx, h.getAsJsonArray());
            }
            if (rx.get("refills").getAsInt() <= 0 || !allInStock) {
                return page("Prescription refill", "<p>This prescription cannot be refilled now.</p>\n"
                        + "<p><a href=\"index.php\">Back to your prescriptions</a></p>\n", "");
            }
            String order = null;
            for (Map.Entry<String, String> o : orders.entrySet()) {
                if (o.getValue().equals(rxNo)) {
                    order = o.getKey();
                }
            }
            if (order == null) {
                order = String.format("J%06d", orders.size() + 1);
                orders.put(order, rxNo);
            }
            return page("Pay for your refill", "<p>Order " + order + " for prescription " + rxNo + ": "
                    + text(rx, "doses") + " doses at " + clinicName(text(rx, "clinic")) + ", HK$ " + text(rx, "fee")
                    + "</p>\n<p><button onclick=\"android.payment_fps('" + order + "', 'self_joborder')\">Pay by FPS"
                    + "</button></p>\n<p><a href=\"index.php\">Back to your prescriptions</a></p>\n", "");
        }
        throw new Refusal("Invalid request.");
    }

    /** The patient's bookings, today's with the scan and the fee, and the sessions open to book. */
    private String bookingPage(String pid, String message) {
        LocalDate today = LocalDate.now();
        StringBuilder body = new StringBuilder(patientLine(pid)).append(message).append("<h2>Your bookings</h2>\n");
        boolean any = false;
        for (JsonElement e : bookings) {
            JsonObject b = e.getAsJsonObject();
            if (!text(b, "patient").equals(pid) || LocalDate.parse(text(b, "date"), DAY).isBefore(today)) {
                continue;
            }
            any = true;
            JsonObject clinic = clinic(text(b, "clinic"));
            body.append("<p>").append(text(b, "ref")).append(" - ").append(dayLabel(text(b, "date"))).append(' ')
                    .append(text(b, "session")).append(" - ").append(clinicName(text(b, "clinic"))).append("</p>\n");
            if (text(b, "date").equals(today.format(DAY))) {
                body.append("<p><button onclick=\"android.openScanner('").append(pid).append("', '")
                        .append(text(b, "ref")).append("')\">Register on arrival: scan the clinic's code</button>\n")
                        .append("<button onclick=\"android.payment_fps('").append(text(b, "ref"))
                        .append("', 'self_registration')\">Pay the consultation fee (HK$ ")
                        .append(text(clinic, "fee")).append(") by FPS</button></p>\n");
            }
        }
        body.append(any ? "<p id=\"scan\"></p>\n" : "<p>You have no bookings.</p>\n").append("<h2>Book a session</h2>\n");
        for (int d = 0; d < BOOKING_DAYS; d++) {
            String date = today.plusDays(d).format(DAY);
            for (JsonElement c : clinics) {
                JsonObject clinic = c.getAsJsonObject();
                if (!open(clinic, date)) {
                    continue;
                }
                for (JsonElement s : clinic.getAsJsonArray("sessions")) {
                    String session = s.getAsJsonArray().get(0).getAsString();
                    int left = s.getAsJsonArray().get(2).getAsInt() - booked(text(clinic, "code"), date, session);
                    String label = dayLabel(date) + " " + session + " " + s.getAsJsonArray().get(1).getAsString()
                            + " - " + clinicName(text(clinic, "code"));
                    body.append(left <= 0 ? "<p>" + label + ": full</p>\n" : "<p><a href=\"book.php?clinic="
                            + text(clinic, "code") + "&amp;date=" + date + "&amp;session=" + session + "\">" + label
                            + "</a>: " + left + (left == 1 ? " place" : " places") + "</p>\n");
                }
            }
        }
        body.append("<h2>Clinics</h2>\n<p><button onclick=\"android.openGPS()\">Nearest clinic first</button></p>\n"
                + "<ul id=\"clinics\">\n");
        for (JsonElement c : clinics) {
            JsonObject clinic = c.getAsJsonObject();
            body.append("<li data-lat=\"").append(text(clinic, "lat")).append("\" data-lng=\"")
                    .append(text(clinic, "lng")).append("\">").append(clinicName(text(clinic, "code"))).append(", ")
                    .append(clinicNames.get(text(clinic, "code")).getAsJsonObject("address").get("EN").getAsString()
                            .replace("^", ", ")).append("</li>\n");
        }
        return page("Outpatient booking", body.append("</ul>\n").toString(), "");
    }

    /** Books the session; the message tells what came of it. */
    private String book(String pid, String code, String date, String session) {
        JsonObject clinic = clinic(code);
        LocalDate today = LocalDate.now();
        LocalDate day;
        try {
            day = LocalDate.parse(date, DAY);
        } catch (RuntimeException e) {
            day = null;
        }
        int quota = -1;
        if (clinic != null && day != null && !day.isBefore(today) && day.isBefore(today.plusDays(BOOKING_DAYS))
                && open(clinic, date)) {
            for (JsonElement s : clinic.getAsJsonArray("sessions")) {
                if (s.getAsJsonArray().get(0).getAsString().equals(session)) {
                    quota = s.getAsJsonArray().get(2).getAsInt();
                }
            }
        }
        if (quota < 0) {
            return "<p>There is no such session to book.</p>\n";
        }
        for (JsonElement e : bookings) {
            if (text(e, "patient").equals(pid) && text(e, "date").equals(date)) {
                return "<p>You already have a booking on " + dayLabel(date) + ".</p>\n";
            }
        }
        if (booked(code, date, session) >= quota) {
            return "<p>That session is full. Please choose another.</p>\n";
        }
        JsonObject booking = new JsonObject();
        booking.addProperty("ref", "G" + (++lastBooking));
        booking.addProperty("patient", pid);
        booking.addProperty("clinic", code);
        booking.addProperty("date", date);
        booking.addProperty("session", session);
        bookings.add(booking);
        return "<p>Booked: " + text(booking, "ref") + ", " + dayLabel(date) + " " + session + " at "
                + clinicName(code) + ".</p>\n";
    }

    private int booked(String code, String date, String session) {
        int count = 0;
        for (JsonElement e : bookings) {
            if (text(e, "clinic").equals(code) && text(e, "date").equals(date) && text(e, "session").equals(session)) {
                count++;
            }
        }
        return count;
    }

    /** The clinic sees patients on that day of the week ("days" holds 1 for Monday to 7 for Sunday). */
    private static boolean open(JsonObject clinic, String date) {
        return text(clinic, "days").indexOf('0' + LocalDate.parse(date, DAY).getDayOfWeek().getValue()) >= 0;
    }

    private String billPage(String pid) {
        StringBuilder unpaid = new StringBuilder();
        StringBuilder paid = new StringBuilder();
        int toPay = 0;
        for (JsonElement e : bills) {
            JsonObject bill = e.getAsJsonObject();
            if (!text(bill, "patient").equals(pid)) {
                continue;
            }
            boolean isPaid = bill.get("paid").getAsBoolean() || PaymentGateway.paid("self_eBill", text(bill, "bill"));
            StringBuilder row = isPaid ? paid : unpaid;
            row.append("<p>").append(text(bill, "bill")).append(" - ")
                    .append(LocalDate.now().minusDays(bill.get("daysAgo").getAsLong())).append(" - ")
                    .append(clinicName(text(bill, "clinic"))).append(" - ").append(text(bill, "item"))
                    .append(" - HK$ ").append(text(bill, "amount"));
            if (!isPaid) {
                toPay++;
                row.append(" <button onclick=\"android.payment_fps('").append(text(bill, "bill"))
                        .append("', 'self_eBill')\">Pay by FPS</button>");
            }
            row.append("</p>\n");
        }
        String count = toPay == 0 ? "no bills" : toPay == 1 ? "1 bill" : toPay + " bills";
        return page("e-Bill", patientLine(pid) + "<h2>Bills to pay</h2>\n"
                + (toPay == 0 ? "<p>None.</p>\n" : unpaid) + "<h2>Paid bills</h2>\n"
                + (paid.length() == 0 ? "<p>None.</p>\n" : paid), "android.showToast('You have " + count + " to pay.');\n");
    }

    private String patientLine(String pid) {
        JsonObject patient = patients.get(pid);
        return "<p>Patient: " + (patient == null ? "" : text(patient, "eng_name") + " ") + "(" + pid + ")</p>\n";
    }

    private JsonObject clinic(String code) {
        for (JsonElement c : clinics) {
            if (text(c, "code").equals(code)) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    private String clinicName(String code) {
        JsonObject clinic = clinicNames.get(code);
        return clinic == null ? code : clinic.getAsJsonObject("name").get("EN").getAsString();
    }

    private static String dayLabel(String date) {
        LocalDate day = LocalDate.parse(date, DAY);
        return day + " " + day.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.ENGLISH);
    }

    private static String page(String title, String body, String script) {
        return "<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"utf-8\">\n"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">\n<title>" + title
                + "</title>\n</head>\n<body>\n<h1>" + title + "</h1>\n" + body + "<script>\n" + CALLBACKS + script
                + "</script>\n</body>\n</html>\n";
    }

    private static String text(JsonElement object, String key) {
        return object.getAsJsonObject().get(key).getAsString();
    }
}
