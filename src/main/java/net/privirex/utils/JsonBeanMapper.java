/*
 * Builds beans from org.json objects by reflection. listFromJson maps each array element through
 * fromJson and collects the results in order.
 */
package net.privirex.utils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonBeanMapper {

	// fills a new bean through its setters, using the getter names as JSON keys
	public static <T> T fromJson(Class<T> clazz, JSONObject obj) {
		Object o = null;
		try {
			// The class needs an accessible no-argument constructor. If creation fails, the
			// exception is printed and null is returned.
			o = clazz.newInstance();
			Method[] methods = clazz.getMethods();
			Method setter;
			
			for (int i = 0; i < methods.length; i++) {
				if (methods[i].getName().startsWith("get")) {
					// The key is the getter name minus "get", with its case kept, so getUserName
					// reads "UserName". Boolean "is" getters are never matched.
					String identifier = methods[i].getName().substring(3);
					if (obj.has(identifier)) {
						Class<?> returnType = methods[i].getReturnType();
						// The setter must take exactly the getter's return type. Any exception
						// here stops the loop, and the object filled so far is returned.
						setter = clazz.getMethod("set" + identifier, returnType);
						// Only double, int, boolean, long and String fields are set; keys of other
						// types are skipped.
						if (double.class.equals(returnType)) {
							setter.invoke(o, obj.getDouble(identifier));
						}
						else if (int.class.equals(returnType)) {
							setter.invoke(o, obj.getInt(identifier));
						}
						else if (boolean.class.equals(returnType)) {
							setter.invoke(o, obj.getBoolean(identifier)); 
						}
						else if (long.class.equals(returnType)) {
							setter.invoke(o, obj.getLong(identifier)); 
						}
						else if (String.class.equals(returnType)) {
							setter.invoke(o, obj.getString(identifier));
						}
					}
				}
			}
		} catch (Exception e) { 
			e.printStackTrace();
		}
		return  (T)o;
	}
	
	public static <T> List<T> listFromJson(Class<T> clazz, JSONArray array) {
		ArrayList<T> list = new ArrayList<T>();
		try {
			for (int i = 0; i < array.length(); i++) {
				// An element that fails ends the loop, and the elements already added are kept.
				list.add(fromJson(clazz, array.getJSONObject(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
