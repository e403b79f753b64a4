// Stand-in for the Tingyun agent's API.
package com.tingyun.api.agent;

import com.tingyun.agent.proxy.AgentProxy;

public class TingYun {
	public static AgentProxy getAgent() {
		return AgentProxy.getAgent();
	}
}
