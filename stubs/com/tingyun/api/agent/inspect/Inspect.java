// Stand-in for the Tingyun agent's API.
package com.tingyun.api.agent.inspect;

public @interface Inspect {
	MatchType type() default MatchType.ExactClass;

	String originalName() default "";
}
