/*
 * Asks the agent to instrument, under the GRPC category, each method declared directly on a
 * service implementation's class; inherited methods are not included.
 */
package com.zenbevex.agent.plugin.grpc161;

import com.tingyun.agent.proxy.AgentProxy;

import java.lang.reflect.Method;

public class ServiceInstrumenter {
	    public static void instrumentServiceMethods(Object serviceImpl) {
	        try {
	            if (serviceImpl != null) {
	                Method[] methods = serviceImpl.getClass().getDeclaredMethods();
	                if (methods != null) {
	                    for (Method m : methods) {
		        		    AgentProxy.instrumentation.instrument(m, "GRPC");
	                    }
	                }
	            }
	        } catch (Throwable e) {
	        	// Any failure is swallowed so service binding goes ahead uninstrumented.
	        	return;
	        }
	    }
}
