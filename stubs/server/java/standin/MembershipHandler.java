// Stand-in for the membership back end: handler.php takes one POST field "content", the request
// JSON encrypted with the app's AES scheme (this server holds the same key, as the real one does),
// and answers {"status","msg_tc","msg_sc","msg_en","value"} from its own state: accounts (seeded
// from stubs/server/data/membership), PINs sent by "SMS" (printed on standard output), sessions
// kept by a cookie, the device each account is logged in on (the member's patient is then on it
// for the online appointment too) and its biometric binding. It also
// serves the plain membership pages (index.php, profile.php) and their script.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class MembershipHandler implements HttpHandler {
    private static final byte[] AES_KEY = "Lv8#cM2p!Qw7rT4z".getBytes(StandardCharsets.UTF_8);
    private static final byte[] AES_IV = "0v1L2r3V4e5L6i7A".getBytes(StandardCharsets.UTF_8);
    private static final String COOKIE = "MEMBERSESSID";

    private static final String[] BAD_REQUEST = {"請求無效", "请求无效", "Invalid request"};
    private static final String[] DONE = {"成功", "成功", "Done"};
    private static final String[] MISSING = {"請填寫所有資料", "请填写所有资料", "Please fill in all the fields"};
    private static final String[] REGISTERED = {"此身份證號碼已登記為會員", "此身份证号码已登记为会员",
            "This ID number is already registered"};
    private static final String[] NO_MATCH = {"找不到相符的會員資料", "找不到相符的会员资料",
            "No member matches these details"};
    private static final String[] VALIDATE_FIRST = {"請先核實身份資料", "请先核实身份资料", "Please verify your details first"};
    private static final String[] SMS_SENT = {"短訊驗證碼已發送", "短讯验证码已发送", "A PIN has been sent to you by SMS"};
    private static final String[] WRONG_PIN = {"驗證碼不正確", "验证码不正确", "The PIN is incorrect"};
    private static final String[] NAME_TAKEN = {"此用戶名稱已被使用", "此用户名称已被使用", "This user name is already taken"};
    private static final String[] WRONG_LOGIN = {"用戶名稱或密碼不正確", "用户名称或密码不正确",
            "Incorrect user name or password"};
    private static final String[] LOG_IN_FIRST = {"請先登入", "请先登入", "Please log in first"};
    private static final String[] WRONG_PASSWORD = {"現有密碼不正確", "现有密码不正确", "The current password is incorrect"};
    private static final String[] NO_BIO = {"此裝置未設定生物認證登入", "此装置未设定生物认证登入",
            "Biometric login is not set up on this device"};
    private static final String[] NO_RECORD = {"找不到會員記錄", "找不到会员记录", "Member record not found"};
    private static final String[] OTHER_DEVICE = {"此帳戶已在另一部裝置登入", "此帐户已在另一部装置登入",
            "This account has been logged in on another device"};

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final DataDir data;
    /** The online appointment's records, which share the patients with the membership. */
    private final CmolStore cmol;
    /** Patient records by ID number: what an account with that ID and date of birth links to. */
    private final Map<String, JsonObject> patients = new HashMap<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private int lastAccountNumber;

    private static final class Account {
        String id;
        String userName;
        String password;
        String displayName;
        String hkid;
        String dob;
        String mobile;
        String displayImage = "";
        /** device_token of the device that logged in last, and of the one bound for biometrics. */
        String device = "";
        String bioDevice = "";
    }

    private static final class Session {
        /** The details checked by validate_hkid_dob_mobile, waiting for their PIN. */
        JsonObject pending;
        String pin;
        boolean pinVerified;
        Account user;
    }

    MembershipHandler(DataDir data, CmolStore cmol) throws IOException {
        this.data = data;
        this.cmol = cmol;
        for (JsonElement p : data.json("membership/patients.json").getAsJsonArray()) {
            patients.put(p.getAsJsonObject().get("hkid").getAsString(), p.getAsJsonObject());
        }
        for (JsonElement a : data.json("membership/accounts.json").getAsJsonArray()) {
            JsonObject seed = a.getAsJsonObject();
            addAccount(seed.get("user_name").getAsString(), seed.get("password").getAsString(),
                    seed.get("display_name").getAsString(), seed.get("hkid").getAsString(),
                    seed.get("dob").getAsString(), seed.get("mobile").getAsString());
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(exchange.getHttpContext().getPath().length());
        if (!name.equals("handler.php")) {
            // The pages and their script; the folder's data files are not served.
            Path page = data.path("membership/" + name);
            boolean script = name.endsWith(".js");
            if (!"GET".equals(exchange.getRequestMethod()) || !(script || name.endsWith(".php"))
                    || !page.getParent().equals(data.path("membership")) || !Files.isRegularFile(page)) {
                HttpIo.notFound(exchange);
            } else {
                HttpIo.sendText(exchange, 200, script ? "text/javascript" : "text/html", data.text(page));
            }
            return;
        }
        Map<String, String> form = HttpIo.formBody(exchange);
        JsonObject reply;
        synchronized (this) {
            Session session = session(exchange);
            JsonObject request = decrypt(form.getOrDefault("content", ""));
            reply = request == null ? answer(false, BAD_REQUEST, null) : dispatch(request, session);
        }
        HttpIo.sendText(exchange, 200, "application/json", gson.toJson(reply));
    }

    private JsonObject dispatch(JsonObject request, Session session) {
        switch (text(request, "fun")) {
            case "test":
                return answer(true, DONE, new JsonPrimitive(System.currentTimeMillis() / 1000));
            case "test_something":
                request.remove("fun");
                request.remove("current_time");
                return answer(true, DONE, request);
            case "validate_hkid_dob_mobile":
                return validate(request, session);
            case "send_sms":
                return sendSms(session);
            case "verify_temp_pin":
                session.pinVerified = session.pin != null && session.pin.equals(text(request, "temp_pin"));
                return answer(session.pinVerified, session.pinVerified ? DONE : WRONG_PIN, null);
            case "create_user":
                return createUser(request, session);
            case "add_user_by_login":
                return login(request, session);
            case "bio_login":
                return bioLogin(request, session);
            case "sync_patient_and_login":
                return sync(request, session);
            case "logout":
                session.user = null;
                return answer(true, DONE, null);
            case "forget_change_password":
                return forgetChangePassword(request, session);
            default:
                return loggedInOnly(request, session);
        }
    }

    /** The functions that act on the account logged in in this session. */
    private JsonObject loggedInOnly(JsonObject request, Session session) {
        Account user = session.user;
        if (user == null || !accounts.containsKey(user.id)) {
            return answer(false, LOG_IN_FIRST, null);
        }
        switch (text(request, "fun")) {
            case "get_user_profile":
                return answer(true, DONE, profile(user));
            case "save_update_profile_inputs": {
                String userName = text(request, "input_update_user_name");
                String displayName = text(request, "input_update_display_name");
                if (userName.isEmpty() || displayName.isEmpty()) {
                    return answer(false, MISSING, null);
                }
                Account holder = byUserName(userName);
                if (holder != null && holder != user) {
                    return answer(false, NAME_TAKEN, null);
                }
                user.userName = userName;
                user.displayName = displayName;
                return answer(true, DONE, profile(user));
            }
            case "change_password":
                if (!user.password.equals(text(request, "current_password"))) {
                    return answer(false, WRONG_PASSWORD, null);
                }
                return setPassword(user, text(request, "new_password"));
            case "delete_membership":
                accounts.remove(user.id);
                session.user = null;
                return answer(true, DONE, new JsonPrimitive(user.id));
            default:
                return answer(false, BAD_REQUEST, null);
        }
    }

    /** type "register": an ID number not yet registered; type "forget": the account holding all three. */
    private JsonObject validate(JsonObject request, Session session) {
        String hkid = text(request, "hkid");
        String dob = text(request, "dob");
        String mobile = text(request, "mobile");
        if (hkid.isEmpty() || dob.isEmpty() || mobile.isEmpty()) {
            return answer(false, MISSING, null);
        }
        Account holder = byHkid(hkid);
        boolean forget = "forget".equals(text(request, "type"));
        if (!forget && !"register".equals(text(request, "type"))) {
            return answer(false, BAD_REQUEST, null);
        }
        if (forget && (holder == null || !holder.dob.equals(dob) || !holder.mobile.equals(mobile))) {
            return answer(false, NO_MATCH, null);
        }
        if (!forget && holder != null) {
            return answer(false, REGISTERED, null);
        }
        session.pending = request;
        session.pin = null;
        session.pinVerified = false;
        return answer(true, DONE, null);
    }

    private JsonObject sendSms(Session session) {
        if (session.pending == null) {
            return answer(false, VALIDATE_FIRST, null);
        }
        session.pin = String.format("%06d", random.nextInt(1000000));
        session.pinVerified = false;
        // The PIN is only printed to standard output; no SMS is sent, unlike the real membership
        // back end, which texts it to the validated mobile.
        System.out.println("stand-in SMS to " + text(session.pending, "mobile")
                + ": your membership PIN is " + session.pin);
        return answer(true, SMS_SENT, null);
    }

    /** Needs the PIN verified for the same ID number and mobile that were validated. */
    private JsonObject createUser(JsonObject request, Session session) {
        if (!verified(session, "register") || !text(request, "hkid").equalsIgnoreCase(text(session.pending, "hkid"))
                || !text(request, "mobile").equals(text(session.pending, "mobile"))) {
            return answer(false, VALIDATE_FIRST, null);
        }
        String userName = text(request, "user_name");
        String password = text(request, "password");
        String displayName = text(request, "display_name");
        if (userName.isEmpty() || password.isEmpty() || displayName.isEmpty()) {
            return answer(false, MISSING, null);
        }
        if (byUserName(userName) != null) {
            return answer(false, NAME_TAKEN, null);
        }
        Account account = addAccount(userName, password, displayName, text(request, "hkid"),
                text(request, "dob"), text(request, "mobile"));
        session.pending = null;
        return answer(true, DONE, new JsonPrimitive(account.id));
    }

    private JsonObject forgetChangePassword(JsonObject request, Session session) {
        if (!verified(session, "forget")) {
            return answer(false, VALIDATE_FIRST, null);
        }
        Account holder = byHkid(text(session.pending, "hkid"));
        if (holder == null) {
            return answer(false, NO_RECORD, null);
        }
        session.pending = null;
        return setPassword(holder, text(request, "new_password"));
    }

    private boolean verified(Session session, String type) {
        return session.pinVerified && session.pending != null && type.equals(text(session.pending, "type"));
    }

    private JsonObject setPassword(Account account, String password) {
        if (password.isEmpty()) {
            return answer(false, MISSING, null);
        }
        account.password = password;
        return answer(true, DONE, null);
    }

    /** A login moves the account to the requesting device. */
    private JsonObject login(JsonObject request, Session session) {
        Account account = byUserName(text(request, "user_name"));
        if (account == null || !account.password.equals(text(request, "password"))) {
            return answer(false, WRONG_LOGIN, null);
        }
        return loggedIn(account, text(request, "device_token"), session);
    }

    /**
     * Binds the device for biometrics when the account is logged in here on it (bio_register),
     * else logs in the account that this device was bound for.
     */
    private JsonObject bioLogin(JsonObject request, Session session) {
        Account account = accounts.get(text(request, "app_user_id"));
        String device = text(request, "device_token");
        if (account == null) {
            return answer(false, NO_RECORD, null);
        }
        if (session.user == account && account.device.equals(device)) {
            account.bioDevice = device;
        } else if (!account.bioDevice.equals(device)) {
            return answer(false, NO_BIO, null);
        }
        return loggedIn(account, device, session);
    }

    private JsonObject sync(JsonObject request, Session session) {
        Account account = accounts.get(text(request, "app_user_id"));
        if (account == null) {
            return answer(false, NO_RECORD, new JsonPrimitive("NO_PATIENT_RECORD"));
        }
        if (!account.device.equals(text(request, "device_token"))) {
            return answer(false, OTHER_DEVICE, new JsonPrimitive("DEVICE_IMEI_NOT_MATCH"));
        }
        session.user = account;
        return answer(true, DONE, userObject(account));
    }

    private JsonObject loggedIn(Account account, String device, Session session) {
        account.device = device;
        session.user = account;
        JsonObject user = userObject(account);
        // The member's patient is now on this phone for the online appointment too.
        String imei = decryptText(device);
        if (imei != null) {
            cmol.bindDevice(user.get("sys_users_id").getAsString(), imei);
        }
        return answer(true, DONE, user);
    }

    /** The user object of the app's parsers: names and ID number encrypted, the rest plain. */
    private JsonObject userObject(Account account) {
        JsonObject patient = patients.get(account.hkid.toUpperCase());
        if (patient != null && !patient.get("dob").getAsString().equals(account.dob)) {
            patient = null;
        }
        JsonObject user = new JsonObject();
        user.addProperty("app_user_id", account.id);
        user.addProperty("user_name", encrypt(account.userName));
        user.addProperty("display_name", encrypt(account.displayName));
        user.addProperty("display_image", account.displayImage);
        user.addProperty("chi_name", patient == null ? "" : encrypt(patient.get("chi_name").getAsString()));
        user.addProperty("eng_name", patient == null ? "" : encrypt(patient.get("eng_name").getAsString()));
        user.addProperty("chi_name2", "");
        user.addProperty("eng_name2", "");
        user.addProperty("sys_users_id", patient == null ? "" : patient.get("patient_id").getAsString());
        user.addProperty("sys_users_id2", patient == null ? "" : patient.get("booking_id").getAsString());
        for (String key : new String[]{"sys_users_id3", "sys_users_id4", "sys_users_id5",
                "sys_user_mobile3", "sys_user_mobile4", "sys_user_mobile5"}) {
            user.addProperty(key, "");
        }
        user.addProperty("sys_user_mobile1", account.mobile);
        user.addProperty("hkid", encrypt(account.hkid));
        user.addProperty("vip", patient == null ? "" : patient.get("vip").getAsString());
        return user;
    }

    /** What the profile page shows; the page is the server's own, so it is plain. */
    private static JsonObject profile(Account account) {
        JsonObject profile = new JsonObject();
        profile.addProperty("app_user_id", account.id);
        profile.addProperty("user_name", account.userName);
        profile.addProperty("display_name", account.displayName);
        profile.addProperty("dob", account.dob);
        profile.addProperty("mobile", account.mobile);
        profile.addProperty("display_image", account.displayImage);
        return profile;
    }

    private Account addAccount(String userName, String password, String displayName, String hkid, String dob,
                               String mobile) {
        Account account = new Account();
        account.id = String.format("U%05d", ++lastAccountNumber);
        account.userName = userName;
        account.password = password;
        account.displayName = displayName;
        account.hkid = hkid.toUpperCase();
        account.dob = dob;
        account.mobile = mobile;
        accounts.put(account.id, account);
        return account;
    }

    private Account byHkid(String hkid) {
        for (Account a : accounts.values()) {
            if (a.hkid.equalsIgnoreCase(hkid)) {
                return a;
            }
        }
        return null;
    }

    private Account byUserName(String userName) {
        for (Account a : accounts.values()) {
            if (a.userName.equals(userName)) {
                return a;
            }
        }
        return null;
    }

    /** The session named by the request's cookie, or a new one whose cookie the reply sets. */
    private Session session(HttpExchange exchange) {
        String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) {
            for (String cookie : cookies.split(";\\s*")) {
                if (cookie.startsWith(COOKIE + "=") && sessions.containsKey(cookie.substring(COOKIE.length() + 1))) {
                    return sessions.get(cookie.substring(COOKIE.length() + 1));
                }
            }
        }
        String id = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        Session session = new Session();
        sessions.put(id, session);
        exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + id + "; Path=/");
        return session;
    }

    private static JsonObject answer(boolean ok, String[] message, JsonElement value) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", ok ? "Y" : "N");
        reply.addProperty("msg_tc", message[0]);
        reply.addProperty("msg_sc", message[1]);
        reply.addProperty("msg_en", message[2]);
        reply.add("value", value == null ? new JsonPrimitive("") : value);
        return reply;
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString().trim();
    }

    static String encrypt(String plain) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AES_KEY, "AES"), new IvParameterSpec(AES_IV));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The request JSON, or null when the content does not decrypt to a JSON object. */
    private static JsonObject decrypt(String content) {
        try {
            return JsonParser.parseString(decryptText(content)).getAsJsonObject();
        } catch (Exception e) {
            return null;
        }
    }

    /** Reverses encrypt; null when the text does not decrypt. */
    static String decryptText(String encrypted) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY, "AES"), new IvParameterSpec(AES_IV));
            return new String(cipher.doFinal(Base64.getUrlDecoder().decode(encrypted)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
