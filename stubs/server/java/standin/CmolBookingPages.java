// Stand-in for the CM online-appointment back end's booking pages, which the app loads in a web
// view with its interface "android": the booking without payment and the booking with a cancelled
// appointment's fee (POST), the card payment order, the FPS payment enquiry (the fee settled at
// PaymentGateway) and today's appointments. A page that books tells the app the new number, or
// AP0000000000 / err when it could not book, through android.onLoad in its script.
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Locale;
import java.util.Map;

final class CmolBookingPages implements HttpHandler {
    static final String[] PAGES = {"schedulebook_nopayment.php", "schedulebook_refund.php", "VPC_3Party_Order.php",
            "fps_payment.php", "appointment_list.php"};
    /** The app id of an appointment's fee in an FPS payment request. */
    private static final String BOOKING_APP = "TWGHsOnlineAppointment";
    private static final String FAILED = "AP0000000000";

    private final CmolStore store;

    CmolBookingPages(CmolStore store) {
        this.store = store;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        String rawQuery = exchange.getRequestURI().getRawQuery();
        String form = "POST".equals(exchange.getRequestMethod())
                ? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) : rawQuery;
        Map<String, String> q = HttpIo.form(form);
        String self = "http://" + exchange.getRequestHeaders().getFirst("Host") + path;
        String body;
        synchronized (store) {
            switch (name) {
                case "schedulebook_nopayment.php":
                    body = bookWithoutPayment(q);
                    break;
                case "schedulebook_refund.php":
                    body = bookWithCancelledFee(q);
                    break;
                case "VPC_3Party_Order.php":
                    body = cardOrder(q, form, self);
                    break;
                case "fps_payment.php":
                    body = fpsEnquiry(PaymentGateway.decode(rawQuery, "b").split(",", -1), self + "?" + rawQuery);
                    break;
                default:
                    body = today(q);
            }
        }
        HttpIo.sendText(exchange, 200, "text/html", "<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>中醫網上預約</title></head><body>\n"
                + body + "</body></html>\n");
    }

    /** The page's answer to the app: the number booked, or the code's failure value, with a line of text. */
    private static String answer(String booked, String failure, String why) {
        return "<p>" + (booked == null ? why : "預約成功 Booked: " + booked) + "</p>\n"
                + "<script>android.onLoad('" + (booked == null ? failure : booked) + "');</script>\n";
    }

    private static String number(JsonObject appointment) {
        return appointment == null ? null : appointment.get("AID").getAsString();
    }

    private static String clinic(Map<String, String> q) {
        return q.getOrDefault("clinic", "") + "^" + q.getOrDefault("ward", "");
    }

    private boolean onItsDevice(Map<String, String> q) {
        JsonObject patient = store.patients.get(q.getOrDefault("pid", ""));
        return patient != null && patient.get("device").getAsString().equals(q.get("imei"));
    }

    private JsonObject book(Map<String, String> q) {
        return store.book(q.getOrDefault("pid", ""), q.getOrDefault("bookid", ""), clinic(q), q.getOrDefault("spec", ""));
    }

    private String bookWithoutPayment(Map<String, String> q) {
        if (!onItsDevice(q)) {
            return answer(null, "err", "登入時段已過，請重新登入。 Your session has ended.");
        }
        return answer(number(book(q)), FAILED, "此時段已被預約。 That time has been taken.");
    }

    /** Books with the fee of a cancelled appointment (cbillid), which moves to the new one. */
    private String bookWithCancelledFee(Map<String, String> q) {
        for (JsonObject a : store.appointmentsOf(q.getOrDefault("pid", ""))) {
            if (!CmolStore.active(a) && a.has("bill") && a.get("bill").getAsString().equals(q.get("cbillid"))
                    && a.get("reschedule").getAsString().compareTo(LocalDate.now().toString()) >= 0) {
                JsonObject booked = book(q);
                if (booked != null) {
                    booked.add("bill", a.remove("bill"));
                }
                return answer(number(booked), FAILED, "此時段已被預約。 That time has been taken.");
            }
        }
        return answer(null, FAILED, "找不到可用的預繳費。 No fee paid before can be used.");
    }

    /** A paid booking's payment makes its appointment once, with the payment as its bill; null if it could not. */
    private String bookPaid(PaymentGateway.Payment payment) {
        if (payment.outcome == null) {
            JsonObject booked = book(HttpIo.form(payment.data));
            if (booked != null) {
                booked.addProperty("bill", payment.ref);
            }
            payment.outcome = booked == null ? FAILED : number(booked);
        }
        return FAILED.equals(payment.outcome) ? null : payment.outcome;
    }

    private String fee(Map<String, String> q) {
        JsonObject spec = store.specialty(q.getOrDefault("spec", ""));
        return spec == null ? "" : " $" + spec.get("online_fee").getAsString().replace(".0", "");
    }

    /** The card gateway: a POST opens the order, the order's own address looks at it again. */
    private String cardOrder(Map<String, String> q, String form, String self) {
        PaymentGateway.Payment order = q.containsKey("ref") ? PaymentGateway.find(q.get("ref"))
                : PaymentGateway.open("card", form);
        if (order == null) {
            return "<p>找不到此付款。 No such payment.</p>\n";
        }
        Map<String, String> booking = HttpIo.form(order.data);
        if (order.paid) {
            return answer(bookPaid(order), FAILED, "付款已收，但此時段已被預約。 Paid, but the time has been taken.");
        }
        return "<h3>信用卡付款 Card payment</h3>\n<p>訂單 Order " + order.ref + "：預約費用 Booking fee" + fee(booking) + "</p>\n"
                + "<p>未收到付款。 The payment has not been received.</p>\n"
                + "<p><a href=\"" + self + "?ref=" + order.ref + "\">重新查詢 Check again</a></p>\n";
    }

    /** payment_enquiry,<pay_ref>,...: a paid booking fee books; a fee still unpaid waits. */
    private String fpsEnquiry(String[] message, String self) {
        PaymentGateway.Payment payment = message.length > 1 ? PaymentGateway.find(message[1]) : null;
        if (payment == null || !"payment_enquiry".equals(message[0])) {
            return "<p>找不到此付款。 No such payment.</p>\n";
        }
        if (!payment.paid) {
            return "<h3>轉數快付款 FPS payment</h3>\n<p>付款編號 Payment " + payment.ref + "</p>\n"
                    + "<p>等待付款。 Waiting for the payment.</p>\n"
                    + "<p><a href=\"" + self + "\">重新查詢 Check again</a></p>\n";
        }
        if (!BOOKING_APP.equals(payment.app)) {
            return "<p>已收到付款 " + payment.ref + "。 The payment has been received.</p>\n";
        }
        return answer(bookPaid(payment), FAILED, "付款已收，但此時段已被預約。 Paid, but the time has been taken.");
    }

    /** Today's appointments of the patient, each with its distance from where the phone is. */
    private String today(Map<String, String> q) {
        if (!onItsDevice(q)) {
            return "<p>登入時段已過，請重新登入。 Your session has ended.</p>\n";
        }
        double lat = parse(q.get("latitude_m"));
        double lng = parse(q.get("longitude_m"));
        String today = LocalDate.now().format(CmolStore.DAY);
        StringBuilder html = new StringBuilder("<h3>今天的預約 Today's appointments</h3>\n<ul>\n");
        int count = 0;
        for (JsonObject a : store.appointmentsOf(q.get("pid"))) {
            if (CmolStore.active(a) && a.get("date").getAsString().equals(today)) {
                JsonObject clinic = store.clinic(a.get("clinic").getAsString());
                html.append("<li>").append(a.get("AID").getAsString()).append(' ').append(CmolStore.dateTimeLabel(a))
                        .append(' ').append(store.doctor(a.get("cmp").getAsString()).get("name_tc").getAsString())
                        .append(' ').append(clinic.get("name_tc").getAsString()).append(' ')
                        .append(clinic.get("address").getAsString().replace("^", " "));
                if (lat != 0 || lng != 0) {
                    html.append(String.format(Locale.US, "（距離約 %.1f 公里 about %.1f km away）", km(lat, lng, clinic), km(lat, lng, clinic)));
                }
                html.append(" <button onclick=\"android.openScanner('").append(q.get("pid")).append("', '")
                        .append(a.get("AID").getAsString()).append("')\">到診登記 Register arrival</button></li>\n");
                count++;
            }
        }
        return html.append("</ul>\n").append(count == 0 ? "<p>今天沒有預約。 No appointments today.</p>\n" : "").toString();
    }

    private static double parse(String number) {
        try {
            return Double.parseDouble(number);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Great-circle distance from the phone to the clinic. */
    private static double km(double lat, double lng, JsonObject clinic) {
        double lat2 = Math.toRadians(clinic.get("lat").getAsDouble());
        double lat1 = Math.toRadians(lat);
        double dLng = Math.toRadians(clinic.get("lng").getAsDouble() - lng);
        double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }
}
