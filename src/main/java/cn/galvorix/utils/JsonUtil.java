/*
 * Converts between JSON text and values. The get methods read a single field with org.json, while
 * the convert and getJson methods map objects and lists with one shared Gson instance. Each method
 * catches its own errors and returns a default instead of throwing: an empty string, 0, false or
 * null, or "[]" from convertListToJson. isGoodJson checks syntax only.
 */
package cn.galvorix.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtil {
    // JSON操作类
    public static Gson gson = new Gson();

    //字符串转JsonArray
    public static String getArrayString(String json, String name) {
        // Returns "" when the text is not a valid object, the key is missing, or the value is not
        // an array.
        String temp = "";
        try {
            JSONObject obj = new JSONObject(json);
            temp = obj.getJSONArray(name).toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return temp;
    }

    //获取json字符串中的字段值
    public static String getString(String json, String name) {
        String temp = "";
        try {
            JSONObject obj = new JSONObject(json);
            // org.json's getString turns numbers and booleans into text, so 5 becomes "5"; a
            // missing key yields "".
            temp = obj.getString(name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return temp;
    }

    public static String getString(JSONObject jsonObject, String name) {
        String temp = "";
        try {
            temp = jsonObject.getString(name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return temp;
    }

    //获取json字符串中的字段值
    public static int getInt(String json, String name) {
        int temp = 0;
        try {
            JSONObject obj = new JSONObject(json);
            // Numeric strings such as "12" are accepted. A missing or non-numeric value yields 0,
            // which cannot be told apart from a stored 0.
            temp = obj.getInt(name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return temp;
    }

    //获取json字符串中的字段值
    public static boolean getBoolean(String json, String name) {
        boolean temp = false;
        try {
            JSONObject obj = new JSONObject(json);
            // Accepts true and false as well as the strings "true" and "false" in any case;
            // anything else yields false.
            temp = obj.getBoolean(name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return temp;
    }

    /**
     * 把Json转换成Bean
     *
     * @return 返回bean对象
     */
    public static <T> T convertJsonToObject(String fromJson, Class<T> fromClass) {
        // Returns null on a parse error, and Gson also returns null for empty input, so callers
        // must null-check the result.
        T bean = null;
        try {
            bean = gson.fromJson(fromJson, fromClass);
        } catch (Exception e) {
            System.out.println("解析JsonToObject错误:" + e.toString());
        }
        return bean;
    }

    /**
     * 把Json转换成List
     *
     * @return 返回的list
     */
    public static <T> List<T> convertJsonToList(String fromJson, Type fromClass) {
        List<T> list = null;
        try {
            // The Type form handles generics, for example new TypeToken<List<Foo>>(){}.getType();
            // passing only List.class would yield untyped maps.
            list = gson.fromJson(fromJson, fromClass);
        } catch (Exception e) {
            System.out.println("解析JsonToList错误:" + e.toString());
        }
        return list;
    }

    /**
     * 把bean转换成Json
     */
    public static String getJson(Object bean) {
        String json = null;
        try {
            json = gson.toJson(bean);
        } catch (Exception e) {
            System.out.println("解析getJson错误:" + e.toString());
        }
        return json;
    }

    /**
     * This overload is chosen only when the argument's static type is List<Type>; any other
     * argument goes to getJson(Object).
     */
    public static String getJson(List<Type> list) {
        String json = null;
        try {
            json = gson.toJson(list);
        } catch (Exception e) {
            System.out.println("解析getJson错误:" + e.toString());
        }
        return json;
    }

    /**
     * 把List转换成Json
     */
    public static String convertListToJson(List<String> list) {
        // Starts as "[]" so that a failed conversion still returns a valid empty array; a null
        // list is serialized as "null".
        String json = "[]";
        try {
            json = gson.toJson(list);
        } catch (Exception e) {
            System.out.println("解析getJson错误:" + e.toString());
        }
        return json;
    }



    /**
     * 校验json字符串是否正确
     */
    public static boolean isGoodJson(String json) {
        // Null or empty text is rejected before parsing.
        if (StringUtils.isEmpty(json)) return false;
        boolean flag;
        try {
            JsonParser parser = new JsonParser();
            // Gson's JsonParser parses leniently, so some non-standard text, such as a bare word
            // parsed as a primitive, also passes.
            parser.parse(json);
            flag = true;
        } catch (JsonParseException e) {
            System.out.println("错误的json格式:" + json);
            flag = false;
        }
        return flag;
    }
}
