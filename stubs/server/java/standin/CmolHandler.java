// Stand-in for the CM online-appointment handler (handler.php?fun=<name>&..., GET or POST, every reply a
// JSON array): the config look-ups, patient access, login, registration and password change,
// computed from the request and the records and state of CmolStore.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class CmolHandler implements HttpHandler {
    /** Registrations (password SMS) allowed per patient number while the server runs. */
    private static final int REGISTRATION_TRIES = 3;

    private final CmolStore store;
    private final Map<String, Integer> registrations = new ConcurrentHashMap<>();

    CmolHandler(CmolStore store) {
        this.store = store;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = HttpIo.form(exchange.getRequestURI().getRawQuery());
        query.putAll(HttpIo.formBody(exchange));
        JsonArray reply;
        synchronized (store) {
            reply = dispatch(query.getOrDefault("fun", ""), query);
        }
        HttpIo.sendText(exchange, 200, "application/json", reply.toString());
    }

    private JsonArray dispatch(String fun, Map<String, String> q) {
        switch (fun) {
            // C.1 config and look-ups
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
            // C.2 access, patients, login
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
                return updateDevice(q.getOrDefault("pid", ""), q.getOrDefault("newIMEI", ""));
            case "appointment_record_number":
                return appointmentNumbers(q.getOrDefault("pid", ""));
            case "appointment_record_for_logined_users":
                return todaysAppointments(q.getOrDefault("pid", ""));
            default:
                JsonArray unknown = err("1");
                unknown.get(0).getAsJsonObject().addProperty("err_msg", "Unknown fun: " + fun);
                return unknown;
        }
    }

    // ---- C.1 ----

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
                if (spec.isEmpty() || sitting[0].getAsJsonArray("specialties").toString().contains("\"" + spec + "\"")) {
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

    // ---- C.2 ----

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

    private JsonArray updateDevice(String pid, String imei) {
        JsonObject patient = store.patients.get(pid);
        if (patient == null || imei.isEmpty()) {
            return err("1");
        }
        patient.addProperty("device", imei);
        return err("0");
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
}
