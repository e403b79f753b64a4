// Stand-in for the Tingyun agent's API.
package com.tingyun.api.agent;

public @interface Trace {
	boolean dispatcher() default false;

	String actionType() default "";
}
