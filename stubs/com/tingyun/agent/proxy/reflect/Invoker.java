// Stand-in for the Tingyun agent's API.
package com.tingyun.agent.proxy.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class Invoker {
	public static Object invokeMethodByName(Object target, String name, Object[] args) throws Exception {
		for(Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			for(Method m : c.getDeclaredMethods()) {
				if(m.getName().equals(name) && m.getParameterTypes().length == args.length) {
					m.setAccessible(true);
					return m.invoke(target, args);
				}
			}
		}
		throw new NoSuchMethodException(name);
	}

	public static Object getFieldValue(Object target, String name) throws Exception {
		for(Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			for(Field f : c.getDeclaredFields()) {
				if(f.getName().equals(name)) {
					f.setAccessible(true);
					return f.get(target);
				}
			}
		}
		throw new NoSuchFieldException(name);
	}
}
