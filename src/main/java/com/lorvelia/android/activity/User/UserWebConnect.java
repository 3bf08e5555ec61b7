/*
 * Connects the app's member screens to a remote membership handler and to the local
 * cmolAppointmentPatient table. Each request builds a JSON object whose "fun" key names the server
 * operation and adds the current Unix time. The whole string is encrypted with TwghApp.encryptAES
 * and posted as the single "content" field. All requests but one go to handler.php; the reply is
 * parsed as JSON with status, msg_tc, msg_sc, msg_en and value keys. Password and biometric logins
 * replace the user's row by app_user_id and leave it the only one with Login_Status 1, keeping its
 * bioLogin_Status. Sync refreshes that row, and the remaining methods read it back or clear flags.
 */
package com.lorvelia.android.activity.User;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.lorvelia.android.TwghApp;
import com.lorvelia.android.activity.App_Value;
import com.lorvelia.android.activity.MyFunction;
import com.lorvelia.android.data.provider.CmolSQLiteOpenHelper;
import com.lorvelia.android.util.AppLanguage;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no instance state. Every method is static, and each one that touches the local table opens
 * its own CmolSQLiteOpenHelper on the "cmAppointment" database. Callers therefore pass a Context
 * and, for most requests, a JSON string of inputs.
 */
public class UserWebConnect {

    private static Uri mSelectedImageUri;

    /**
     * Returns a fixed data URI whose prefix declares a base64 PNG. update_user_info_basic writes
     * it into rows whose display_image is NULL, so changing it affects only rows backfilled
     * afterwards.
     */
    public static String default_profile(){
        return "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAIAAAACACAYAAADDPmHLAAAACXBIWXMAAAOwAAADsAEnxA+tAAAAGXRFWHRTb2Z0d2FyZQB3d3cuaW5rc2NhcGUub3Jnm+48GgAAEUJJREFUeJztnW10VdWZx//PPufct7wHkkBCEtAAiQQRxREr6rDkxTK+hpDODApEneVao23XLF3WNf1g2jWdmXa002nHD66WF6PMrEkMttXFIijFgkBrVURQi2gFgQDBkITk5uXec/YzH0IUc29u7tu5Z1+4v09ZJ+fs57nn+Z+999n72fsAGTJkyJAhQ4bLEXLaATtobm7PCmZzFTHNJBZVAGaCuRwCecTwMeADoQAMHwAGMACgB4D/wt+9AI6DcQSgI4LoE6/0HWlo+Magc7/KHtJeAMxMG1t31JCQtwB8M0CLAFTYYQrAMQLeZNAuQO5urF/+ZxvspJS0FMDmza8WBD1GHTOtAHAzgCJHHGGcgcAuAFsDFr38cMPSXkf8SIC0EcDGjTs9yAksBWgVgJUAfE77NIZhAr0GRqsYlG1r1iz3O+1QNCgvgPVbts0TUvwTQHUA5zjtT5T0AnjJEvyzh+qWH3LamUgoK4D1La8t0gS+x+C/gcJ+RsEegH/cWL/8FacdCYdSN7apqUlUzL2xjpieAHC90/4kEybeByl+3Fi/5LdExE77M4oyAtjQtu1aYvELAN9w2heb+ZOQ8tG1Dbe/5bQjgAIC+FXLtkIhxFMEPAJAc9qfFCEBbGZpPvZAw4qzTjrimABaWlo0v1bwj2D+IYB8p/xwmC5mfP/zD/b+sqmpSTrhgCMCaG5pn2EJ8fzIwE0GJt4nhH7/untv+zTVtkWqDW5qa39QCno/E/yvIKYb2bLe3dTavjrltlNlaOPGnR7KDf6CGQ+lymaa8kKWzH44VfMOKRHAhl+3l8Ok3xAwPxX20h7CWzrkPfevvP2U/aZsZv2WbfM0KV5lYJrdti4pGB2C6I619Uv322nG1j7Axpe2rxBS7MkEPw4IpRL8xqbW7bfZacY2AWxq234XgC0AsuyycRmQy4Stz7dtv9cuA7YIYFNr+2pmbAHgtqP8ywyXZPzfxtbtq+woPOl9gOfbtt/LjBYG9GSXfZkTBHhlsieVkiqAjS9tXwHgZQCuZJab4UuGiHHHulXLdiSrwKQJ4MJkzi5k2nyboT4BWrS2fsn7SSktGYU837KjjIX1h0xvP2WcNMlc+A8rV5xItKCEO4EtLXu9UliZ9/zUUqaz3trS0pJwU5twR21A638WjGsSLScVeHRCgYfgcxPcGqAJAjNjyAT8w4zzwwx/UJlcjYlY6Bf5PwXwaCKFJNQEbGjd/hARfplIGXYiCJiWp6E8T6A0VyDLmPjn+gOMU30Sx3okOs5bsBTXAwN//0D9sv+N9/q4BbCh7fUriPk9FRM13Towp1jHrMkaPHr8Gh8ygcNnTXx01sKQqawSei3S5j208rZj8Vwc191p2rlTr+wK7gawMJ7r7UIQUFusY+4UDYaWvDfcoMU4cNrCh50WJKsoBNqdJbsXNzQ0WLFeGVcnsLIr+AgUC36Bl3BntRvXlulJDT4AGBphQZmOO2YbyPc6nkUXBr65n/Ib47ky5l/TvKW92JJ0GAqlcc0o1HBTuQE9BRmFpmTsPhrEsR5HMrgi0SWEmL22bklXLBfFXANYUvwbFAp+TZGGW6enJvgAoAvCX88wUFOkXP7qJGlZT8V6UUw1wKaW9utY0FtwIJUsHNWTNSysMByzv/dzEx9/YTpmPwyWFPK6B+tuPxDtBVEHsqmpSbCgZ2O5xk7KcgX+ysHgA8CN5TpKc5W4HaNoGov/ZuaoH+yovZ9ee1M9gBvicivJ+FyEW6a7HFciEXDrdFdU4wupghmLnt/y+opoz4/6HjLxE/G5lHwWVRpwKzLZ7NaBGyudrYnGwozvRXtuVALY0Pb6EjCui9+l5FGRr6E0x+ln/+tMyxWozFfJJ755Q2t7VEvsovKapFTi6ScCFpQp8uiPYf5UA6ROSwAiRBWzCQWwfsu2eSAsSdylxKnIE8h1K3SXLyLfS6jIU6kWoLs2vbRtzkRnTeixkOIxKLCIFACqi9R8+keZNVkp/0hC+85EJ0UUwHOvvOIjwLaM1Fjw6sCUbJWesFBKcwhehTRA4Iafb90aMTE34h11BTz3MJCdXLfiY1qerlQbGw4iQmmuUiOE+dl+4/ZIJ0QUADH+Lrn+xE9JtuLRv8BUxd5QiCLHcFxvN29+tYDBy5LvUnxMzkoPARR61RIAwHc+27Jz3Fp8XG+DHmMVFErvznalhwDyPMr56cuiwN3j/XNcATAj6uFEu/HoI7Nw6YAmkPR8hERhIb453v/CCmBkMoEW2edSbGiq9/7G4FaqHwgQ863j/S+sADa1vl4LYJJtHsWIUK1ZnQDVksYYmNbc0j4j3P/C3loSfIu9LsVGUPXU3DFIqZ6/lkZha4GwApCAUgIYtgBWMhkzFAlgWKkckRFonJiGrwGAm+x1JzaYgf6g015Ehz/AUC5bECN5AuGOhwjgxRe35gIos92jGOkeSI8aoHtAxfADAK4INywcIgDTpc1MjT+x0elX9sZ+jTP9yvqp5QxoIR3BEAEwQUkBnDwf85oHR+joU1YAAEJjG6YPQEoKoHuQ0Tuk9M1FzyCje1Dlpio0tqECULQGAIAjXWoL4EiX8rVUNDUAylPgSFwc6bKUHRMIWoyP1RdAyMe0wtUAyq32HWXYZHzQqeZNPnRGXXFeRMisYKgAmJRIABmPQ50m+gNq3ej+AONQp4KjP2NghD7cYZoAVloApgXs/VydUSFmxp6jQVhqd08AABRVDaBIClgkOs5LvH9ajSfu4BkLp9R99x/LxAKgNNnmbf8pC5/3ONsfONptYf8pNfsk4aDomoD0gJnx+8+COHnemafveK/E7qPBtJmkAgBG6NfKQkcCgf7UuJM4FgM7Pg3i0xS/fn16zsLOvwSU30AqFA6JbbgmIG0EAACSGbuPBfGnE6btAbEY+OMJE7uPBqHglH80hMQ2ZBlDOtUAF/NBp4mOPgs3Vhgozkp+y3a2n7HneAA9Sg/1TgT1jT0SIgAC+tP1J3YPMrYeDmB6gYarSzQU+hIXQvcg471TSu4JFAehTUCIACSoj5TLaouNo90WjnZbmJIjcGWhhoo8AXcM+wUOmYwTvRJHuiyVp3djhzFxDQCSxxH9DiNKc7pP4nSfxF4a2Uau2KchzwNkuwm6RnAJwJQjKVwDQYnuIcYXfsa5QU6r3n20EPHnY4+FW8p4JAW+pBRm4NwA49yAGoNHTiHDxDZcI3nJCSDDBTgqAXBGAJcozHJiAbA+nBHApYmVg77Pxh4M29vb9NL245fcByCIQC4DMAyQpo0s4hMCkAxYJtiSQCAADqgz05hkPm6sXzZ77MGw+1kwaA/A37LfJ3sgtwuUnQWRkw3K8oHcbpDbPbKd+AQwS2BoGDw0DOn3g/v84H7/JSAMejPc0fAbmrDcBaL0EYAmIPJyIQryIQryQe74V7UTCcDrBXm9EAVfbYnMg0OQPb2Q57ohe/sBTq/xAYbcFe54WAFYGnZpqv8+opGgF0+CmFQIsnkFKXk90LweaFNLwKYF2XUOsvMLyPMhYytKQpr8fdjj4Q4yM21qe+00gGJbvYoD0jWIkmJopSUgl/P7V/DgIKyOTlidnVB1hoiAE+vql4VN9g2/NpCImbHHXrdigwwD+vRyuK67Bvr0ciWCDwDk9UK/shLuBddAKy9Fyvatj403xvtHpE3NtkKFLeJIQJtaBK18GkjNmzuCYUCvmAa9dArM4ychT3UqM5wsR2IZlnEbTncg0AZg2BaPokRMyodrwdXQZ1SqHfyL0XXoMyphXFMLkadEhv3AoDTG/d7wuAJYvfqOboC32ePTBOg6jKrpMKpnKVPVxwr5vDBqa2BUTQc0J8XLv36kYfG4OR4Ru85MiPt7dPEi8vPgunYuRIly/c+4ECXFcM2vBeU6k2zNHDmGEQUQdAVeSVmKGBG0ijIYV80CGWrtv58o5HbDqK2BNm1qig2jO5t7t0c6JaIAHr7zzgFJvCW5XoVCugbjqlnQy8ug/H6wcUJE0CvLYcy6MpW7XrU0NDQEIp0woScaa8/Axo2vyGXAqK2ByM+zy4RSiKJJcNVWgwzbd5VmtsTPJ/RnohMufKc+YjUSL+T1wpg3B5Tls6N4ZaGcbBi1NXZ3cF9+oGHJhxOdFFVdxIJ/krg/X4c8Hhi11Wnby0+UkbeE6pEZShsQUjwd1XnRnPRA3fLfAfhDQh5dBHk8MObW2Pbj0wXyemDMqbaj0/vG2oYl+6I5MZavhj0Tvz9fQYYB15zZl33wRyGfF8ac2SAteR1DwdHX2FFbbaxb1oZEawEhoFdXAZ6IH7G47KAsH/RZVyblDYiJ962pXxb1AF7UAiAiJsmPAvHvg6hXTYfIVWJ4VDlEYQG0ioS3Z2TN0h4jCl0EOq7dWEpf17D8HSJsiN0vQJtSBK1ogcl98Z/7Ng7hnbX3vtOP+1FE/ryLTfAAAAAElFTkSuQmCC";
    }

