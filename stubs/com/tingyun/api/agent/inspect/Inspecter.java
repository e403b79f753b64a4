// Stand-in for the Tingyun agent's API.
package com.tingyun.api.agent.inspect;

public class Inspecter {
	/** The agent weaves the original method's body in place of this call; unwoven there is none to run. */
	public static Object callOriginal() {
		return null;
	}
}
