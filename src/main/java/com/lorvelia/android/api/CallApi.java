package com.lorvelia.android.api;

import com.lorvelia.android.activity.App_Value;
import com.lorvelia.android.activity.MyFunction;

import java.util.Map;

/**
 * Posts a form to the CM online-appointment handler and gives back the reply text.
 */
public class CallApi {

    public String performPostCall(Map<String, String> params) {
        // handler.php is joined directly, so the base value has to end with its own slash.
        return MyFunction.PostData(App_Value.getInstance().getData() + "handler.php", params);
    }
}
