package com.app.demos.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 这是一个JSON工具
 */
public final class JsonUtil {

	private JsonUtil() {
	}

    /**
     * Joins entries by concatenation, and each key and value becomes a JSON string via toString,
     * escaped by quote. Example: {a=1, b=x} gives {"a":"1","b":"x"}, in HashMap order.
     */
    public static String hashMapToJson(HashMap hashMap){
        String json ="{";

        Set set = hashMap.entrySet();
        Iterator it = set.iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            json = json + quote(entry.getKey()) + ":";
            json = json + quote(entry.getValue()) + ",";
        }

         // 去掉最后一个逗号，空map时没有逗号
         int lastComma = json.lastIndexOf(",");
         if (lastComma >= 0) {
             json = json.substring(0, lastComma);
         }
         return json+"}";

    }

	/**
	 * String.valueOf(value) as a JSON string in double quotes, with quotes, backslashes and
	 * control characters escaped, e.g. a"b gives "a\"b".
	 */
	public static String quote(Object value) {
		return new GsonBuilder().disableHtmlEscaping().create().toJson(String.valueOf(value));
	}

	/**
	 * 对象转JSON字符串
	 * 
	 * @param object
	 * @return
	 */
	public static String toJson(Object object) {
		// Returns null instead of throwing when serialization fails.
		try {
			Gson gson = new Gson();
			return gson.toJson(object);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * JSON字符串转对象
	 * 
	 * @param json
	 * @param type
	 *            需要转对象的类型
	 * @return
	 */
	public static <T> T fromJson(String json, Type type) {
		// Any parse error returns null, so null stands for both bad input and a JSON null.
		T t = null;
		try {
			Gson gson = new Gson();
			t = gson.fromJson(json, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return t;
	}

	/**
     * JSON字符串转对象
     *
     * @param json
     * @param cls
     *            需要转对象实体类 如: User
     * @return
     */
	public static <T> T fromJson(String json, Class<T> cls) {
		// Same as above; null or empty json also yields null.
		T t = null;
		try {
			Gson gson = new Gson();
			t = gson.fromJson(json, cls);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return t;
	}
    
}
