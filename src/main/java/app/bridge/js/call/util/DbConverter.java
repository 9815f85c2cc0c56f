package app.bridge.js.call.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the text handed to the report page's loadMTForJSWithJson(str): the same JSON shape the
 * page sends to the "hello" bridge, {"Function": name, "Param1": args[0], "Param2": args[1], ...}.
 */
public class DbConverter {

    public static String buildCall(String function, String[] args) {
        JSONObject call = new JSONObject();
        try {
            call.put("Function", function);
            for (int i = 0; i < args.length; i++) {
                call.put("Param" + (i + 1), args[i] == null ? JSONObject.NULL : args[i]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return call.toString();
    }
}
