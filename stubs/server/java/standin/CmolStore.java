// Part of the stand-in server for the CM online-appointment back end: its records (clinics,
// specialties, doctors with their weekly sessions, patients with their passwords and bound
// devices, appointments) loaded from stubs/server/data/cmol, and the state kept while it runs
// (appointments made, changed and cancelled, times held while a patient confirms).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

final class CmolStore {
    /** Bookable days: today and the days after it. */
    static final int BOOKING_DAYS = 14;
    static final int SLOT_MINUTES = 15;
    /** How long a time stays held for the patient confirming it, the app's own timeout. */
    static final int HOLD_MINUTES = 10;
    static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HHmm");
    private static final String[] WEEKDAY_TC = {"一", "二", "三", "四", "五", "六", "日"};

    final JsonArray clinics;
    final JsonArray specialties;
    final JsonArray doctors;
    final JsonObject notices;
    /** By patient number; each holds the data file's fields, the password and device as they stand now. */
    final Map<String, JsonObject> patients = new LinkedHashMap<>();
    /**
     * Every appointment made: AID, pid, date, time, clinic, cmp, spec, status (0 active, 1
     * cancelled), from ("app" or "centre"), changes (how many more times it may be changed), and
     * where a fee was paid online its bill; a past one the patient did not come to is absent.
     */
    final List<JsonObject> appointments = new ArrayList<>();
    /** Times held while their patient confirms: booking id to {pid, held until}. */
    private final Map<String, Object[]> holds = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int lastAppointmentNo = 100000100;

    CmolStore(DataDir data) throws IOException {
        clinics = data.json("cmol/clinics.json").getAsJsonArray();
        JsonObject staff = data.json("cmol/doctors.json").getAsJsonObject();
        specialties = staff.getAsJsonArray("specialties");
        doctors = staff.getAsJsonArray("doctors");
        notices = data.json("cmol/notices.json").getAsJsonObject();
        for (JsonElement p : data.json("cmol/patients.json").getAsJsonArray()) {
            patients.put(p.getAsJsonObject().get("pid").getAsString(), p.getAsJsonObject());
        }
        for (JsonElement a : data.json("cmol/appointments.json").getAsJsonArray()) {
            JsonObject appointment = a.getAsJsonObject().deepCopy();
            appointment.addProperty("date", LocalDate.now().plusDays(appointment.remove("day").getAsInt()).format(DAY));
            appointment.addProperty("status", appointment.has("cancelled") ? 1 : 0);
            appointment.remove("cancelled");
            if (!appointment.has("from")) {
                appointment.addProperty("from", "app");
            }
            appointment.addProperty("changes", 1);
            appointments.add(appointment);
        }
    }

    synchronized String newToken() {
        return String.format("%032x", new BigInteger(128, random));
    }

    synchronized String newPassword() {
        return String.format("%06d", random.nextInt(1000000));
    }

    /** The SMS gateway's part: the message is printed where the server runs. */
    void sendSms(String mobile, String text) {
        System.out.println("stand-in SMS to " + mobile + ": " + text);
    }

    /** Books a time: the new appointment, with the next number "AP" + 9 digits; its hold ends. */
    synchronized JsonObject book(String pid, String date, String time, String clinic, String cmp, String spec) {
        holds.remove(bookingId(cmp, date, time));
        JsonObject appointment = new JsonObject();
        appointment.addProperty("AID", "AP" + (++lastAppointmentNo));
        appointment.addProperty("pid", pid);
        appointment.addProperty("date", date);
        appointment.addProperty("time", time);
        appointment.addProperty("clinic", clinicKey(clinic));
        appointment.addProperty("cmp", cmp);
        appointment.addProperty("spec", spec);
        appointment.addProperty("status", 0);
        appointment.addProperty("from", "app");
        appointment.addProperty("changes", 1);
        appointments.add(appointment);
        return appointment;
    }

    /** Books the time of a booking id ("D01-20261214-0930") at the clinic for pid, if it is free to pid. */
    synchronized JsonObject book(String pid, String bookingId, String clinic, String spec) {
        String[] slot = bookingId.split("-");
        JsonObject doctor = slot.length == 3 ? doctor(slot[0]) : null;
        if (doctor == null || !open(doctor, slot[1], slot[2], clinic) || taken(slot[0], slot[1], slot[2], pid)) {
            return null;
        }
        return book(pid, slot[1], slot[2], clinic, slot[0], spec);
    }

    /** Whether the doctor sits at the clinic at that time and it is still to come. */
    private boolean open(JsonObject doctor, String date, String time, String clinic) {
        LocalDate day;
        try {
            day = LocalDate.parse(date, DAY);
        } catch (RuntimeException e) {
            return false;
        }
        for (JsonObject[] sitting : sessions(clinic, day)) {
            if (sitting[0] == doctor && times(sitting[1], day).contains(time)) {
                return true;
            }
        }
        return false;
    }

    /** The time's booking id: doctor, day and time. */
    static String bookingId(String uid, String date, String time) {
        return uid + "-" + date + "-" + time;
    }

    /** Whether the doctor's time is booked, or held for a patient other than pid. */
    synchronized boolean taken(String uid, String date, String time, String pid) {
        for (JsonObject a : appointments) {
            if (active(a) && a.get("cmp").getAsString().equals(uid) && a.get("date").getAsString().equals(date)
                    && a.get("time").getAsString().equals(time)) {
                return true;
            }
        }
        Object[] hold = holds.get(bookingId(uid, date, time));
        return hold != null && !hold[0].equals(pid) && ((LocalDateTime) hold[1]).isAfter(LocalDateTime.now());
    }

