// Stand-in for the CM online-appointment handler (handler.php?fun=<name>&..., GET or POST, every reply a
// JSON array but the plain new number of a change): the config look-ups, patient access, login,
// registration and password change, times to book, holds, fees, appointments listed, changed and
// cancelled, and the self-registration scan at the clinic, computed from the request and the
// records and state of CmolStore.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import io.jsonwebtoken.JwtException;
import io.jsonwebtoken.Jwts;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class CmolHandler implements HttpHandler {
    /** Registrations (password SMS) allowed per patient number while the server runs. */
    private static final int REGISTRATION_TRIES = 3;
    /** Days a cancelled appointment's online fee stays good for another booking. */
    private static final int BILL_DAYS = 60;
    /** The key that the clinics' counter codes are signed with. */
    private static final byte[] COUNTER_CODE_KEY = "Cm-Counter-Code-Key-0123456789ab".getBytes(StandardCharsets.UTF_8);

    private final CmolStore store;
    private final Map<String, Integer> registrations = new ConcurrentHashMap<>();

    CmolHandler(CmolStore store) {
        this.store = store;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = HttpIo.form(exchange.getRequestURI().getRawQuery());
        query.putAll(HttpIo.formBody(exchange));
        String fun = query.getOrDefault("fun", "");
        String reply;
        synchronized (store) {
            if ("self_registration_scanned".equals(fun)) {
                // The app opens this one in its web view: a page.
                HttpIo.sendText(exchange, 200, "text/html", "<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\">"
                        + "</head><body>\n<p>" + selfRegistration(query.getOrDefault("pid", ""),
                        query.getOrDefault("appid", ""), query.getOrDefault("b", "")) + "</p>\n</body></html>\n");
                return;
            }
            reply = "change_nopayment_appointment".equals(fun) ? change(query) : dispatch(fun, query).toString();
        }
        HttpIo.sendText(exchange, 200, fun.startsWith("change") ? "text/plain" : "application/json", reply);
    }

    private JsonArray dispatch(String fun, Map<String, String> q) {
        switch (fun) {
            // config and look-ups
            case "listClinic":
                return clinicRows(null);
            case "listAppDate":
            case "enquiry_appdate":
                return dayRows(q.get("clinic"));
            case "listCMP":
                return doctorRows(store.doctors, false);
            case "listSpecialty":
                return specialtyRows(store.specialties);
            case "listClinicAddress":
                return addressRows();
            case "enquiry_clinic":
                return clinicRows("1".equals(q.get("clinictype")));
            case "enquiry_para_specialty_new":
                return specialtiesOn(q.getOrDefault("clinic", ""), q.getOrDefault("appdate", ""));
            case "enquiry_para_cmp_new":
                return doctorsOn(q.getOrDefault("clinic", ""), q.getOrDefault("appdate", ""), q.getOrDefault("spec", ""));
            case "enquiry_cmp_info":
                return doctorInfo(q.getOrDefault("cmp", ""), q.getOrDefault("spec", ""));
            case "getnoPaymentStr":
                return notice(q.getOrDefault("page", ""));
            // access, patients, login
            case "enquiry_vip_login":
                return vipDevice(q.getOrDefault("imei", ""));
            case "enquiry_single_login_validation":
                return singleLogin(q.getOrDefault("pid", ""), q.getOrDefault("imei", ""));
            case "enquiry_patient":
                if (q.containsKey("dobhkid")) {
                    return register(q.getOrDefault("u", ""), q.get("dobhkid"), q.getOrDefault("mob", ""));
                }
                if (q.containsKey("npw")) {
                    return changePassword(q.getOrDefault("u", ""), q.getOrDefault("pw", ""), q.get("npw"));
                }
                return login(q.getOrDefault("u", ""), q.getOrDefault("pw", ""));
            case "updateIMEI":
                return err(store.bindDevice(q.getOrDefault("pid", ""), q.getOrDefault("newIMEI", "")) ? "0" : "1");
            case "appointment_record_number":
                return appointmentNumbers(q.getOrDefault("pid", ""));
            case "appointment_record_for_logined_users":
                return todaysAppointments(q.getOrDefault("pid", ""));
            // booking
            case "enquiry_directly_timeslot":
                return earliestTime(q);
            case "enquiry_timeslot":
                return q.containsKey("cmp") ? doctorsTimes(q) : sessionsLeft(q);
            case "lockSlot":
                return hold(q);
            case "check_booking_cmp":
                return bookingCheck(q);
            case "enquiry_appointment_fee":
                return fee(q.getOrDefault("spec", ""), q.getOrDefault("cmp", ""));
            case "checkCancelBill":
                return cancelledBills(q.getOrDefault("pid", ""));
            case "checkAppointmentBlock":
                return block(q.getOrDefault("pid", ""));
            // my appointments
            case "appointment_record":
            case "appointment_record_nopayment":
                return records(q, "appointment_record_nopayment".equals(fun));
            case "delete_appointment":
                return cancel(q);
            default:
                JsonArray unknown = err("1");
                unknown.get(0).getAsJsonObject().addProperty("err_msg", "Unknown fun: " + fun);
                return unknown;
        }
    }

    // ---- config and look-ups ----

    private static JsonObject row(String type, String id, String tc, String sc, String en) {
        JsonObject row = new JsonObject();
        row.addProperty("code_type", type);
        row.addProperty("code_id", id);
        row.addProperty("code_name_tc", tc);
        row.addProperty("code_name_sc", sc);
        row.addProperty("code_name_en", en);
        return row;
    }

    private static JsonArray blank(String type) {
        JsonArray rows = new JsonArray();
        rows.add(row(type, "", "", "", ""));
        return rows;
    }

    /** All clinics (mobile null), else the blank first choice and the centres or the mobile clinics. */
    private JsonArray clinicRows(Boolean mobile) {
        JsonArray rows = mobile == null ? new JsonArray() : blank("clinic");
        for (JsonElement c : store.clinics) {
            JsonObject clinic = c.getAsJsonObject();
            String id = clinic.get("code_id").getAsString();
            if (mobile == null || mobile == id.contains("MC")) {
                rows.add(row("clinic", id, clinic.get("name_tc").getAsString(), clinic.get("address").getAsString(),
                        clinic.get("name_en").getAsString()));
            }
        }
        return rows;
    }

    private JsonArray addressRows() {
        JsonArray rows = new JsonArray();
        for (JsonElement c : store.clinics) {
            JsonObject clinic = c.getAsJsonObject();
            rows.add(row("clinicaddress", clinic.get("code_id").getAsString(), clinic.get("address").getAsString(),
                    clinic.get("address").getAsString(), clinic.get("address_en").getAsString()));
        }
        return rows;
    }

    /** The bookable days on which the clinic (any clinic when none is named) has a session. */
    private JsonArray dayRows(String clinicId) {
        JsonArray rows = new JsonArray();
        for (LocalDate day : store.bookingDays()) {
            if (!store.sessions(clinicId == null || clinicId.isEmpty() ? null : clinicId, day).isEmpty()) {
                String label = CmolStore.dayLabel(day);
                rows.add(row("appdate", day.format(CmolStore.DAY), label, label,
                        day + " (" + day.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.ENGLISH) + ")"));
            }
        }
        return rows;
    }

    private JsonArray specialtyRows(Iterable<JsonElement> specialties) {
        JsonArray rows = blank("specialty");
        for (JsonElement s : specialties) {
            JsonObject spec = s.getAsJsonObject();
            rows.add(row("specialty", spec.get("code").getAsString(), spec.get("name_tc").getAsString(),
                    spec.get("name_sc").getAsString(), spec.get("name_en").getAsString()));
        }
        return rows;
    }

    /** Doctor rows; anyDoctor puts first the row with no name, which searches all doctors. */
    private static JsonArray doctorRows(Iterable<JsonElement> doctors, boolean anyDoctor) {
        JsonArray rows = anyDoctor ? blank("cmp") : new JsonArray();
        for (JsonElement d : doctors) {
            JsonObject doctor = d.getAsJsonObject();
            rows.add(row("cmp", doctor.get("uid").getAsString(), doctor.get("name_tc").getAsString(),
                    doctor.get("name_tc").getAsString(), doctor.get("name_en").getAsString()));
        }
        return rows;
    }

    private LocalDate day(String yyyyMMdd) {
        try {
            return LocalDate.parse(yyyyMMdd, CmolStore.DAY);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The specialties of the doctors who sit at the clinic on the day. */
    private JsonArray specialtiesOn(String clinicId, String date) {
        LocalDate day = day(date);
        Set<JsonElement> found = new LinkedHashSet<>();
        if (day != null && !clinicId.isEmpty()) {
            for (JsonObject[] sitting : store.sessions(clinicId, day)) {
                for (JsonElement code : sitting[0].getAsJsonArray("specialties")) {
                    found.add(store.specialty(code.getAsString()));
                }
            }
        }
        return specialtyRows(found);
    }

    /** The doctors of the specialty who sit at the clinic on the day; none gives an empty list. */
    private JsonArray doctorsOn(String clinicId, String date, String spec) {
        LocalDate day = day(date);
        Set<JsonElement> found = new LinkedHashSet<>();
        if (day != null && !clinicId.isEmpty()) {
            for (JsonObject[] sitting : store.sessions(clinicId, day)) {
                if (practises(sitting[0], spec)) {
                    found.add(sitting[0]);
                }
            }
        }
        return found.isEmpty() ? new JsonArray() : doctorRows(found, true);
    }

    /** Doctors whose name holds cmp and who practise the specialty named spec (either may be empty). */
    private JsonArray doctorInfo(String cmp, String spec) {
        JsonArray rows = new JsonArray();
        for (JsonElement d : store.doctors) {
            JsonObject doctor = d.getAsJsonObject();
            boolean nameMatches = (doctor.get("name_tc").getAsString() + "|" + doctor.get("name_en").getAsString())
                    .toLowerCase().contains(cmp.trim().toLowerCase());
            StringBuilder specs = new StringBuilder();
            boolean specMatches = spec.isEmpty();
            for (JsonElement code : doctor.getAsJsonArray("specialties")) {
                JsonObject specialty = store.specialty(code.getAsString());
                specs.append(specs.length() > 0 ? "^" : "").append(specialty.get("name_tc").getAsString());
                specMatches |= spec.equals(specialty.get("name_tc").getAsString())
                        || spec.equals(specialty.get("name_en").getAsString());
            }
            if (nameMatches && specMatches) {
                StringBuilder prof = new StringBuilder(doctor.get("reg").getAsString());
                for (JsonElement q : doctor.getAsJsonArray("qualifications")) {
                    prof.append('^').append(q.getAsString());
                }
                JsonObject row = new JsonObject();
                row.addProperty("uname", doctor.get("name_tc").getAsString());
                row.addProperty("prof", prof.toString());
                row.addProperty("img", doctor.get("img").getAsString());
                row.addProperty("cmp_spec", specs.toString());
                rows.add(row);
            }
        }
        return rows.isEmpty() ? err("1") : rows;
    }

    /** The notice of a page: "confirm" and "mobileconfirm" under msg_str, "history" under msg_str2. */
    private JsonArray notice(String page) {
        JsonArray rows = new JsonArray();
        if (store.notices.has(page)) {
            JsonObject row = new JsonObject();
            row.addProperty("history".equals(page) ? "msg_str2" : "msg_str", store.notices.get(page).getAsString());
            rows.add(row);
        }
        return rows;
    }

    // ---- access, patients, login ----

    private static JsonArray err(String code) {
        JsonObject row = new JsonObject();
        row.addProperty("err", code);
        JsonArray rows = new JsonArray();
        rows.add(row);
        return rows;
    }

    private static String text(JsonObject patient, String key) {
        return patient.get(key).getAsString();
    }

    /** While the service is open to VIPs only: "0" for a device that a VIP patient is logged in on. */
    private JsonArray vipDevice(String imei) {
        for (JsonObject patient : store.patients.values()) {
            if (!text(patient, "vip").isEmpty() && !imei.isEmpty() && imei.equals(text(patient, "device"))) {
                return err("0");
            }
        }
        return err("1");
    }

    /** "0" when the patient is bound to this device, "3" when another device logged in since. */
    private JsonArray singleLogin(String pid, String imei) {
        JsonObject patient = store.patients.get(pid);
        if (patient == null) {
            return err("1");
        }
        return err(text(patient, "device").equals(imei) ? "0" : "3");
    }

    /** Patient number, mobile, date of birth and identity card must match; a new password goes by SMS. */
    private JsonArray register(String pid, String dobHkid, String mobile) {
        int tries = registrations.merge(pid, 1, Integer::sum);
        if (tries > REGISTRATION_TRIES) {
            return err("2");
        }
        JsonObject patient = store.patients.get(pid);
        if (patient == null || !mobile.equals(text(patient, "mobile"))
                || !dobHkid.equalsIgnoreCase(text(patient, "dob") + text(patient, "hkid"))) {
            return err("1");
        }
        String password = store.newPassword();
        patient.addProperty("password", password);
        store.sendSms(mobile, "Your online appointment password for " + pid + " is " + password);
        return err("0");
    }

    private boolean passwordHolds(JsonObject patient, String password) {
        return patient != null && !password.isEmpty() && password.equals(text(patient, "password"));
    }

    private JsonArray changePassword(String pid, String password, String newPassword) {
        JsonObject patient = store.patients.get(pid);
        if (!passwordHolds(patient, password) || newPassword.isEmpty()) {
            return err("1");
        }
        patient.addProperty("password", newPassword);
        return err("0");
    }

    /** A new session token for the patient; the device is bound afterwards by updateIMEI. */
    private JsonArray login(String pid, String password) {
        JsonObject patient = store.patients.get(pid);
        if (!passwordHolds(patient, password)) {
            return err("1");
        }
        String token = store.newToken();
        patient.addProperty("token", token);
        JsonArray reply = err("0");
        JsonObject row = reply.get(0).getAsJsonObject();
        row.addProperty("user_token", token);
        row.addProperty("vip", text(patient, "vip"));
        row.addProperty("Patient_ID", pid);
        row.addProperty("Mask_Name", text(patient, "mask_name"));
        row.addProperty("Chi_Name", text(patient, "chi_name"));
        row.addProperty("Eng_Name", text(patient, "eng_name"));
        return reply;
    }

    /** Appointments still to come, and those cancelled. */
    private JsonArray appointmentNumbers(String pid) {
        String today = LocalDate.now().format(CmolStore.DAY);
        int existing = 0;
        int deleted = 0;
        for (JsonObject a : store.appointmentsOf(pid)) {
            if (!CmolStore.active(a)) {
                deleted++;
            } else if (a.get("date").getAsString().compareTo(today) >= 0) {
                existing++;
            }
        }
        JsonObject row = new JsonObject();
        row.addProperty("Existing_Appointment", String.valueOf(existing));
        row.addProperty("Deleted_Appointment", String.valueOf(deleted));
        JsonArray rows = new JsonArray();
        rows.add(row);
        return rows;
    }

    /**
     * The patient at the clinic scanned its counter code (a JWT signed with the clinics' key) for
     * today's active appointment appid: the appointment is marked arrived. Returns what the page says.
     */
    private String selfRegistration(String pid, String aid, String counterCode) {
        try {
            if (!"cm-clinic".equals(Jwts.parser().setSigningKey(COUNTER_CODE_KEY).parseClaimsJws(counterCode)
                    .getBody().getIssuer())) {
                return "無效的二維碼 This is not a clinic's registration code.";
            }
        } catch (JwtException | IllegalArgumentException e) {
            return "無效的二維碼 This is not a clinic's registration code.";
        }
        for (JsonObject a : store.appointmentsOf(pid)) {
            if (a.get("AID").getAsString().equals(aid) && CmolStore.active(a)
                    && a.get("date").getAsString().equals(LocalDate.now().format(CmolStore.DAY))) {
                a.addProperty("arrived", true);
                return "登記成功 You are registered for appointment " + aid + " (" + CmolStore.dateTimeLabel(a)
                        + "). Please wait to be called.";
            }
        }
        return "找不到今日的預約 There is no appointment " + aid + " of yours today.";
    }

    /** The patient's appointments of today; status 0 is active, 1 cancelled. */
    private JsonArray todaysAppointments(String pid) {
        String today = LocalDate.now().format(CmolStore.DAY);
        JsonArray rows = new JsonArray();
        for (JsonObject a : store.appointmentsOf(pid)) {
            if (a.get("date").getAsString().equals(today)) {
                JsonObject row = new JsonObject();
                row.addProperty("AID", a.get("AID").getAsString());
                row.addProperty("ADate_Str", CmolStore.dateTimeLabel(a));
                row.addProperty("SpecName", text(store.specialty(a.get("spec").getAsString()), "name_tc"));
                row.addProperty("User_Name", text(store.doctor(a.get("cmp").getAsString()), "name_tc"));
                row.addProperty("Clinic_Name", text(store.clinic(a.get("clinic").getAsString()), "name_tc"));
                row.addProperty("status", a.get("status").getAsInt());
                rows.add(row);
            }
        }
        return rows;
    }

    // ---- booking ----

    /** The patient whose request comes from the device the patient logged in on last, else null. */
    private JsonObject inSession(Map<String, String> q) {
        JsonObject patient = store.patients.get(q.getOrDefault("pid", ""));
        return patient != null && text(patient, "device").equals(q.get("imei")) ? patient : null;
    }

    private JsonArray expired() {
        JsonArray reply = err("2");
        reply.get(0).getAsJsonObject().addProperty("err_msg", store.notices.get("expired").getAsString());
        return reply;
    }

    private static String clinicOf(Map<String, String> q) {
        return q.getOrDefault("clinic", "") + "^" + q.getOrDefault("ward", "");
    }

    private static boolean practises(JsonObject doctor, String spec) {
        return spec.isEmpty() || doctor.getAsJsonArray("specialties").toString().contains("\"" + spec + "\"");
    }

    /** A time of a doctor's session: free (s 0) or taken (s 1), with its booking id. */
    private static JsonObject slot(JsonObject doctor, JsonObject session, LocalDate day, String time, boolean free) {
        String uid = text(doctor, "uid");
        JsonObject row = new JsonObject();
        row.addProperty("s", free ? 0 : 1);
        row.addProperty("ap", session.get("ap").getAsInt());
        row.addProperty("bid", CmolStore.bookingId(uid, day.format(CmolStore.DAY), time));
        row.addProperty("bt", time);
        row.addProperty("sch", uid + "-" + session.get("ap").getAsInt());
        row.addProperty("ser", doctor.getAsJsonArray("specialties").get(0).getAsString());
        return row;
    }

    /**
     * The doctor's earliest free time at the clinic from the day asked on: one row, with no booking
     * id when every time is taken; none when the doctor does not sit there.
     */
    private JsonArray earliestTime(Map<String, String> q) {
        JsonObject doctor = store.doctor(q.getOrDefault("cmp", ""));
        LocalDate from = day(q.getOrDefault("app_date", ""));
        JsonArray rows = new JsonArray();
        JsonObject found = null;
        for (LocalDate day : store.bookingDays()) {
            for (JsonObject[] sitting : store.sessions(clinicOf(q), day)) {
                if (sitting[0] != doctor || (from != null && day.isBefore(from))) {
                    continue;
                }
                for (String time : store.freeTimes(doctor, sitting[1], day, q.getOrDefault("pid", ""))) {
                    if (found == null || time.compareTo(found.get("bt").getAsString()) < 0) {
                        found = slot(doctor, sitting[1], day, time, true);
                        found.addProperty("uid", text(doctor, "uid"));
                        found.addProperty("un", text(doctor, "name_tc"));
                        found.addProperty("bd", day.format(CmolStore.DAY));
                        found.addProperty("loc", text(store.specialty(found.get("ser").getAsString()), "loc"));
                    }
                }
                if (rows.isEmpty()) {
                    JsonObject full = new JsonObject();
                    full.addProperty("s", 1);
                    full.addProperty("bid", "");
                    rows.add(full);
                }
            }
            if (found != null) {
                rows.set(0, found);
                break;
            }
        }
        return rows;
    }

    /** Every time of the doctor's sessions at the clinic on the day, free or taken. */
    private JsonArray doctorsTimes(Map<String, String> q) {
        if (inSession(q) == null) {
            return expired();
        }
        JsonObject doctor = store.doctor(q.get("cmp"));
        LocalDate day = day(q.getOrDefault("app_date", ""));
        JsonArray rows = new JsonArray();
        if (doctor == null || day == null || !practises(doctor, q.getOrDefault("spec", ""))) {
            return rows;
        }
        for (JsonObject[] sitting : store.sessions(clinicOf(q), day)) {
            if (sitting[0] == doctor) {
                List<String> free = store.freeTimes(doctor, sitting[1], day, q.get("pid"));
                for (String time : CmolStore.times(sitting[1], day)) {
                    rows.add(slot(doctor, sitting[1], day, time, free.contains(time)));
                }
            }
        }
        return rows;
    }

    /** Per doctor of the specialty and session at the clinic on the day: how many times are left. */
    private JsonArray sessionsLeft(Map<String, String> q) {
        if (inSession(q) == null) {
            return expired();
        }
        LocalDate day = day(q.getOrDefault("app_date", ""));
        JsonArray rows = new JsonArray();
        for (JsonObject[] sitting : day == null ? List.<JsonObject[]>of() : store.sessions(clinicOf(q), day)) {
            if (practises(sitting[0], q.getOrDefault("spec", ""))) {
                int left = store.freeTimes(sitting[0], sitting[1], day, q.get("pid")).size();
                JsonObject row = new JsonObject();
                row.addProperty("s", left > 0 ? 0 : 1);
                row.addProperty("nbr", left);
                row.addProperty("ap", sitting[1].get("ap").getAsInt());
                row.addProperty("un", text(sitting[0], "name_tc"));
                row.addProperty("uid", text(sitting[0], "uid"));
                rows.add(row);
            }
        }
        return rows.isEmpty() ? err("1") : rows;
    }

    /** m=1 holds the time for the patient ("1" when someone else has it), m=0 lets it go. */
    private JsonArray hold(Map<String, String> q) {
        if (inSession(q) == null) {
            return expired();
        }
        String pid = q.get("pid");
        String bookingId = q.getOrDefault("bookid", "");
        if ("0".equals(q.get("m"))) {
            store.release(pid, bookingId);
            return err("0");
        }
        return err(store.hold(pid, bookingId) ? "0" : "1");
    }

    /**
     * "1" when the patient already has an appointment to come with the doctor (other than the one
     * being changed), "2" with the doctor's message when the doctor leaves one, else "0".
     */
    private JsonArray bookingCheck(Map<String, String> q) {
        JsonArray reply = err("0");
        JsonObject row = reply.get(0).getAsJsonObject();
        row.addProperty("err_msg", "");
        row.addProperty("after_msg", store.notices.get("after").getAsString());
        JsonObject doctor = store.doctor(q.getOrDefault("cmp", ""));
        String today = LocalDate.now().format(CmolStore.DAY);
        for (JsonObject a : store.appointmentsOf(q.getOrDefault("pid", ""))) {
            if (CmolStore.active(a) && a.get("cmp").getAsString().equals(q.get("cmp"))
                    && a.get("date").getAsString().compareTo(today) >= 0
                    && !a.get("AID").getAsString().equals("AP" + q.getOrDefault("oaid", ""))) {
                row.addProperty("err", "1");
                row.addProperty("err_msg", store.notices.get("repeat").getAsString());
                return reply;
            }
        }
        if (doctor != null && doctor.has("message")) {
            row.addProperty("err", "2");
            row.addProperty("err_msg", text(doctor, "message"));
        }
        return reply;
    }

    /** The specialty's consultation and online booking fees (the doctor's first specialty when none is given). */
    private JsonArray fee(String spec, String cmp) {
        JsonObject specialty = store.specialty(spec);
        JsonObject doctor = store.doctor(cmp);
        if (specialty == null && doctor != null) {
            specialty = store.specialty(doctor.getAsJsonArray("specialties").get(0).getAsString());
        }
        JsonArray rows = new JsonArray();
        if (specialty != null) {
            JsonObject row = new JsonObject();
            row.addProperty("Charge_Price", text(specialty, "fee"));
            row.addProperty("ONLINEAP_charge", text(specialty, "online_fee"));
            rows.add(row);
        }
        return rows;
    }

    /** The online fees of the patient's cancelled appointments that another booking may still use. */
    private JsonArray cancelledBills(String pid) {
        JsonArray rows = new JsonArray();
        String today = LocalDate.now().toString();
        for (JsonObject a : store.appointmentsOf(pid)) {
            if (!CmolStore.active(a) && a.has("bill") && a.has("reschedule")
                    && a.get("reschedule").getAsString().compareTo(today) >= 0) {
                JsonObject row = new JsonObject();
                row.addProperty("Bill_ID", a.get("bill").getAsString());
                row.addProperty("Available_Date", a.get("reschedule").getAsString());
                rows.add(row);
            }
        }
        return rows;
    }

    private JsonArray block(String pid) {
        LocalDate until = store.blockedUntil(pid);
        JsonObject row = new JsonObject();
        row.addProperty("blocked", until == null ? "0" : "2");
        if (until != null) {
            row.addProperty("err_msg", String.format(store.notices.get("blocked").getAsString(), until));
        }
        JsonArray rows = new JsonArray();
        rows.add(row);
        return rows;
    }

    /**
     * Moves the patient's appointment "AP" + ap to the time of bid: the new number without its
     * "AP" as plain text, or an err object when the session, the old appointment or the time fails.
     */
    private String change(Map<String, String> q) {
        if (inSession(q) == null) {
            return expired().get(0).toString();
        }
        String pid = q.get("pid");
        JsonObject old = null;
        for (JsonObject a : store.appointmentsOf(pid)) {
            if (CmolStore.active(a) && a.get("AID").getAsString().equals("AP" + q.get("ap"))
                    && a.get("changes").getAsInt() > 0) {
                old = a;
            }
        }
        JsonObject booked = old == null ? null
                : store.book(pid, q.getOrDefault("bid", ""), clinicOf(q), q.getOrDefault("spec", ""));
        if (booked == null) {
            JsonObject refused = err("1").get(0).getAsJsonObject();
            refused.addProperty("err_msg", store.notices.get("unchanged").getAsString());
            return refused.toString();
        }
        old.addProperty("status", 1);
        booked.addProperty("changes", old.get("changes").getAsInt() - 1);
        if (old.has("bill")) {
            booked.add("bill", old.remove("bill"));
        }
        return booked.get("AID").getAsString().substring(2);
    }

    // ---- my appointments ----

    private static LocalDateTime when(JsonObject appointment) {
        return LocalDate.parse(appointment.get("date").getAsString(), CmolStore.DAY)
                .atTime(LocalTime.parse(appointment.get("time").getAsString(), DateTimeFormatter.ofPattern("HHmm")));
    }

    /**
     * The patient's appointments: flag 0 those to come, 1 the cancelled, 2 all, in time order. The
     * no-payment list marks the app's bookings APPNEW, the other APPUSR.
     */
    private JsonArray records(Map<String, String> q, boolean noPayment) {
        JsonObject patient = inSession(q);
        if (patient == null) {
            return err("2");
        }
        String flag = q.getOrDefault("flag", "0");
        List<JsonObject> list = new ArrayList<>(store.appointmentsOf(text(patient, "pid")));
        list.sort(Comparator.comparing(CmolHandler::when));
        JsonArray rows = new JsonArray();
        for (JsonObject a : list) {
            boolean active = CmolStore.active(a);
            boolean soon = !when(a).minusHours(1).isAfter(LocalDateTime.now());
            if ("0".equals(flag) && (!active || a.get("date").getAsString().compareTo(LocalDate.now().format(CmolStore.DAY)) < 0)
                    || "1".equals(flag) && active) {
                continue;
            }
            JsonObject clinic = store.clinic(a.get("clinic").getAsString());
            boolean fromApp = "app".equals(a.get("from").getAsString());
            String user = fromApp ? (noPayment ? "APPNEW" : "APPUSR") : "CENTRE";
            JsonObject row = new JsonObject();
            row.addProperty("AID", a.get("AID").getAsString());
            row.addProperty("ADate_Str", CmolStore.dateTimeLabel(a));
            row.addProperty("SpecName", text(store.specialty(a.get("spec").getAsString()), "name_tc"));
            row.addProperty("User_Name", text(store.doctor(a.get("cmp").getAsString()), "name_tc"));
            row.addProperty("Clinic_Name", text(clinic, "name_tc"));
            row.addProperty("reschedule", a.has("reschedule") && a.has("bill") ? a.get("reschedule").getAsString() : "");
            row.addProperty("status", a.get("status").getAsString());
            row.addProperty("Type", active ? "0" : "1");
            row.addProperty("Chi_Name", text(patient, "chi_name"));
            row.addProperty("cc", a.get("clinic").getAsString().split("\\^")[0]);
            row.addProperty("hasChangeQuota", soon ? "-10" : a.get("changes").getAsString());
            row.addProperty("bookfrom", fromApp ? "app" : "centre");
            row.addProperty("isVIP", text(patient, "vip").isEmpty() ? "no" : "yes");
            row.addProperty("Clinic_Address_Str", text(clinic, "address").replace("^", " "));
            row.addProperty("Clinic_Phone_Str", text(clinic, "phone"));
            row.addProperty("AUser_ID", user);
            row.addProperty("ACreate_User", user);
            row.addProperty("canCancel", active && !soon ? "yes" : "no");
            rows.add(row);
        }
        return rows;
    }

    /**
     * Cancels the patient's appointment "AP" + ap: "1" when it is cancelled already or less than
     * an hour away, "3" from a device the patient is no longer logged in on. A fee paid online
     * stays good for another booking for BILL_DAYS.
     */
    private JsonArray cancel(Map<String, String> q) {
        if (inSession(q) == null) {
            return err("3");
        }
        for (JsonObject a : store.appointmentsOf(q.get("pid"))) {
            if (CmolStore.active(a) && a.get("AID").getAsString().equals("AP" + q.get("ap"))
                    && when(a).minusHours(1).isAfter(LocalDateTime.now())) {
                a.addProperty("status", 1);
                if (a.has("bill")) {
                    a.addProperty("reschedule", LocalDate.now().plusDays(BILL_DAYS).toString());
                }
                return err("0");
            }
        }
        return err("1");
    }
}
