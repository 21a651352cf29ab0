/*
 * Converts bean-style objects into ordered maps keyed by field name. listToHashMap applies
 * ObjectToHashmap to each element, and ObjectToHashmap reads each field through its public getter
 * using reflection.
 */
package com.telmedor.ws.util;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 对象与hashmap的转换
 *
 */
public class ObjectToHashmap {

	/**
	 * 把对象转化为hashmap
	 * @param listObj
	 * @return list
	 */
	public List<LinkedHashMap<String, Object>> listToHashMap(List<Object> listObj){
		List<LinkedHashMap<String, Object>> list = new ArrayList<LinkedHashMap<String,Object>>();
		for (Object obj : listObj) {
			list.add(ObjectToHashmap(obj));
		}
		return list;
	}
	
    /** 
     * 通过反射机制, 把实体对象（JavaBean）转换为hashmap 
     * @param model 实体对象 
     * @return 属性名与属性值的map 
     */	
	public LinkedHashMap<String, Object> ObjectToHashmap(Object model) {
		LinkedHashMap<String, Object> record = new LinkedHashMap<String, Object>();
		// Only fields declared on the object's own class are read, so inherited fields are left
		// out, and reflection does not guarantee their order.
		Field[] field = model.getClass().getDeclaredFields(); // 获取实体类的所有属性，返回Field数组
		for (int j = 0; j < field.length; j++) { // 遍历所有属性
			Class<? extends Object> ownerClass = model.getClass();
			String name = field[j].getName(); // 获取属性的名字
			
			// A field named "orderFlag" is read through getOrderFlag, or through isOrderFlag if no
			// such getter exists.
			String methname = name.substring(0, 1).toUpperCase() + name.substring(1);
			try {
				Method m;
				try {
					m = ownerClass.getMethod("get" + methname);
				} catch (NoSuchMethodException e) {
					m = ownerClass.getMethod("is" + methname);
				}
			    Object value = m.invoke(model);
			    record.put(name, value);
			} catch (InvocationTargetException e) {
				throw new RuntimeException(e.getCause());
			} catch (Exception e) {
				record.put(name, null);
			}
		}
		return record;
	}
}