    /** Holds the time for pid while the patient confirms, in place of any other time pid held. */
    synchronized boolean hold(String pid, String bookingId) {
        String[] slot = bookingId.split("-");
        if (slot.length != 3 || taken(slot[0], slot[1], slot[2], pid)) {
            return false;
        }
        holds.values().removeIf(hold -> hold[0].equals(pid));
        holds.put(bookingId, new Object[]{pid, LocalDateTime.now().plusMinutes(HOLD_MINUTES)});
        return true;
    }

    synchronized void release(String pid, String bookingId) {
        Object[] hold = holds.get(bookingId);
        if (hold != null && hold[0].equals(pid)) {
            holds.remove(bookingId);
        }
    }

    /** The patient is logged in on this phone from now on; false for no such patient or no phone. */
    synchronized boolean bindDevice(String pid, String imei) {
        JsonObject patient = patients.get(pid);
        if (patient == null || imei.isEmpty()) {
            return false;
        }
        patient.addProperty("device", imei);
        return true;
    }

    /**
     * The day until which pid may not book online: three absences within two months stop online
     * booking for a month from the third; null when the patient may book.
     */
    synchronized LocalDate blockedUntil(String pid) {
        List<LocalDate> absences = new ArrayList<>();
        for (JsonObject a : appointmentsOf(pid)) {
            if (a.has("absent")) {
                absences.add(LocalDate.parse(a.get("date").getAsString(), DAY));
            }
        }
        absences.sort(null);
        LocalDate until = null;
        for (int i = 2; i < absences.size(); i++) {
            if (!absences.get(i - 2).plusMonths(2).isBefore(absences.get(i))) {
                until = absences.get(i).plusMonths(1);
            }
        }
        return until != null && until.isAfter(LocalDate.now()) ? until : null;
    }

    synchronized List<JsonObject> appointmentsOf(String pid) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject a : appointments) {
            if (a.get("pid").getAsString().equals(pid)) {
                list.add(a);
            }
        }
        return list;
    }

    static boolean active(JsonObject appointment) {
        return appointment.get("status").getAsInt() == 0;
    }

    /** Clinic code and ward, the first two parts of a clinic id ("MC02^1^MCB^2" gives "MC02^1"). */
    static String clinicKey(String clinicId) {
        String[] parts = clinicId.split("\\^");
        return parts.length < 2 ? clinicId : parts[0] + "^" + parts[1];
    }

    JsonObject clinic(String clinicId) {
        return find(clinics, "code_id", c -> clinicKey(c).equals(clinicKey(clinicId)));
    }

    JsonObject doctor(String uid) {
        return find(doctors, "uid", uid::equals);
    }

    JsonObject specialty(String code) {
        return find(specialties, "code", code::equals);
    }

    private static JsonObject find(JsonArray rows, String key, Predicate<String> match) {
        for (JsonElement row : rows) {
            if (match.test(row.getAsJsonObject().get(key).getAsString())) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    List<LocalDate> bookingDays() {
        List<LocalDate> days = new ArrayList<>();
        for (int i = 0; i < BOOKING_DAYS; i++) {
            days.add(LocalDate.now().plusDays(i));
        }
        return days;
    }

    /** The doctors' sessions at the clinic (any clinic when null) on the day, each as {doctor, session}. */
    List<JsonObject[]> sessions(String clinicId, LocalDate day) {
        List<JsonObject[]> found = new ArrayList<>();
        for (JsonElement d : doctors) {
            for (JsonElement s : d.getAsJsonObject().getAsJsonArray("sessions")) {
                JsonObject session = s.getAsJsonObject();
                boolean there = clinicId == null || session.get("clinic").getAsString().equals(clinicKey(clinicId));
                for (JsonElement weekday : session.getAsJsonArray("weekdays")) {
                    if (there && weekday.getAsInt() == day.getDayOfWeek().getValue()) {
                        found.add(new JsonObject[]{d.getAsJsonObject(), session});
                    }
                }
            }
        }
        return found;
    }

    /** The session's times (HHmm, every SLOT_MINUTES) still to come. */
    static List<String> times(JsonObject session, LocalDate day) {
        List<String> times = new ArrayList<>();
        LocalTime end = LocalTime.parse(session.get("end").getAsString(), TIME);
        for (LocalTime t = LocalTime.parse(session.get("start").getAsString(), TIME); t.isBefore(end);
                t = t.plusMinutes(SLOT_MINUTES)) {
            if (day.isAfter(LocalDate.now()) || t.isAfter(LocalTime.now())) {
                times.add(t.format(TIME));
            }
        }
        return times;
    }

    /** The session's times still to come that are not booked, nor held for a patient other than pid. */
    synchronized List<String> freeTimes(JsonObject doctor, JsonObject session, LocalDate day, String pid) {
        List<String> free = times(session, day);
        free.removeIf(time -> taken(doctor.get("uid").getAsString(), day.format(DAY), time, pid));
        return free;
    }

    /** "2026-12-14 (星期一)": the label that the app reads the date back from. */
    static String dayLabel(LocalDate day) {
        return day + " (星期" + WEEKDAY_TC[day.getDayOfWeek().getValue() - 1] + ")";
    }

    /** "2026-12-14 (星期一) 09:30", as the appointment lists show it. */
    static String dateTimeLabel(JsonObject appointment) {
        String time = appointment.get("time").getAsString();
        return dayLabel(LocalDate.parse(appointment.get("date").getAsString(), DAY)) + " "
                + time.substring(0, 2) + ":" + time.substring(2);
    }
}
