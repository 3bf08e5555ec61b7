// Stand-in for the payment services that take an online fee: the FPS gateway at
// TwghApp.getURL_FPS() (gateway.php?b=<base64 of a comma-separated message>), which opens a
// payment on "payment_request" and hands the interbank payment app its payload on "get_payload",
// and the card gateway's orders. A billing service: every payment stays unpaid; only a test's own
// call (pay) may set one paid.
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

public final class PaymentGateway implements HttpHandler {
    /** A payment: its ids, the app (merchant service) and data it was opened for, and its state. */
    static final class Payment {
        final String id;
        final String ref;
        final String app;
        final String data;
        /**
         * Stays false until a test calls pay; nothing else here sets it, unlike the real gateway,
         * where the payer's bank settling the payment does.
         */
        boolean paid;
        /** What the merchant made of it once paid (an appointment number), so it is made once. */
        String outcome;

        Payment(int number, String app, String data) {
            this.id = "PAY" + number;
            this.ref = "REF" + number;
            this.app = app;
            this.data = data;
        }
    }

    private static final List<Payment> PAYMENTS = new ArrayList<>();
    private static final String NO_APP = "請先安裝支援轉數快的銀行或電子錢包應用程式。 Please install a banking or wallet app that takes FPS.";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String[] message = decode(exchange.getRequestURI().getRawQuery(), "b").split(",", -1);
        JsonObject reply = new JsonObject();
        reply.addProperty("result", "0");
        synchronized (PAYMENTS) {
            Payment payment = null;
            if ("payment_request".equals(message[0]) && message.length >= 10) {
                payment = open(message[3], String.join(",", Arrays.copyOfRange(message, 7, message.length - 2)));
            } else if ("get_payload".equals(message[0]) && message.length >= 5) {
                payment = find(message[4]);
            }
            if (payment != null) {
                reply.addProperty("result", "1");
            }
            reply.addProperty("pay_id", payment == null ? "" : payment.id);
            reply.addProperty("pay_ref", payment == null ? "" : payment.ref);
        }
        reply.addProperty("msg_no_app", NO_APP);
        HttpIo.sendText(exchange, 200, "application/json", reply.toString());
    }

    /** A field of a raw query, base64-decoded; its '+' stays a '+', as the app does not encode it. */
    static String decode(String rawQuery, String name) {
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            if (pair.startsWith(name + "=")) {
                try {
                    String value = URLDecoder.decode(pair.substring(name.length() + 1).replace("+", "%2B"), StandardCharsets.UTF_8);
                    return new String(Base64.getMimeDecoder().decode(value), StandardCharsets.UTF_8);
                } catch (IllegalArgumentException e) {
                    return "";
                }
            }
        }
        return "";
    }

    /** Opens an unpaid payment for the app's data. */
    static Payment open(String app, String data) {
        synchronized (PAYMENTS) {
            Payment payment = new Payment(100001 + PAYMENTS.size(), app, data);
            PAYMENTS.add(payment);
            return payment;
        }
    }

    /** The payment with this id or reference, or null. */
    static Payment find(String idOrRef) {
        synchronized (PAYMENTS) {
            for (Payment payment : PAYMENTS) {
                if (payment.id.equals(idOrRef) || payment.ref.equals(idOrRef)) {
                    return payment;
                }
            }
            return null;
        }
    }

    /** Whether a payment opened by the app (merchant service) for this data has been paid. */
    static boolean paid(String app, String data) {
        synchronized (PAYMENTS) {
            for (Payment payment : PAYMENTS) {
                if (payment.paid && payment.app.equals(app) && payment.data.equals(data)) {
                    return true;
                }
            }
            return false;
        }
    }

    /** The payer's bank settles the payment: for a test's own call only. */
    public static void pay(String idOrRef) {
        synchronized (PAYMENTS) {
            find(idOrRef).paid = true;
        }
    }
}