    /**
     * Reads the base folder from the App_Value singleton. Callers concatenate it directly with
     * "handler.php" or "handlerAPI.php", so any path separator has to be part of the returned
     * value.
     */
    public static String url_membership(){
        return App_Value.getInstance().getURL_Membership_app_folder();
    }

    public static String make_member_json(){
        return "jsonObj.getString(key)";
    }

    /** 獲取 Token 於 SharedPreferences **/
    public static String getToken(Context context) {
        // Reads from the private "cmolConfig" preferences file. When no "token" entry has been
        // stored, the empty string is returned instead of null, so callers can test the result
        // with isEmpty().
        SharedPreferences sharedPref_cmolPatientSearch = context.getSharedPreferences("cmolConfig", Context.MODE_PRIVATE);
        String token = sharedPref_cmolPatientSearch.getString("token", "");
        return token;
    }

    /** 獲取 IMEI 於 SharedPreferences **/
    public static String getIMEI(Context context) {
        // Shares the "cmolConfig" file with getToken, and an absent "IMEI" entry yields "". The
        // login, account-creation and biometric requests send this value twice: encrypted as
        // device_token and as stored as device_imei. Sync sends only the encrypted form.
        SharedPreferences sharedPref_cmolPatientSearch = context.getSharedPreferences("cmolConfig", Context.MODE_PRIVATE);
        String imei = sharedPref_cmolPatientSearch.getString("IMEI", "");
        return imei;
    }

    /** Current Unix time in seconds **/
    private static long current_time() {
        // Integer division drops the milliseconds, so 1500999 ms becomes 1500 s. Every request
        // carries this value as current_time.
        return System.currentTimeMillis() / 1000;
    }
    /** API: test **/
    public static JSONObject test (Context context){
        // Sends a request that carries only fun "test" and current_time. If the reply is not valid
        // JSON, the JSONException is printed and the empty object created here is returned. Most
        // request methods below share this pattern.
        JSONObject response = new JSONObject();
        try {
            JSONObject obj = new JSONObject();
            obj.put("fun", "test");
            obj.put("current_time", current_time());

            Map<String, String> params = new HashMap<>();
            // The request object is serialised first and then encrypted, so the server receives
            // one opaque "content" field rather than separate form fields.
            params.put("content", TwghApp.encryptAES(obj.toString()));
            String decodeResponse = MyFunction.PostData(url_membership()+"handler.php", params);
            response = new JSONObject(decodeResponse);


        } catch (JSONException e) {
            // The catch prints the error and falls through, so the caller receives {} on a parse
            // failure. Callers should check for a status key rather than assume one is present.
            e.printStackTrace();
        }
        return response;
    }


