/*
 * Wraps org.json access so that parse and lookup failures become null or a caller-supplied default
 * instead of a JSONException. Each method catches only JSONException and passes its message to
 * RLog.e, so a null JSONObject or JSONArray argument still throws NullPointerException. removeItem
 * and getAuthenKeyResponse follow the same pattern for removing array elements and for reading
 * data.authkey from a response.
 */
package com.renvalin.fateyandroid.utils;

import android.os.Build;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json Utils
 */
public class JsonUtil {

    // create json object from string
    public static JSONObject createJSONObject(final String json) {
        try {
            // Malformed text such as "{a:" throws JSONException and gives null, so callers must
            // check the result.
            return new JSONObject(json);
        } catch (JSONException e) {
            RLog.e(e.getMessage());
            return null;
        }
    }

    // create json array from string
    public static JSONArray createJSONArray(final String json) {
        try {
            return new JSONArray(json);
        } catch (JSONException e) {
            RLog.e(e.getMessage());
            return null;
        }
    }

    // get json object from json object
    public static JSONObject getJSONObject(final JSONObject jsonObject,
                                           final String key) {
        try {
            // A missing key, or a value that is not an object, gives null.
            return jsonObject.getJSONObject(key);
        } catch (JSONException e) {
            RLog.e(e.getMessage());
            return null;
        }
    }

    // get json object from json array
    public static JSONObject getJSONObject(final JSONArray jsonArray,
                                           final int position) {
        try {
            // An index outside 0..length-1, or an element that is not an object, gives null.
            return jsonArray.getJSONObject(position);
        } catch (JSONException e) {
            RLog.e(e.getMessage());
            return null;
        }
    }

    // get json array from json object
    public static JSONArray getJSONArray(final JSONObject jsonArray, final String key) {
        try {
            // A missing key or a non-array value gives null.
            return jsonArray.getJSONArray(key);
        } catch (JSONException e) {
            RLog.e(e.getMessage());
            return null;
        }
    }

    // get string from json object
    public static String getString(final JSONObject jsonObject, final String key,
                                   final String defString) {
        try {
            // getString coerces other values to text, so the number 5 returns "5"; only a missing
            // key returns defString.
            return jsonObject.getString(key);
        } catch (JSONException e) {
            RLog.e(e.getMessage());
            return defString;
        }
    }

    // get string from json array
    public static String getString(final JSONArray jsonArray, final int position,
                                   final String defString) {
        try {
            // Array elements get the same coercion; a position out of range returns defString.
            return jsonArray.getString(position);
        } catch (JSONException e) {
            RLog.e(e.getMessage());
            return defString;
        }
    }

    // get boolean from json object
    public static boolean getBoolean(final JSONObject jsonObject, final String key,
                                     final boolean defBoolean) {
        // Accepts boolean values and the strings "true" or "false" in any case; anything else
        // returns defBoolean.
        try {
            return jsonObject.getBoolean(key);
        } catch (JSONException e) {
            RLog.e(e.getMessage());
            return defBoolean;
        }
    }

    // get boolean from json array
    public static boolean getBoolean(final JSONArray jsonArray, final int position,
                                     final boolean defBoolean) {
        try {
            return jsonArray.getBoolean(position);
        } catch (JSONException e) {
            RLog.e(e.getMessage());
            return defBoolean;
        }
    }

    // get int from json object
    public static int getInt(final JSONObject jsonObject, final String key,
                             final int defInt) {
        // Numbers are truncated toward zero, so 3.9 gives 3, and numeric strings such as "42" are
        // parsed; other values return defInt.
        try {
            return jsonObject.getInt(key);
        } catch (JSONException e) {
            RLog.e(e.getMessage());
            return defInt;
        }
    }

    // get int from json array
    public static int getInt(final JSONArray jsonArray, final int position,
                             final int defInt) {
        try {
            return jsonArray.getInt(position);
        } catch (JSONException e) {
            RLog.e(e.getMessage());
            return defInt;
        }
    }

    // get long from json object
    public static long getLong(final JSONObject jsonObject, final String key,
                               final long defLong) {
        // Coerces the same way as getInt, into a long; doubles are truncated.
        try {
            return jsonObject.getLong(key);
        } catch (JSONException e) {
            RLog.e(e.getMessage());
            return defLong;
        }
    }

    // get long from json array
    public static long getLong(final JSONArray jsonArray, final int position,
                               final long defLong) {
        try {
            return jsonArray.getLong(position);
        } catch (JSONException e) {
            RLog.e(e.getMessage());
            return defLong;
        }
    }

    // get double from json object
    public static double getDouble(final JSONObject jsonObject, final String key,
                                   final double defDouble) {
        // Numbers and numeric strings such as "2.5" are accepted; anything else gives defDouble.
        try {
            return jsonObject.getDouble(key);
        } catch (JSONException e) {
            RLog.e(e.getMessage());
            return defDouble;
        }
    }

    //  get double from json array
    public static double getDouble(final JSONArray jsonArray, final int position,
                                   final double defDouble) {
        try {
            return jsonArray.getDouble(position);
        } catch (JSONException e) {
            RLog.e(e.getMessage());
            return defDouble;
        }
    }

    //  remove item JSONArray
    public static JSONArray removeItem(JSONArray array, int index) {

        // A negative index leaves the array untouched and returns the same object.
        if (index < 0)
            return array;

        try {
            // JSONArray.remove exists only from API 19, so older devices build a copy that skips
            // index and leave the input unchanged, while newer ones remove in place and return the
            // same array.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                JSONArray newArray = new JSONArray();
                for (int i = 0; i < array.length(); i++) {
                    if (i != index) {
                        newArray.put(array.get(i));
                    }

                }
                return newArray;
            } else {
                // An index past the end removes nothing on either path.
                array.remove(index);
                return array;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return array;
        }

    }

    // get authenkey from response json
    public static String getAuthenKeyResponse(final JSONObject json) {
        // Expects a response shaped like {"data":{"authkey":...}}; a missing data object or
        // authkey gives an empty string.
        JSONObject jData = JsonUtil.getJSONObject(json, "data");
        return null != jData ? JsonUtil.getString(jData, "authkey", "") : "";
    }
}
