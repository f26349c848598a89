/*
 * Gives JavaScript every stored Flight record as an array of plain maps. get loads all flights,
 * turns each into JSON text with Gson, parses that into a JSONObject, and has convertJsonToMap
 * copy it into a bridge map. The promise resolves with the whole array, or rejects if any JSON
 * parse fails, in which case no partial array is sent.
 */
package net.lanranor.reactnative;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.google.gson.Gson;

import java.util.Iterator;
import java.util.List;

import net.lanranor.model.Flight;

import org.json.JSONException;
import org.json.JSONObject;

public class RNDatabase extends ReactContextBaseJavaModule {

    RNDatabase(ReactApplicationContext context) {
        super(context);
    }

    @ReactMethod
    public void get(Promise promise) {
        try {
            JSONObject json;
            WritableArray array = new WritableNativeArray();
            List<Flight> flights = Flight.retrieveAllData();
            for (Flight flight : flights) {
                // The round trip through Gson text and org.json gives a generic key and value view
                // of each Flight's fields, with no per-field code to keep in step with the model.
                json = new JSONObject(new Gson().toJson(flight));
                array.pushMap(convertJsonToMap(json));
            }

            promise.resolve(array);

        } catch (JSONException exception) {
            promise.reject(exception);
        }
    }


    /**
     * Copies a JSONObject into a bridge map, recursing for nested objects. For example
     * {"seat":12,"gate":{"id":"B4"}} gives an int seat and a nested map gate. Any value type not
     * matched below, such as a JSONArray or a Long, is stored as its toString text.
     */
    private static WritableMap convertJsonToMap(JSONObject jsonObject) throws JSONException {
        WritableMap map = new WritableNativeMap();

        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object value = jsonObject.get(key);
            if (value instanceof JSONObject) {
                map.putMap(key, convertJsonToMap((JSONObject) value));
            } else if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                // Integer is tested before Double, so whole numbers reach JavaScript as ints.
                map.putInt(key, (Integer) value);
            } else if (value instanceof Double) {
                map.putDouble(key, (Double) value);
            } else if (value instanceof String) {
                map.putString(key, (String) value);
            } else {
                map.putString(key, value.toString());
            }
        }
        return map;
    }

    @Override
    public String getName() {
        return "RNDatabase";
    }
}