    /**
     * Copies every top-level key of key_values into the request as a string via optString. For
     * example, {"a":1} is sent as "a":"1", and a nested object is sent as its JSON text.
     */
    public static JSONObject test_something (Context context, String key_values){
        JSONObject response = new JSONObject();
        try {
            // key_values must be the text of a JSON object. Anything else throws here, before the
            // request is built, and the empty reply is returned.
            JSONObject jsonObj = new JSONObject(key_values);
            JSONObject obj = new JSONObject();

            Iterator<String> keyIterator = jsonObj.keys();
            while (keyIterator.hasNext()){
                String key = keyIterator.next();
                obj.put( key , jsonObj.optString(key) );
            }


            // fun and current_time are put after the copy loop, so an input key with either name
            // is overwritten rather than forwarded.
            obj.put("fun", "test_something");
            obj.put("current_time",  current_time() );
            Map<String, String> params = new HashMap<>();
            params.put("content", TwghApp.encryptAES( obj.toString() ));

            String decodeResponse = MyFunction.PostData(url_membership() + "handler.php", params);
            response = new JSONObject(decodeResponse);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }


    /** API: test2 **/
    public static JSONObject test2(Context context, String key_values){
        // key_values is still parsed, so malformed input throws here and returns {} without
        // sending anything. The request that is sent carries only fun and current_time.
        JSONObject response = new JSONObject();
        try {
            JSONObject jsonObj = new JSONObject(key_values);
            JSONObject obj = new JSONObject();

            obj.put("fun", "test2");
            obj.put("current_time", current_time());

            Map<String, String> params = new HashMap<>();
            params.put("content", TwghApp.encryptAES(obj.toString()));

            String decodeResponse = MyFunction.PostData(url_membership()+"handler.php", params);
            response = new JSONObject(decodeResponse);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

    /** API: create_user **/
    public static JSONObject create_user(Context context, String key_values){
        JSONObject response = new JSONObject();
        String pushToken = App_Value.getInstance().getpushToken();
        try {
            // Counts every local row, logged in or not, because get_user_list applies no filter to
            // the table.
            JSONArray jsonArray =get_user_list (context);
            int max_user_number = App_Value.getInstance().getMaxUserNumber();
            // The comparison is >= rather than >, so the limit is the largest number of stored
            // users allowed. With a limit of 3 and 3 rows, the local status N reply is built and
            // no request is sent.
            if(jsonArray.length()>=max_user_number){
                // The three msg keys carry the same message in three languages and mirror the keys
                // of a server reply. Callers can therefore display a locally built refusal the
                // same way as a server error.
                response.put("status","N");
                response.put("msg_tc","手機上註冊用戶不能超過"+max_user_number+"人");
                response.put("msg_sc","手机上用户人数不能超过"+max_user_number+"人");
                response.put("msg_en","The number of users on the mobile phone cannot exceed "+max_user_number+" people");
            }
            else{

                // Only the six listed fields are forwarded. optString turns a missing key into "",
                // so every one of the six is always present in the request.
                JSONObject jsonObj = new JSONObject(key_values);
                JSONObject obj = new JSONObject();

                obj.put("fun", "create_user");
                obj.put("user_name",jsonObj.optString("user_name"));
                obj.put("password", jsonObj.optString("password"));
                obj.put("display_name", jsonObj.optString("display_name"));
                obj.put("hkid", jsonObj.optString("hkid"));
                obj.put("dob", jsonObj.optString("dob"));
                obj.put("mobile", jsonObj.optString("mobile"));

                obj.put("push_token",pushToken);
                obj.put("push_device","1");
                // The device identifier goes out twice, encrypted as device_token and as stored as
                // device_imei, alongside a push_device value that is always "1".
                obj.put("device_token",TwghApp.encryptAES(getIMEI(context)));
                obj.put("device_imei",getIMEI(context));
                obj.put("current_time", current_time());

            Map<String, String> params = new HashMap<>();
            params.put("content", TwghApp.encryptAES(obj.toString()));

            String decodeResponse = MyFunction.PostData(url_membership()+"handler.php", params);

           Log.d(decodeResponse,"create_response" );



           // The server reply is returned as is, including its status and messages. This method
           // does not insert a local row for the new account.
           response = new JSONObject(decodeResponse);
            }

        } catch (Exception e) {

            // Unlike most methods here, this catch takes any Exception, whether from parsing,
            // encryption or posting. Each becomes a status N reply whose three messages carry the
            // exception text.
            Log.e("CreateUserError", "Unexpected Error: " + e.getMessage());
            try {
                // Catch all other exceptions
                response.put("status", "N");
                response.put("msg_tc", "錯誤: " + e.getMessage());
                response.put("msg_sc", "错误: " + e.getMessage());
                response.put("msg_en", "Error: " + " " + e.getMessage());
            } catch (JSONException SubE) {
                // Reached only if adding a message to the reply fails. The error is rethrown
                // unchecked because the method cannot report it through the reply it was building.
                throw new RuntimeException(SubE);
            }
        }

        return response;
    }


    /** API: verify_temp_pin **/
    public static JSONObject verify_temp_pin(Context context, String key_values){
        // Forwards temp_pin, defaulting to "" when the key is missing, and returns the server
        // reply unchanged. No local state is read or written.
        JSONObject response = new JSONObject();
        try {
            JSONObject jsonObj = new JSONObject(key_values);
            JSONObject obj = new JSONObject();

            obj.put("fun", "verify_temp_pin");
            obj.put("temp_pin", jsonObj.optString("temp_pin", ""));
            obj.put("current_time", current_time());

            Map<String, String> params = new HashMap<>();
            params.put("content", TwghApp.encryptAES(obj.toString()));

            String decodeResponse = MyFunction.PostData(url_membership()+"handler.php", params);
            response = new JSONObject(decodeResponse);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

    /** API: add_user_by_login **/
    public static JSONObject add_user_by_login(Context context, String key_values){
        // Logs in with user_name and password. When the server answers status Y with a non-empty
        // value object, this user's local row is replaced and marked as the only logged-in one.
        // Any other status returns the server reply untouched.
        JSONObject response = new JSONObject();
        String pushToken = App_Value.getInstance().getpushToken();
        // The writable database is opened before the request, so it is opened even when the server
        // later refuses the login and nothing is written.
        SQLiteDatabase db = new CmolSQLiteOpenHelper(context, "cmAppointment", null).getWritableDatabase();
        try {
            JSONObject jsonObj = new JSONObject(key_values);
            JSONObject obj = new JSONObject();

            obj.put("fun", "add_user_by_login");
            obj.put("current_time", current_time());
            obj.put("user_name", jsonObj.optString("user_name"));
            obj.put("password", jsonObj.optString("password"));

            obj.put("push_token",pushToken);
            obj.put("push_device","1");
            obj.put("device_token",TwghApp.encryptAES(getIMEI(context)));
            obj.put("device_imei",getIMEI(context));

            Map<String, String> params = new HashMap<>();
            params.put("content", TwghApp.encryptAES(obj.toString()));

            String decodeResponse = MyFunction.PostData(url_membership()+"handler.php", params);
            Log.d("RAW_RESPONSE", decodeResponse);
            response = new JSONObject(decodeResponse);

            Log.d("JSON_OBJECT", response.toString());

            // Anything other than exactly "Y" leaves the local table untouched. That includes a
            // missing status, which optString turns into "".
            if(!"Y".equals(response.optString("status", ""))) return response;

            // getJSONObject throws when value is missing or is not an object. The outer catch then
            // prints the error, and the method returns the server's status Y reply with no local
            // change.
            JSONObject item = response.getJSONObject("value");
            Log.d("ITEM1",item.toString());

            if(item!=null&&item.length() > 0){
                try{
                    // Login_Status is cleared on every row before the new row is inserted with
                    // Login_Status 1, which leaves at most one row marked as logged in.
                    db.execSQL("UPDATE cmolAppointmentPatient SET Login_Status = 0");

                    // 生物認證狀態
                    int bioLogin_Status =0;
                    // The biometric flag is read before the row is deleted so that it can be
                    // copied into the replacement. A user seen for the first time gets 0; a stored
                    // row with bioLogin_Status 1 is re-inserted with 1 after this login.
                    Cursor cursor = db.rawQuery("SELECT bioLogin_Status FROM cmolAppointmentPatient WHERE app_user_id = ?", new String[]{item.optString("app_user_id")});
                    if (cursor.moveToFirst()) {
                        bioLogin_Status = cursor.getInt(cursor.getColumnIndex("bioLogin_Status"));

                    }
                    cursor.close();

                    // 移除資料
                    db.execSQL("DELETE FROM cmolAppointmentPatient WHERE app_user_id = ?", new Object[] { item.optString("app_user_id") });

                    // Get current date and time
                    String date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(System.currentTimeMillis());

                    // Together with the DELETE above, the insert below replaces the user's row by
                    // app_user_id rather than updating it. Any column not set in values therefore
                    // takes the table default instead of keeping its old value. Login_Time is
                    // formatted as yyyy-MM-dd HH:mm in the device's default locale and time zone.
                    ContentValues values = new ContentValues();
                    String Chi_Name = "";
                    String Eng_Name = "";
                    String chiValue = item.optString("chi_name");
                    String engValue = item.optString("eng_name");

                    if (!chiValue.isEmpty()) {
                        // Names arrive encrypted and are decrypted only when non-empty. An absent
                        // or empty name stays "" and is never passed to decryptAES.
                        Chi_Name = TwghApp.decryptAES(chiValue);
                    }
                    if (!engValue.isEmpty()) {
                        Eng_Name = TwghApp.decryptAES(engValue);
                    }

                    values.put("Chi_Name", Chi_Name);
                    values.put("Eng_Name", Eng_Name);

                    // chi_name2 / eng_name2 are stored together in sys_user_mobile2, joined by "^"
                    String chiValue2 = item.optString("chi_name2");
                    String engValue2 = item.optString("eng_name2");

                    String Chi_Name2 = "";
                    String Eng_Name2 = "";

                    if (!chiValue2.isEmpty()) {
                        Chi_Name2 = TwghApp.decryptAES(chiValue2);
                    }
                    if (!engValue2.isEmpty()) {
                        Eng_Name2 = TwghApp.decryptAES(engValue2);
                    }

                    String chi_eng_Name2 ="";
                    // When both secondary names exist they are joined with "^", so "甲" and "X"
                    // become "甲^X". With only one, that name is stored alone; with neither,
                    // sys_user_mobile2 is left out of values. get_user_list splits this value back
                    // into chi_name2 and eng_name2.
                    if (!Chi_Name2.isEmpty() && !Eng_Name2.isEmpty()) {chi_eng_Name2 = Chi_Name2+"^"+Eng_Name2; }
                    else if (!Chi_Name2.isEmpty()) {chi_eng_Name2 = Chi_Name2;}
                    else if (!Eng_Name2.isEmpty()) {chi_eng_Name2 = Eng_Name2;}

                    if (!chi_eng_Name2.isEmpty()) {
                        values.put("sys_user_mobile2", chi_eng_Name2);
                    }


                    // add Mask_Name
                    if (!Chi_Name.isEmpty()) {
                        // Mask_Name takes the first non-empty value of Chi_Name, Eng_Name,
                        // Chi_Name2 and Eng_Name2, falling back to "". For example, if only
                        // Eng_Name2 "X" is present, Mask_Name becomes "X".
                        values.put("Mask_Name", Chi_Name);
                    } else {
                        if (!Eng_Name.isEmpty()) {
                            values.put("Mask_Name", Eng_Name);
                        }
                        else{
                            if (!Chi_Name2.isEmpty()) {
                                values.put("Mask_Name", Chi_Name2);
                            }
                            else if (!Eng_Name2.isEmpty()) {
                                values.put("Mask_Name", Eng_Name2);
                            }
                            else {
                                values.put("Mask_Name", "");
                            }
                        }
                    }

                    //Patient_ID  sys_user_id1 一樣
                    if (item.isNull("sys_users_id") || item.getString("sys_users_id").isEmpty()) {
                        // Patient_ID is always set, to "" when sys_users_id is null or empty.
                        // sys_user_id1 below receives the same value only when it is present, and
                        // is otherwise left to the column default.
                        values.put("Patient_ID", "");
                    } else {
                        values.put("Patient_ID", item.getString("sys_users_id"));
                    }


                    // The new row is marked logged in, stamped with the formatted time, and stores
                    // the push token read at the start as Token.
                    values.put("Login_Status", 1);
                    values.put("Login_Time", date);
                    values.put("Token", pushToken );
                    //put Patient info

                    if(item.isNull("vip")||(item.getString("vip").isEmpty()))values.put("VIP","");
                    else values.put("VIP",item.getString("vip"));

                    // Every optional field follows one rule: a JSON null or an empty string leaves
                    // the column out of values, otherwise the value is copied. user_name,
                    // display_name and hkid are decrypted; the ids, mobiles and display_image are
                    // stored as received.
                    if (item.isNull("app_user_id") || item.getString("app_user_id").isEmpty()) {
                    } else {
                        values.put("app_user_id",item.getString("app_user_id"));
                    }

                    if (item.isNull("user_name") || item.getString("user_name").isEmpty()) {
                    } else {
                        values.put("user_name",TwghApp.decryptAES(item.getString("user_name")));
                    }

                    if (item.isNull("display_name") || item.getString("display_name").isEmpty()) {
                    } else {
                        values.put("display_name",TwghApp.decryptAES(item.getString("display_name")));
                    }

                    if (item.isNull("display_image") || item.getString("display_image").isEmpty()) {
                    } else {
                        values.put("display_image",item.getString("display_image"));
                    }

                    if (item.isNull("sys_users_id") || item.getString("sys_users_id").isEmpty()) {
                    } else {
                        // The key names change here: the server's sys_users_id through
                        // sys_users_id5 fill the local columns sys_user_id1 through sys_user_id5.
                        values.put("sys_user_id1",item.getString("sys_users_id"));
                    }

                    if (item.isNull("sys_users_id2") || item.getString("sys_users_id2").isEmpty()) {
                    } else {
                        values.put("sys_user_id2",item.getString("sys_users_id2"));
                    }

                    if (item.isNull("sys_users_id3") || item.getString("sys_users_id3").isEmpty()) {
                    } else {
                        values.put("sys_user_id3",item.getString("sys_users_id3"));
                    }

                    if (item.isNull("sys_users_id4") || item.getString("sys_users_id4").isEmpty()) {
                    } else {
                        values.put("sys_user_id4",item.getString("sys_users_id4"));
                    }

                    if (item.isNull("sys_users_id5") || item.getString("sys_users_id5").isEmpty()) {
                    } else {
                        values.put("sys_user_id5",item.getString("sys_users_id5"));
                    }


                    // No sys_user_mobile2 is read from the server. That column holds the joined
                    // secondary names set above.
                    if (item.isNull("sys_user_mobile1") || item.getString("sys_user_mobile1").isEmpty()) {
                    } else {
                        values.put("sys_user_mobile1",item.getString("sys_user_mobile1"));
                    }




                    if (item.isNull("sys_user_mobile3") || item.getString("sys_user_mobile3").isEmpty()) {
                    } else {
                        values.put("sys_user_mobile3",item.getString("sys_user_mobile3"));
                    }



                    if (item.isNull("sys_user_mobile4") || item.getString("sys_user_mobile4").isEmpty()) {
                    } else {
                        values.put("sys_user_mobile4",item.getString("sys_user_mobile4"));
                    }



                    if (item.isNull("sys_user_mobile5") || item.getString("sys_user_mobile5").isEmpty()) {
                    } else {
                        values.put("sys_user_mobile5",item.getString("sys_user_mobile5"));
                    }


                    if (!item.isNull("hkid") && ! item.getString("hkid").isEmpty()) {
                        // hkid is stored decrypted in the local table. current_logon_user returns
                        // it from there under the same name.
                        values.put("hkid",TwghApp.decryptAES(item.getString("hkid")));
                    }


                    // Restores the flag read before the deletion, so logging in again keeps an
                    // existing biometric enrolment.
                    values.put("bioLogin_Status", bioLogin_Status);

                    // SQLiteDatabase.insert reports failure by returning -1 rather than throwing,
                    // so the reply keeps the server's status in that case.
                    db.insert("cmolAppointmentPatient", null, values);


                }catch(Exception exception1){
                    // Any failure while building or writing the row overwrites status with N and
                    // stores the exception object under all three message keys. The server's value
                    // stays in the reply.
                    response.put("status", "N");
                    response.put("msg_tc", exception1);
                    response.put("msg_sc", exception1);
                    response.put("msg_en", exception1);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

    /** API: add_user_by_iamsmart_login **/
    public static JSONObject add_user_by_iamsmart_login(Context context, String hkid){
        // Follows the same flow as add_user_by_login, but the request identifies the user by the
        // hkid argument instead of user_name and password. It returns early on a non-Y status or
        // an empty value object, before touching the table.
        JSONObject response = new JSONObject();
        String pushToken = App_Value.getInstance().getpushToken();
        SQLiteDatabase db = new CmolSQLiteOpenHelper(context, "cmAppointment", null).getWritableDatabase();
        try {
            JSONObject obj = new JSONObject();

            obj.put("fun", "add_user_by_iamsmart_login");
            obj.put("current_time", current_time());

            // The hkid argument is put into the request as passed. It is protected only by the
            // encryption of the whole content string, whereas the device identifier is also
            // encrypted on its own.
            obj.put("hkid", hkid );
            obj.put("push_token",pushToken);
            obj.put("push_device","1");
            obj.put("device_token",TwghApp.encryptAES(getIMEI(context)));
            obj.put("device_imei",getIMEI(context));

            Map<String, String> params = new HashMap<>();
            params.put("content", TwghApp.encryptAES(obj.toString()));

            String decodeResponse = MyFunction.PostData(url_membership()+"handler.php", params);



            response = new JSONObject(decodeResponse);
            // optString without a default yields "" for a missing status, which also counts as
            // failure here and returns the server reply.
            if(!"Y".equals(response.optString("status"))) return response;
            JSONObject item = response.getJSONObject("value");
            // getJSONObject has already thrown if value is missing, so in practice only an empty
            // value object returns at this check.
            if(item==null||item.length()<=0) return response;
            try{
                db.execSQL("UPDATE cmolAppointmentPatient SET Login_Status = 0");

                // 生物認證狀態
               int bioLogin_Status =0;
                // Unlike the other copies of this lookup, this one uses getString. A reply without
                // app_user_id therefore throws into the inner catch and becomes a status N reply
                // before any row is deleted. By then Login_Status has already been cleared on
                // every row.
                Cursor cursor = db.rawQuery("SELECT bioLogin_Status FROM cmolAppointmentPatient WHERE app_user_id = ?", new String[]{item.getString("app_user_id")});
                if (cursor.moveToFirst()) {
                     bioLogin_Status = cursor.getInt(cursor.getColumnIndex("bioLogin_Status"));

                }
                cursor.close();

                // 移除資料
                db.execSQL("DELETE FROM cmolAppointmentPatient WHERE app_user_id = ?", new Object[] { item.optString("app_user_id") });

                // Get current date and time
                String date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(System.currentTimeMillis());

                // Row building from here to the insert mirrors add_user_by_login field for field.
                // Any change to the stored columns has to be made in all four copies of this
                // block: the two logins, bio_login and sync_patient_and_login.
                ContentValues values = new ContentValues();
                String Chi_Name = "";
                String Eng_Name = "";
                String chiValue = item.optString("chi_name");
                String engValue = item.optString("eng_name");

                if (!chiValue.isEmpty()) {
                    Chi_Name = TwghApp.decryptAES(chiValue);
                }
                if (!engValue.isEmpty()) {
                    Eng_Name = TwghApp.decryptAES(engValue);
                }

                values.put("Chi_Name", Chi_Name);
                values.put("Eng_Name", Eng_Name);

                // chi_name2 / eng_name2 are stored together in sys_user_mobile2, joined by "^"
                String chiValue2 = item.optString("chi_name2");
                String engValue2 = item.optString("eng_name2");

                String Chi_Name2 = "";
                String Eng_Name2 = "";

                if (!chiValue2.isEmpty()) {
                    Chi_Name2 = TwghApp.decryptAES(chiValue2);
                }
                if (!engValue2.isEmpty()) {
                    Eng_Name2 = TwghApp.decryptAES(engValue2);
                }

                String chi_eng_Name2 ="";
                if (!Chi_Name2.isEmpty() && !Eng_Name2.isEmpty()) {chi_eng_Name2 = Chi_Name2+"^"+Eng_Name2; }
                else if (!Chi_Name2.isEmpty()) {chi_eng_Name2 = Chi_Name2;}
                else if (!Eng_Name2.isEmpty()) {chi_eng_Name2 = Eng_Name2;}

                if (!chi_eng_Name2.isEmpty()) {
                    values.put("sys_user_mobile2", chi_eng_Name2);
                }


                // add Mask_Name
                if (!Chi_Name.isEmpty()) {
                    values.put("Mask_Name", Chi_Name);
                } else {
                    if (!Eng_Name.isEmpty()) {
                        values.put("Mask_Name", Eng_Name);
                    }
                    else{
                        if (!Chi_Name2.isEmpty()) {
                            values.put("Mask_Name", Chi_Name2);
                        }
                        else if (!Eng_Name2.isEmpty()) {
                            values.put("Mask_Name", Eng_Name2);
                        }
                        else {
                            values.put("Mask_Name", "");
                        }
                    }
                }

                //Patient_ID  sys_user_id1 一樣
                if (item.isNull("sys_users_id") || item.getString("sys_users_id").isEmpty()) {
                    values.put("Patient_ID", "");
                } else {
                    values.put("Patient_ID", item.getString("sys_users_id"));
                }


                values.put("Login_Status", 1);
                values.put("Login_Time", date);
                values.put("Token", pushToken );
                //put Patient info

                if(item.isNull("vip")||(item.getString("vip").isEmpty()))values.put("VIP","");
                else values.put("VIP",item.getString("vip"));

                if (item.isNull("app_user_id") || item.getString("app_user_id").isEmpty()) {
                } else {
                    values.put("app_user_id",item.getString("app_user_id"));
                }

                if (item.isNull("user_name") || item.getString("user_name").isEmpty()) {
                } else {
                    values.put("user_name",TwghApp.decryptAES(item.getString("user_name")));
                }

                if (item.isNull("display_name") || item.getString("display_name").isEmpty()) {
                } else {
                    values.put("display_name",TwghApp.decryptAES(item.getString("display_name")));
                }

                if (item.isNull("display_image") || item.getString("display_image").isEmpty()) {
                } else {
                    // display_image is stored as received. Rows that never get one are filled with
                    // default_profile by update_user_info_basic.
                    values.put("display_image",item.getString("display_image"));
                }

                if (item.isNull("sys_users_id") || item.getString("sys_users_id").isEmpty()) {
                } else {
                    values.put("sys_user_id1",item.getString("sys_users_id"));
                }

                if (item.isNull("sys_users_id2") || item.getString("sys_users_id2").isEmpty()) {
                } else {
                    values.put("sys_user_id2",item.getString("sys_users_id2"));
                }

                if (item.isNull("sys_users_id3") || item.getString("sys_users_id3").isEmpty()) {
                } else {
                    values.put("sys_user_id3",item.getString("sys_users_id3"));
                }

                if (item.isNull("sys_users_id4") || item.getString("sys_users_id4").isEmpty()) {
                } else {
                    values.put("sys_user_id4",item.getString("sys_users_id4"));
                }

                if (item.isNull("sys_users_id5") || item.getString("sys_users_id5").isEmpty()) {
                } else {
                    values.put("sys_user_id5",item.getString("sys_users_id5"));
                }


                if (item.isNull("sys_user_mobile1") || item.getString("sys_user_mobile1").isEmpty()) {
                } else {
                    values.put("sys_user_mobile1",item.getString("sys_user_mobile1"));
                }




                if (item.isNull("sys_user_mobile3") || item.getString("sys_user_mobile3").isEmpty()) {
                } else {
                    values.put("sys_user_mobile3",item.getString("sys_user_mobile3"));
                }



                if (item.isNull("sys_user_mobile4") || item.getString("sys_user_mobile4").isEmpty()) {
                } else {
                    values.put("sys_user_mobile4",item.getString("sys_user_mobile4"));
                }



                if (item.isNull("sys_user_mobile5") || item.getString("sys_user_mobile5").isEmpty()) {
                } else {
                    values.put("sys_user_mobile5",item.getString("sys_user_mobile5"));
                }


                if (!item.isNull("hkid") && ! item.getString("hkid").isEmpty()) {
                    values.put("hkid",TwghApp.decryptAES(item.getString("hkid")));
                }


                values.put("bioLogin_Status", bioLogin_Status);

                // The reply returned is the server's own. Success is reported only through its
                // status Y, because nothing from the local write is added to it.
                db.insert("cmolAppointmentPatient", null, values);


            }catch(Exception exception1){
                response.put("status", "N");
                response.put("msg_tc", exception1);
                response.put("msg_sc", exception1);
                response.put("msg_en", exception1);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }








    /** API: send_sms **/
    public static JSONObject send_sms (Context context){
        // Sends only fun and current_time. No phone number or message text is passed from this
        // side, and the reply is returned as parsed.
        JSONObject response = new JSONObject();
        try {
            JSONObject obj = new JSONObject();
            obj.put("fun", "send_sms");
            obj.put("current_time", current_time());

            Map<String, String> params = new HashMap<>();
            params.put("content", TwghApp.encryptAES(obj.toString()));

            String decodeResponse = MyFunction.PostData(url_membership()+"handler.php", params);
            response = new JSONObject(decodeResponse);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }
    /** API: get_user_list **/
    public static JSONArray get_user_list (Context context){
        // Returns one JSON object per local row, with no filter or ordering, so the array length
        // is the stored user count that create_user checks. IFNULL turns NULL text columns into ""
        // and a NULL bioLogin_Status into 0, so consumers see empty values instead of missing
        // keys.
        CmolSQLiteOpenHelper Helper = new CmolSQLiteOpenHelper( context , "cmAppointment", null );
        SQLiteDatabase db = Helper.getReadableDatabase();
        JSONArray jsonArray = new JSONArray();

        // Lower-case aliases such as patient_id, vip and bio_login are the names read back from
        // the cursor below. Renaming an alias means changing the matching getColumnIndexOrThrow
        // call as well.
        Cursor cursor = db.rawQuery("SELECT " +
                        "IFNULL(Patient_ID, '') AS patient_id, " +
                        "IFNULL(chi_name, '') AS chi_name, " +
                        "IFNULL(eng_name, '') AS eng_name, " +
                        "IFNULL(VIP, '') AS vip, " +
                        "IFNULL(app_user_id, '') AS app_user_id, " +
                        "IFNULL(user_name, '') AS user_name, " +
                        "IFNULL(display_name, '') AS display_name, " +
                        "IFNULL(sys_user_id1, '') AS sys_user_id1, " +
                        "IFNULL(sys_user_id2, '') AS sys_user_id2, " +
                        "IFNULL(sys_user_id3, '') AS sys_user_id3, " +
                        "IFNULL(sys_user_id4, '') AS sys_user_id4, " +
                        "IFNULL(sys_user_id5, '') AS sys_user_id5, " +
                        "Login_Status, " +
                        "IFNULL(bioLogin_Status, 0) AS bio_login, " +

                        "IFNULL(sys_user_mobile2, '') AS sys_user_mobile2, " +

                        "IFNULL(display_image, '') AS display_image" +

                        " FROM cmolAppointmentPatient", null);
            try {
                while(cursor.moveToNext()){
                    JSONObject jsonObject = new JSONObject();

                    String chi_name2 = "";
                    String eng_name2= "";

                    // sys_user_mobile2 holds chi_name2 and eng_name2, joined by "^"
                    String value = cursor.getString(cursor.getColumnIndexOrThrow("sys_user_mobile2"));

                    // Reverses the "^" join made when rows are saved, so "甲^X" gives chi_name2 "甲"
                    // and eng_name2 "X". An empty column leaves both names as "".
                    if (value != null && !value.isEmpty()) {
                        if (value.contains("^")) {
                            String[] parts = value.split("\\^");
                            chi_name2 = parts[0];
                            eng_name2= parts[1];
                        } else {
                            // A single name is classified by its first character only. If that
                            // character is in the CJK Unified Ideographs block the name becomes
                            // chi_name2, otherwise eng_name2; for example, "X" goes to eng_name2.
                            boolean isChinese = (Character.UnicodeBlock.of(value.charAt(0))
                                    == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS);

                            if (isChinese) {
                                chi_name2 = value;
                                eng_name2= "";
                            } else {
                                chi_name2 = "";
                                eng_name2= value;
                            }
                        }
                    }

                    // Output keys follow the lower-case aliases, not the table's column names. For
                    // example, Patient_ID is read back as patient_id here, while
                    // current_logon_user returns column names.
                    jsonObject.put("patient_id", cursor.getString(cursor.getColumnIndexOrThrow("patient_id")));
                    jsonObject.put("chi_name", cursor.getString(cursor.getColumnIndexOrThrow("chi_name")));
                    jsonObject.put("eng_name", cursor.getString(cursor.getColumnIndexOrThrow("eng_name")));
                    jsonObject.put("vip", cursor.getString(cursor.getColumnIndexOrThrow("vip")));
                    jsonObject.put("app_user_id", cursor.getString(cursor.getColumnIndexOrThrow("app_user_id")));
                    jsonObject.put("user_name", cursor.getString(cursor.getColumnIndexOrThrow("user_name")));
                    jsonObject.put("display_name", cursor.getString(cursor.getColumnIndexOrThrow("display_name")));
                    jsonObject.put("sys_user_id1", cursor.getString(cursor.getColumnIndexOrThrow("sys_user_id1")));
                    jsonObject.put("sys_user_id2", cursor.getString(cursor.getColumnIndexOrThrow("sys_user_id2")));
                    jsonObject.put("sys_user_id3", cursor.getString(cursor.getColumnIndexOrThrow("sys_user_id3")));
                    jsonObject.put("sys_user_id4", cursor.getString(cursor.getColumnIndexOrThrow("sys_user_id4")));
                    jsonObject.put("sys_user_id5", cursor.getString(cursor.getColumnIndexOrThrow("sys_user_id5")));
                    // login_status and bio_login are emitted as ints, which this class writes only
                    // as 0 or 1. Every other field is a string.
                    jsonObject.put("login_status", cursor.getInt(cursor.getColumnIndexOrThrow("Login_Status")));
                    jsonObject.put("bio_login", cursor.getInt(cursor.getColumnIndexOrThrow("bio_login")));

                    jsonObject.put("display_image", cursor.getString(cursor.getColumnIndexOrThrow("display_image")));

                    // The secondary names come from the split above, not from a column of their
                    // own, so they are always present as strings, possibly empty.
                    jsonObject.put("chi_name2", chi_name2);
                    jsonObject.put("eng_name2", eng_name2);

                    jsonArray.put(jsonObject);
                }

            } catch (Exception e) {
                // A failure partway through is printed, and the rows already collected are still
                // returned. The finally block closes the cursor in either case.
                e.printStackTrace();
            }finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        Log.d( "get_user_list" , "Success! get_user_list" );
        Log.d( "get_user_list_array" , jsonArray.toString() );

        return jsonArray;
    }




    /** API: logout **/
    public static JSONObject logout (Context context){

        JSONObject response = new JSONObject();

        // The local flag is cleared on every row before the request is made, so the device ends up
        // logged out locally even if the server call or reply parsing fails. The reply is returned
        // as parsed, or as {} on a JSON error.
        SQLiteDatabase db = new CmolSQLiteOpenHelper( context , "cmAppointment", null ).getWritableDatabase();

        try {
            db.execSQL("UPDATE cmolAppointmentPatient SET Login_Status = 0 ");

            JSONObject obj = new JSONObject();
            obj.put("fun", "logout");
            obj.put("current_time", current_time());

            Map<String, String> params = new HashMap<>();
            params.put("content", TwghApp.encryptAES(obj.toString()));

            String decodeResponse = MyFunction.PostData(url_membership() + "handler.php", params);
            response = new JSONObject(decodeResponse);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }




    /** API: remove_user **/
    public static JSONObject remove_user (Context context, String key_values){
        // Starts as null, so a key_values string that fails to parse makes the method return null
        // rather than an empty object.
        JSONObject response = null;

        SQLiteDatabase db = new CmolSQLiteOpenHelper( context , "cmAppointment", null ).getWritableDatabase();

        try {
            JSONObject jsonObj = new JSONObject(key_values);
            // login_status is compared with the string "1". optString converts a numeric 1 to "1",
            // so both the number and the string trigger the server logout.
            String login_status = jsonObj.optString("login_status");
            String app_user_id = jsonObj.optString("app_user_id");

            boolean logoutSuccess = true;
            // Only a logged-in user needs the server logout. For any other user, logoutSuccess
            // stays true and the row is deleted without a request.
            if ("1".equals(login_status))   {
                JSONObject obj = new JSONObject();
                obj.put("fun", "logout");
                obj.put("current_time", current_time());

                Map<String, String> params = new HashMap<>();
                params.put("content", TwghApp.encryptAES(obj.toString()));

                String decodeResponse = MyFunction.PostData(url_membership() + "handler.php", params);
                response = new JSONObject(decodeResponse);

                // If the server does not answer exactly "Y", the local row is kept and the
                // server's reply, with its own messages, is returned to the caller.
                logoutSuccess = "Y".equals(response.optString("status"));
            }


            // 確保 取到正確的結果
            if(logoutSuccess) {

                // 移除資料
                db.execSQL("DELETE FROM cmolAppointmentPatient WHERE app_user_id = ?", new Object[] { app_user_id });

                // On success the server reply, if there was one, is replaced by a status Y reply
                // built here with messages in three languages.
                response = new JSONObject();
                response.put("status", "Y");
                response.put("msg_tc", "成功移除用戶");
                response.put("msg_sc", "成功移除用户");
                response.put("msg_en", "User removed successfully");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }


    /** API: delete_membership **/
    public static JSONObject delete_membership (Context context){
        // Stays null when the reply cannot be parsed, so callers must be prepared for a null
        // result as well as a status N reply.
        JSONObject response = null;

        SQLiteDatabase db = new CmolSQLiteOpenHelper( context , "cmAppointment", null ).getWritableDatabase();

        try {
            JSONObject obj = new JSONObject();
            obj.put("fun", "delete_membership");
            obj.put("current_time", current_time());

            Map<String, String> params = new HashMap<>();
            params.put("content", TwghApp.encryptAES(obj.toString()));

            String decodeResponse = MyFunction.PostData(url_membership() + "handler.php", params);
            response = new JSONObject(decodeResponse);

            // 確保 取到正確的結果
            if( "Y".equals(response.optString("status")) ) {

                // value is taken as the app_user_id to delete. Only that row is removed, so other
                // users stored on the device remain.
                String app_user_id = response.optString("value");
                db.execSQL("DELETE FROM cmolAppointmentPatient WHERE app_user_id = ?", new Object[] { app_user_id });

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }



    /** API: validate_hkid_dob_mobile **/
    public static JSONObject validate_hkid_dob_mobile (Context context, String key_values){
        // Forwards hkid, dob, mobile and type, each "" when absent. The reply is returned
        // unchanged and no local state is touched.
        JSONObject response = new JSONObject();
        try {
            JSONObject jsonObj = new JSONObject(key_values);
            JSONObject obj = new JSONObject();

            obj.put("fun", "validate_hkid_dob_mobile");
            obj.put("current_time", current_time());

            obj.put("hkid", jsonObj.optString("hkid", ""));
            obj.put("dob", jsonObj.optString("dob", ""));
            obj.put("mobile", jsonObj.optString("mobile", ""));
            obj.put("type", jsonObj.optString("type", ""));

            Map<String, String> params = new HashMap<>();
            params.put("content", TwghApp.encryptAES(obj.toString()));

            String decodeResponse = MyFunction.PostData(url_membership()+"handler.php", params);
            response = new JSONObject(decodeResponse);



        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }



    /** API: change_password **/
    public static JSONObject change_password (Context context, String key_values){
        // Forwards both passwords as given, each "" when absent. No check is done locally and the
        // local table is not touched.
        JSONObject response = new JSONObject();
        try {
            JSONObject jsonObj = new JSONObject(key_values);
            JSONObject obj = new JSONObject();

            obj.put("fun", "change_password");
            obj.put("current_time", current_time());

            obj.put("current_password", jsonObj.optString("current_password", ""));
            obj.put("new_password", jsonObj.optString("new_password", ""));

            Map<String, String> params = new HashMap<>();
            params.put("content", TwghApp.encryptAES(obj.toString()));

            String decodeResponse = MyFunction.PostData(url_membership()+"handler.php", params);
            response = new JSONObject(decodeResponse);



        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }


    /** API: forget_change_password **/
    public static JSONObject forget_change_password (Context context, String key_values){
        // Unlike change_password, only new_password is sent, with no current password. No local
        // change is made.
        JSONObject response = new JSONObject();
        try {
            JSONObject jsonObj = new JSONObject(key_values);
            JSONObject obj = new JSONObject();

            obj.put("fun", "forget_change_password");
            obj.put("current_time", current_time());

            obj.put("new_password", jsonObj.optString("new_password", ""));

            Map<String, String> params = new HashMap<>();
            params.put("content", TwghApp.encryptAES(obj.toString()));

            String decodeResponse = MyFunction.PostData(url_membership()+"handler.php", params);
            response = new JSONObject(decodeResponse);



        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }


    /** API: save_update_profile_inputs **/
    public static JSONObject save_update_profile_inputs (Context context, String key_values){
        JSONObject response = new JSONObject();

        SQLiteDatabase db = new CmolSQLiteOpenHelper( context , "cmAppointment", null ).getWritableDatabase();

        try {
            JSONObject jsonObj = new JSONObject(key_values);
            JSONObject obj = new JSONObject();

            obj.put("fun", "save_update_profile_inputs");
            obj.put("current_time", current_time());

            obj.put("input_update_user_name", jsonObj.optString("input_update_user_name", ""));
            obj.put("input_update_display_name", jsonObj.optString("input_update_display_name", ""));


            Map<String, String> params = new HashMap<>();
            params.put("content", TwghApp.encryptAES(obj.toString()));

            String decodeResponse = MyFunction.PostData(url_membership()+"handler.php", params);
            response = new JSONObject(decodeResponse);

            // Only a status Y reply updates the local copy, and only on rows with Login_Status 1.
            // The values are stored as typed, which matches the decrypted form that the login
            // paths write.
            boolean successCode = ( "Y".equals(response.optString("status")) );

            if(successCode)       {
                db.execSQL("UPDATE cmolAppointmentPatient SET user_name = ?, display_name = ? WHERE Login_Status = 1"
                    , new Object[] {
                            jsonObj.optString("input_update_user_name", "")
                            , jsonObj.optString("input_update_display_name", "")
                    });
            }



        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }




    /** API: update_user **/
    public static void update_user (Context context, String key_values){
        // Resets bioLogin_Status to 0 on every row, with the same effect as bioRemove.
        SQLiteDatabase db = new CmolSQLiteOpenHelper( context , "cmAppointment", null ).getWritableDatabase();

        // Clear biometric login for all users
        db.execSQL("UPDATE cmolAppointmentPatient SET bioLogin_Status = 0");


    }

    /** API: bio_remove **/
    public static void bioRemove (Context context){

        // Clears the biometric flag on all rows. bio_login then finds no registered user and
        // returns its local status N message.
        SQLiteDatabase db = new CmolSQLiteOpenHelper( context , "cmAppointment", null ).getWritableDatabase();

        // Clear biometric login for all users
        String sql="UPDATE cmolAppointmentPatient SET bioLogin_Status = 0";
        db.execSQL(sql);

    }







    /** API: bio_register **/
    public static JSONObject bio_register (Context context, String key_values){
        // Marks the given user for biometric login locally, then sends a bio_login request for
        // that user. The two UPDATEs run in this order so that at most one row ends with
        // bioLogin_Status 1.
        SQLiteDatabase db = new CmolSQLiteOpenHelper( context , "cmAppointment", null ).getWritableDatabase();

        JSONObject response = new JSONObject();
        String pushToken = App_Value.getInstance().getpushToken();
        try {
            JSONObject jsonObj = new JSONObject(key_values);
            String app_user_id = jsonObj.optString("app_user_id");

            // Clear biometric login for all users
            String sql="UPDATE cmolAppointmentPatient SET bioLogin_Status = 0";
            db.execSQL(sql);
            // Only one updated at a time
            sql="UPDATE cmolAppointmentPatient SET bioLogin_Status = 1 WHERE app_user_id = ? AND Login_Status = 1";
            // The match also requires Login_Status 1, so registering a user who is not the
            // logged-in one leaves every row at 0. For example, passing the id of a stored but
            // logged-out user turns biometric login off entirely.
            db.execSQL(sql, new Object[] {app_user_id});

            Map<String, String> params = new HashMap<>();
            JSONObject obj = new JSONObject();
            // The request uses fun "bio_login", the same server operation as bio_login below. Its
            // reply is returned without changing any local row.
            obj.put("fun", "bio_login");
            obj.put("app_user_id", app_user_id);

            obj.put("push_token",pushToken);
            obj.put("push_device","1");
            obj.put("device_token",TwghApp.encryptAES(getIMEI(context)));
            obj.put("device_imei",getIMEI(context));
            obj.put("current_time", current_time());

            // check bioLogin_Status
            Log.d("bio_register", "App_user_ID is : " + app_user_id );
            // Reads the flag back only to log whether the update took effect. The result does not
            // change what is sent.
            Cursor cursor = db.rawQuery("SELECT bioLogin_Status FROM cmolAppointmentPatient WHERE app_user_id = ?", new String[]{app_user_id});
            if (cursor.moveToFirst()) {
                int bioLogin_Status = cursor.getInt(cursor.getColumnIndex("bioLogin_Status"));

                if(bioLogin_Status==1)
                    Log.d("bio_register", "Success! bioLogin_Status for app_user_id "+app_user_id +" is set to 1 " );
                else
                    Log.d("bio_register", "Oops! bioLogin_Status for app_user_id "+app_user_id +" is NOT set to 1 " );
            }
            cursor.close();

            // Server Connect
            params.put("content", TwghApp.encryptAES(obj.toString()));

            String decodeResponse = MyFunction.PostData(url_membership() + "handler.php", params);
            response = new JSONObject(decodeResponse);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }




    /** API: bio_login **/
    public static JSONObject bio_login (Context context){
        // Logs in the user enrolled for biometrics without a password. If no row has
        // bioLogin_Status 1, a local status N reply is returned; otherwise the server reply
        // decides whether the local row is refreshed.
        JSONObject response = new JSONObject();
        SQLiteDatabase db = new CmolSQLiteOpenHelper( context , "cmAppointment", null ).getWritableDatabase();
        Map<String, String> params = new HashMap<>();
        JSONObject obj = new JSONObject();

        String pushToken = App_Value.getInstance().getpushToken();

        try {
            // SQLite column names are case-insensitive, so bioLogin_status matches the
            // bioLogin_Status column. With several flagged rows only the first one returned is
            // used, though bio_register leaves at most one.
            Cursor cursor = db.rawQuery("SELECT app_user_id FROM cmolAppointmentPatient WHERE bioLogin_status = 1", null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex("app_user_id");
                // getColumnIndex returns -1 for an unknown column, in which case the method
                // returns the empty reply without sending a request.
                if (columnIndex == -1) {
                    return response;
                }
                String appUserId = cursor.getString(columnIndex);

                obj.put("fun", "bio_login");
                obj.put("app_user_id", appUserId);

                obj.put("push_token",pushToken);
                obj.put("push_device","1");
                obj.put("device_token",TwghApp.encryptAES(getIMEI(context)));
                obj.put("device_imei",getIMEI(context));
                obj.put("current_time", current_time());

                // Server Connect
                params.put("content", TwghApp.encryptAES(obj.toString()));

                String decodeResponse = MyFunction.PostData(url_membership() + "handler.php", params);
                response = new JSONObject(decodeResponse);

                if ("Y".equals(response.optString("status"))) {

                    // The user is marked logged in before value is examined. The replacement below
                    // clears the flags again and re-inserts the row with Login_Status 1.
                    db.execSQL("UPDATE cmolAppointmentPatient SET Login_Status = 0");
                    db.execSQL("UPDATE cmolAppointmentPatient SET Login_Status = 1 WHERE app_user_id = ?", new Object[] { appUserId });

                    // getJSONObject throws when value is missing or not an object. The outer catch
                    // then returns the server's status Y reply, with the local login flags already
                    // switched to this user.
                    JSONObject item = response.getJSONObject("value");
                    if(item!=null&&item.length() > 0){
                        try{

                            db.execSQL("UPDATE cmolAppointmentPatient SET Login_Status = 0");

                            // Get current date and time
                            String date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(System.currentTimeMillis());

                            // 生物認證狀態
                            int bioLogin_Status =0;
                            // The flag is re-read for the app_user_id in the reply, not for the id
                            // selected above. A reply for a different id therefore takes that
                            // row's flag, or 0 if it has no row.
                            Cursor cursor2 = db.rawQuery("SELECT bioLogin_Status FROM cmolAppointmentPatient WHERE app_user_id = ?", new String[]{item.optString("app_user_id")});
                            if (cursor2.moveToFirst()) {
                                bioLogin_Status = cursor2.getInt(cursor2.getColumnIndex("bioLogin_Status"));

                            }
                            cursor2.close();

                            // 移除資料
                            db.execSQL("DELETE FROM cmolAppointmentPatient WHERE app_user_id = ?", new Object[] { item.optString("app_user_id") });


                            ContentValues values = new ContentValues();
                            String Chi_Name = "";
                            String Eng_Name = "";
                            String chiValue = item.optString("chi_name");
                            String engValue = item.optString("eng_name");

                            if (!chiValue.isEmpty()) {
                                Chi_Name = TwghApp.decryptAES(chiValue);
                            }
                            if (!engValue.isEmpty()) {
                                Eng_Name = TwghApp.decryptAES(engValue);
                            }
                            values.put("Chi_Name", Chi_Name);
                            values.put("Eng_Name", Eng_Name);



                            // chi_name2 / eng_name2 are stored together in sys_user_mobile2, joined by "^"
                            String chiValue2 = item.optString("chi_name2");
                            String engValue2 = item.optString("eng_name2");

                            String Chi_Name2 = "";
                            String Eng_Name2 = "";

                            if (!chiValue2.isEmpty()) {
                                Chi_Name2 = TwghApp.decryptAES(chiValue2);
                            }
                            if (!engValue2.isEmpty()) {
                                Eng_Name2 = TwghApp.decryptAES(engValue2);
                            }

                            String chi_eng_Name2 ="";
                            if (!Chi_Name2.isEmpty() && !Eng_Name2.isEmpty()) {chi_eng_Name2 = Chi_Name2+"^"+Eng_Name2; }
                            else if (!Chi_Name2.isEmpty()) {chi_eng_Name2 = Chi_Name2;}
                            else if (!Eng_Name2.isEmpty()) {chi_eng_Name2 = Eng_Name2;}

                            if (!chi_eng_Name2.isEmpty()) {
                                values.put("sys_user_mobile2", chi_eng_Name2);
                            }


                            // add Mask_Name
                            if (!Chi_Name.isEmpty()) {
                                values.put("Mask_Name", Chi_Name);
                            } else {
                                if (!Eng_Name.isEmpty()) {
                                    values.put("Mask_Name", Eng_Name);
                                }
                                else{
                                    if (!Chi_Name2.isEmpty()) {
                                        values.put("Mask_Name", Chi_Name2);
                                    }
                                    else if (!Eng_Name2.isEmpty()) {
                                        values.put("Mask_Name", Eng_Name2);
                                    }
                                    else {
                                        values.put("Mask_Name", "");
                                    }
                                }
                            }

                            //Patient_ID  sys_user_id1 一樣
                            if (item.isNull("sys_users_id") || item.getString("sys_users_id").isEmpty()) {
                                values.put("Patient_ID", "");
                            } else {
                                values.put("Patient_ID", item.getString("sys_users_id"));
                            }


                            values.put("Login_Status", 1);
                            values.put("Login_Time", date);
                            // Token is refreshed from the current push token on every successful
                            // biometric login, as it is on the password logins.
                            values.put("Token", pushToken);
                            //put Patient info

                            if(item.isNull("vip")||(item.getString("vip").isEmpty()))values.put("VIP","");
                            else values.put("VIP",item.getString("vip"));

                            if (item.isNull("app_user_id") || item.getString("app_user_id").isEmpty()) {
                            } else {
                                values.put("app_user_id",item.getString("app_user_id"));
                            }

                            if (item.isNull("user_name") || item.getString("user_name").isEmpty()) {
                            } else {
                                values.put("user_name",TwghApp.decryptAES(item.getString("user_name")));
                            }

                            if (item.isNull("display_name") || item.getString("display_name").isEmpty()) {
                            } else {
                                values.put("display_name",TwghApp.decryptAES(item.getString("display_name")));
                            }

                            if (item.isNull("display_image") || item.getString("display_image").isEmpty()) {
                            } else {
                                values.put("display_image",item.getString("display_image"));
                            }

                            if (item.isNull("sys_users_id") || item.getString("sys_users_id").isEmpty()) {
                            } else {
                                values.put("sys_user_id1",item.getString("sys_users_id"));
                            }

                            if (item.isNull("sys_users_id2") || item.getString("sys_users_id2").isEmpty()) {
                            } else {
                                values.put("sys_user_id2",item.getString("sys_users_id2"));
                            }

                            if (item.isNull("sys_users_id3") || item.getString("sys_users_id3").isEmpty()) {
                            } else {
                                values.put("sys_user_id3",item.getString("sys_users_id3"));
                            }

                            if (item.isNull("sys_users_id4") || item.getString("sys_users_id4").isEmpty()) {
                            } else {
                                values.put("sys_user_id4",item.getString("sys_users_id4"));
                            }

                            if (item.isNull("sys_users_id5") || item.getString("sys_users_id5").isEmpty()) {
                            } else {
                                values.put("sys_user_id5",item.getString("sys_users_id5"));
                            }


                            if (item.isNull("sys_user_mobile1") || item.getString("sys_user_mobile1").isEmpty()) {
                            } else {
                                values.put("sys_user_mobile1",item.getString("sys_user_mobile1"));
                            }




                            if (item.isNull("sys_user_mobile3") || item.getString("sys_user_mobile3").isEmpty()) {
                            } else {
                                values.put("sys_user_mobile3",item.getString("sys_user_mobile3"));
                            }



                            if (item.isNull("sys_user_mobile4") || item.getString("sys_user_mobile4").isEmpty()) {
                            } else {
                                values.put("sys_user_mobile4",item.getString("sys_user_mobile4"));
                            }



                            if (item.isNull("sys_user_mobile5") || item.getString("sys_user_mobile5").isEmpty()) {
                            } else {
                                values.put("sys_user_mobile5",item.getString("sys_user_mobile5"));
                            }


                            if (!item.isNull("hkid") && ! item.getString("hkid").isEmpty()) {
                                values.put("hkid",TwghApp.decryptAES(item.getString("hkid")));
                            }


                            values.put("bioLogin_Status", bioLogin_Status);

                            // Reached only after the old row was deleted, so a failure while
                            // building values leaves this user without a local row until the next
                            // login.
                            db.insert("cmolAppointmentPatient", null, values);
                        }catch(Exception exception1){
                            response.put("status", "N");
                            response.put("msg_tc", exception1);
                            response.put("msg_sc", exception1);
                            response.put("msg_en", exception1);
                        }
                    }

                }
                cursor.close();
            } else {
                // Reached when no row has bioLogin_Status 1, including when the table is empty.
                response.put("status", "N");
                response.put("msg_tc", "沒有已註冊生物認證的用戶");
                response.put("msg_sc", "没有已注册生物认证的用户");
                response.put("msg_en", "No biometric authentication registered users");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }




    /** API: sync_patient_and_login **/
    public static JSONObject sync_patient_and_login(Context context) {
        // Refreshes the logged-in user's local row from the server. With no logged-in row the
        // reply is just status N. A server N reply is passed on with its messages and value;
        // otherwise the row is replaced and its stored fields are returned.
        JSONObject response = new JSONObject();
        JSONObject obj = new JSONObject();

        String pushToken = App_Value.getInstance().getpushToken();

        Cursor cursor = null; // 將 cursor 在 try 外宣告，用來關閉查詢結果
        try {
            SQLiteDatabase db = new CmolSQLiteOpenHelper( context , "cmAppointment", null ).getWritableDatabase();
            // Only the first logged-in row is used. Its app_user_id is both sent to the server and
            // echoed in a successful reply.
            cursor = db.rawQuery("SELECT app_user_id FROM cmolAppointmentPatient WHERE Login_Status = 1", null);
            if (cursor != null && cursor.moveToFirst()) {

                String app_user_id = cursor.getString(cursor.getColumnIndex("app_user_id"));
                // The id has already been copied into a String, so closing the cursor here does
                // not affect the steps that follow.
                cursor.close();

                obj.put("fun", "sync_patient_and_login");
                obj.put("app_user_id", app_user_id);
                obj.put("device_token",TwghApp.encryptAES(getIMEI(context)));
                obj.put("current_time", current_time());
                Map<String, String> params = new HashMap<>();
                params.put("content", TwghApp.encryptAES(obj.toString()));

                String decodeResponse = MyFunction.PostData(url_membership() + "handler.php", params);
                JSONObject serverResponse = new JSONObject(decodeResponse);
                // Success means anything but "N". A reply with status "Y", or with no status at
                // all, which optString turns into "", takes the update path.
                boolean success_status = ( !"N".equals(serverResponse.optString("status")) );

                if(!success_status){
                    // Pass on the server's error messages
                    response.put("status","N");
                    response.put("msg_tc",serverResponse.optString("msg_tc"));
                    response.put("msg_sc",serverResponse.optString("msg_sc"));
                    response.put("msg_en",serverResponse.optString("msg_en"));
                    response.put("value",serverResponse.optString("value"));
                }
                else{


                    // Get current date and time
                    String date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(System.currentTimeMillis());

                    // 生物認證狀態

                    JSONObject item = serverResponse.getJSONObject("value");

                    // A value that is not an object makes the getJSONObject call above throw. The
                    // catch at the end turns that into a status N reply carrying the exception
                    // message.
                    int bioLogin_Status =0;
                    Cursor cursorbiostatus = db.rawQuery("SELECT bioLogin_Status FROM cmolAppointmentPatient WHERE app_user_id = ?", new String[]{item.optString("app_user_id")});
                    if (cursorbiostatus.moveToFirst()) {
                        bioLogin_Status = cursorbiostatus.getInt(cursorbiostatus.getColumnIndex("bioLogin_Status"));

                    }
                    cursorbiostatus.close();



                    // No UPDATE clears Login_Status on other rows in this path. The row being
                    // replaced is the one selected as logged in whenever the item carries the same
                    // app_user_id.
                    db.execSQL("DELETE FROM cmolAppointmentPatient WHERE app_user_id = ?"
                            , new Object[] { item.optString("app_user_id") });


                    // storage data


                    ContentValues values = new ContentValues();
                    String Chi_Name = "";
                    String Eng_Name = "";
                    String chiValue = item.optString("chi_name");
                    String engValue = item.optString("eng_name");

                    if (!chiValue.isEmpty()) {
                        Chi_Name = TwghApp.decryptAES(chiValue);
                    }
                    if (!engValue.isEmpty()) {
                        Eng_Name = TwghApp.decryptAES(engValue);
                    }
                    // Decryption and the name rules that follow match the login paths, so a synced
                    // row and a freshly logged-in row hold the same forms.
                    values.put("Chi_Name", Chi_Name);
                    values.put("Eng_Name", Eng_Name);



                    // chi_name2 / eng_name2 are stored together in sys_user_mobile2, joined by "^"
                    String chiValue2 = item.optString("chi_name2");
                    String engValue2 = item.optString("eng_name2");

                    String Chi_Name2 = "";
                    String Eng_Name2 = "";

                    if (!chiValue2.isEmpty()) {
                        Chi_Name2 = TwghApp.decryptAES(chiValue2);
                    }
                    if (!engValue2.isEmpty()) {
                        Eng_Name2 = TwghApp.decryptAES(engValue2);
                    }

                    String chi_eng_Name2 ="";
                    if (!Chi_Name2.isEmpty() && !Eng_Name2.isEmpty()) {chi_eng_Name2 = Chi_Name2+"^"+Eng_Name2; }
                    else if (!Chi_Name2.isEmpty()) {chi_eng_Name2 = Chi_Name2;}
                    else if (!Eng_Name2.isEmpty()) {chi_eng_Name2 = Eng_Name2;}

                    if (!chi_eng_Name2.isEmpty()) {
                        values.put("sys_user_mobile2", chi_eng_Name2);
                    }


                    // add Mask_Name
                    if (!Chi_Name.isEmpty()) {
                        values.put("Mask_Name", Chi_Name);
                    } else {
                        if (!Eng_Name.isEmpty()) {
                            values.put("Mask_Name", Eng_Name);
                        }
                        else{
                            if (!Chi_Name2.isEmpty()) {
                                values.put("Mask_Name", Chi_Name2);
                            }
                            else if (!Eng_Name2.isEmpty()) {
                                values.put("Mask_Name", Eng_Name2);
                            }
                            else {
                                values.put("Mask_Name", "");
                            }
                        }
                    }

                    //Patient_ID  sys_user_id1 一樣
                    if (item.isNull("sys_users_id") || item.getString("sys_users_id").isEmpty()) {
                        values.put("Patient_ID", "");
                    } else {
                        values.put("Patient_ID", item.getString("sys_users_id"));
                    }

                    values.put("Login_Status", 1);
                    values.put("Login_Time", date);
                    values.put("Token", pushToken );
                    //put Patient info

                    if(item.isNull("vip")||(item.getString("vip").isEmpty()))values.put("VIP","");
                    else values.put("VIP",item.getString("vip"));

                    if (item.isNull("app_user_id") || item.getString("app_user_id").isEmpty()) {
                    } else {
                        values.put("app_user_id",item.getString("app_user_id"));
                    }

                    if (item.isNull("user_name") || item.getString("user_name").isEmpty()) {
                    } else {
                        values.put("user_name",TwghApp.decryptAES(item.getString("user_name")));
                    }

                    if (item.isNull("display_name") || item.getString("display_name").isEmpty()) {
                    } else {
                        values.put("display_name",TwghApp.decryptAES(item.getString("display_name")));
                    }

                    if (item.isNull("display_image") || item.getString("display_image").isEmpty()) {
                    } else {
                        values.put("display_image",item.getString("display_image"));
                    }

                    if (item.isNull("sys_users_id") || item.getString("sys_users_id").isEmpty()) {
                    } else {
                        values.put("sys_user_id1",item.getString("sys_users_id"));
                    }

                    if (item.isNull("sys_users_id2") || item.getString("sys_users_id2").isEmpty()) {
                    } else {
                        values.put("sys_user_id2",item.getString("sys_users_id2"));
                    }

                    if (item.isNull("sys_users_id3") || item.getString("sys_users_id3").isEmpty()) {
                    } else {
                        values.put("sys_user_id3",item.getString("sys_users_id3"));
                    }

                    if (item.isNull("sys_users_id4") || item.getString("sys_users_id4").isEmpty()) {
                    } else {
                        values.put("sys_user_id4",item.getString("sys_users_id4"));
                    }

                    if (item.isNull("sys_users_id5") || item.getString("sys_users_id5").isEmpty()) {
                    } else {
                        values.put("sys_user_id5",item.getString("sys_users_id5"));
                    }


                    if (item.isNull("sys_user_mobile1") || item.getString("sys_user_mobile1").isEmpty()) {
                    } else {
                        values.put("sys_user_mobile1",item.getString("sys_user_mobile1"));
                    }




                    if (item.isNull("sys_user_mobile3") || item.getString("sys_user_mobile3").isEmpty()) {
                    } else {
                        values.put("sys_user_mobile3",item.getString("sys_user_mobile3"));
                    }



                    if (item.isNull("sys_user_mobile4") || item.getString("sys_user_mobile4").isEmpty()) {
                    } else {
                        values.put("sys_user_mobile4",item.getString("sys_user_mobile4"));
                    }



                    if (item.isNull("sys_user_mobile5") || item.getString("sys_user_mobile5").isEmpty()) {
                    } else {
                        values.put("sys_user_mobile5",item.getString("sys_user_mobile5"));
                    }


                    if (!item.isNull("hkid") && ! item.getString("hkid").isEmpty()) {
                        values.put("hkid",TwghApp.decryptAES(item.getString("hkid")));
                    }


                    values.put("bioLogin_Status", bioLogin_Status);

                    db.insert("cmolAppointmentPatient", null, values);

                    // The reply is rebuilt from values rather than from the server item, so it
                    // carries decrypted names and hkid and the renamed sys_user_id columns.
                    // getAsString returns null for keys never put, and org.json's put with null
                    // leaves that key out, so fields absent on the server are absent here too.
                    response = new JSONObject();
                    response.put("status", "Y");
                    response.put("Chi_Name",values.getAsString("Chi_Name"));
                    response.put("Eng_Name",values.getAsString("Eng_Name"));
                    response.put("Token",values.getAsString("Token"));
                    response.put("VIP",values.getAsString("VIP"));

                    // app_user_id is taken from the local logged-in row, not from the server item.
                    response.put("app_user_id",app_user_id);
                    response.put("display_name",values.getAsString("display_name"));
                    response.put("sys_user_id1",values.getAsString("sys_user_id1"));
                    response.put("sys_user_id2",values.getAsString("sys_user_id2"));
                    response.put("sys_user_id3",values.getAsString("sys_user_id3"));
                    response.put("sys_user_id4",values.getAsString("sys_user_id4"));
                    response.put("sys_user_id5",values.getAsString("sys_user_id5"));

                    response.put("sys_user_mobile1",values.getAsString("sys_user_mobile1"));
                    response.put("sys_user_mobile2",values.getAsString("sys_user_mobile2"));
                    response.put("sys_user_mobile3",values.getAsString("sys_user_mobile3"));
                    response.put("sys_user_mobile4",values.getAsString("sys_user_mobile4"));
                    response.put("sys_user_mobile5",values.getAsString("sys_user_mobile5"));

                    response.put("hkid",values.getAsString("hkid"));

                    response.put("chi_name2",values.getAsString("chi_name2"));
                    response.put("eng_name2",values.getAsString("eng_name2"));


                }
            } else {
                // No row has Login_Status 1, so nothing is sent and no messages are attached to
                // the reply.
                response.put("status", "N");
            }


        } catch (Exception exception2) {
            try {
                // Any exception, such as a failed decrypt, a database error or a bad reply,
                // becomes status N. The exception message is copied into all three message keys
                // and value.
                response.put("status", "N");
                response.put("msg_tc", exception2.getMessage());
                response.put("msg_sc", exception2.getMessage());
                response.put("msg_en", exception2.getMessage());
                response.put("value", exception2.getMessage());
            } catch (JSONException e) {
                e.printStackTrace();
            }




        } finally {
            // 無論成功與否，都確保游標被關閉
            if (cursor != null) {
                cursor.close();
            }
        }
        return response;
    }





    /** API: get_user_profile **/
    public static JSONObject get_user_profile (Context context){
        // Runs sync_patient_and_login first so that the local row is refreshed before the profile
        // request. The sync reply is discarded, so a sync failure does not stop the profile
        // request.
        sync_patient_and_login(context);
        JSONObject response = new JSONObject();
        try {
            JSONObject obj = new JSONObject();

            obj.put("fun", "get_user_profile");
            obj.put("current_time", current_time());

            Map<String, String> params = new HashMap<>();
            params.put("content", TwghApp.encryptAES(obj.toString()));

            String decodeResponse = MyFunction.PostData(url_membership()+"handler.php", params);
            response = new JSONObject(decodeResponse);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

    /** API: verify_system_client **/
    public static void verify_system_client (Context context, String hkid, String dob){
        // Posts to handlerAPI.php rather than handler.php, and shows the outcome in a dialog
        // instead of returning it. context therefore has to be one that can show an AlertDialog.
        try {
            JSONObject obj = new JSONObject();

            obj.put("fun", "verify_system_client");
            obj.put("current_time", current_time());
            obj.put("hkid", hkid);
            obj.put("dob", dob);

            Map<String, String> params = new HashMap<>();
            params.put("content", TwghApp.encryptAES( obj.toString() ));

            String decodeResponse = MyFunction.PostData(url_membership()+"handlerAPI.php", params);
            JSONObject response = new JSONObject(decodeResponse);

            String status = response.optString("status");
            // Picks the message key for the app language: msg_tc when isHk, else msg_en when isEn,
            // else msg_sc. A missing key gives "", which produces an empty dialog.
            String messa = response.optString(
                    AppLanguage.isHk()? "msg_tc":
                            AppLanguage.isEn()? "msg_en":
                                    "msg_sc");


            // Only a status other than "Y" produces visible feedback. On Y, getJSONObject throws
            // if value is not an object, and the exception is printed without showing a dialog.
            if(!"Y".equals(status)) {
                new AlertDialog.Builder(context).setMessage( messa )
                        .setPositiveButton( "OK" , null)
                        .show();
            }
            else{
                // 成功

                JSONObject value = response.getJSONObject("value");

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Returns the first row with Login_Status 1 as a JSON object keyed by the table's own column
     * names, or an empty object when no user is logged in. Only the listed columns are copied, and
     * a NULL column value yields no key because org.json drops null puts. Names and hkid come back
     * in the decrypted form the login paths write.
     */
    public static JSONObject current_logon_user(Context context) {
        // 開啟資料庫並取得可寫入的 SQLiteDatabase 物件
        SQLiteDatabase db = new CmolSQLiteOpenHelper(context, "cmAppointment", null).getWritableDatabase();

        // 執行查詢以檢索 Login_Status 為 1 的所有內容
        Cursor cursor = db.rawQuery("SELECT * FROM cmolAppointmentPatient WHERE Login_Status = 1", null);

        // Stays empty when no row matches, so callers can test length() == 0 to detect that nobody
        // is logged in.
        JSONObject response = new JSONObject();


        // 確保游標在事干之前非 null 且非空
        if (cursor != null && cursor.moveToFirst()) {
            try {
                int chiNameIndex = cursor.getColumnIndex("Chi_Name");
                int engNameIndex = cursor.getColumnIndex("Eng_Name");
                int tokenIndex = cursor.getColumnIndex("Token");
                int vipIndex = cursor.getColumnIndex("VIP");

                int appUserIdIndex = cursor.getColumnIndex("app_user_id");
                int displayNameIndex = cursor.getColumnIndex("display_name");
                int displayImageIndex = cursor.getColumnIndex("display_image");

                int sysUserId1Index = cursor.getColumnIndex("sys_user_id1");
                int sysUserId2Index = cursor.getColumnIndex("sys_user_id2");
                int sysUserMobile1Index = cursor.getColumnIndex("sys_user_mobile1");
                int sysUserMobile2Index = cursor.getColumnIndex("sys_user_mobile2");

                int hkidIndex = cursor.getColumnIndex("hkid");

                // 確保游標包含 "Chi_Name" 欄位
                if (chiNameIndex >= 0) {
                    // getColumnIndex returns -1 for a column the table lacks, so each check skips
                    // that key instead of letting getString fail on a bad index.
                    response.put("Chi_Name", cursor.getString(chiNameIndex));
                }

                // 確保游標包含 "Eng_Name" 欄位
                if (engNameIndex >= 0) {
                    response.put("Eng_Name", cursor.getString(engNameIndex));
                }

                // 確保游標包含 "Token" 欄位
                if (tokenIndex >= 0) {
                    response.put("Token", cursor.getString(tokenIndex));
                }

                // 確保游標包含 "VIP" 欄位
                if (vipIndex >= 0) {
                    response.put("VIP", cursor.getString(vipIndex));
                }
                // 確保游標包含  "app_user_id" 欄位
                if (appUserIdIndex >= 0) {
                    response.put("app_user_id", cursor.getString(appUserIdIndex));
                }
                // 確保游標包含  "display_name" 欄位
                if (displayNameIndex >= 0) {
                    response.put("display_name", cursor.getString(displayNameIndex));
                }
                // 確保游標包含  "display_image" 欄位
                if (displayImageIndex >= 0) {
                    response.put("display_image", cursor.getString(displayImageIndex));
                }
                // 確保游標包含  "sys_user_id1" 欄位
                if (sysUserId1Index >= 0) {
                    response.put("sys_user_id1", cursor.getString(sysUserId1Index));
                }
                // 確保游標包含  "sys_user_id2" 欄位
                if (sysUserId2Index >= 0) {
                    response.put("sys_user_id2", cursor.getString(sysUserId2Index));
                }
                // 確保游標包含  "sys_user_mobile1" 欄位
                if (sysUserMobile1Index >= 0) {
                    response.put("sys_user_mobile1", cursor.getString(sysUserMobile1Index));
                }
                // 確保游標包含  "sys_user_mobile2" 欄位
                if (sysUserMobile2Index >= 0) {
                    response.put("sys_user_mobile2", cursor.getString(sysUserMobile2Index));
                }
                // 確保游標包含  "hkid" 欄位
                if (hkidIndex >= 0) {
                    response.put("hkid", cursor.getString(hkidIndex));
                }

            } catch (JSONException e) {
                e.printStackTrace();

            } finally {
                // 確保游標在無論成功或發生異常的情況下都會被關閉，以釋放資源
                cursor.close();
            }
        }

        // 返回包含已登入使用者資料的 JSONObject，當沒有資料時將會返回一個空的 JSONObject
        return response;
    }


    /** Fills in default values for older patient rows **/
    public static void update_user_info_basic (Context context){
        // Runs three independent backfills, each touching only rows where the target column is
        // NULL, so repeated runs change nothing after the first pass.
        SQLiteDatabase db = new CmolSQLiteOpenHelper( context , "cmAppointment", null ).getWritableDatabase();

        // 1. display_image
        db.execSQL("UPDATE cmolAppointmentPatient SET display_image = ? WHERE display_image IS NULL", new Object[] { default_profile() });

        // 2. sys_user_id1
        String sql="UPDATE cmolAppointmentPatient "
                +"SET sys_user_id1 = Patient_ID "
                +"WHERE Patient_ID <> '' AND sys_user_id1 IS NULL";
        // Patient_ID <> '' is not true for a NULL Patient_ID under SQL's three-valued logic, so
        // rows with a NULL or empty Patient_ID keep sys_user_id1 NULL. For example, Patient_ID
        // "P1" fills sys_user_id1 with "P1".
        db.execSQL(sql);

        // 3. bioLogin_Status
        sql="UPDATE cmolAppointmentPatient "
                +"SET bioLogin_Status = 0 "
                +"WHERE bioLogin_Status IS NULL";
        // Gives older rows the 0 that get_user_list's IFNULL already reports, so SQL comparisons
        // such as bioLogin_Status = 1 in bio_login see a real value.
        db.execSQL(sql);


    }

}
