// Stand-in for the Tingyun agent's API.
package com.tingyun.api.agent;

import com.tingyun.agent.proxy.Action;
import com.tingyun.api.agent.datastore.HttpParameters;

public class Segment {
	private final Action action;
	private final String name;
	private HttpParameters external;
	private boolean ended;

	public Segment(Action action, String name) {
		this.action = action;
		this.name = name;
	}

	public Action getAction() {
		return action;
	}

	public void addOutboundRequestHeaders(OutHeaders headers) {
		headers.setHeader(Action.REQUEST_HEADER, action.id);
	}

	public void reportAsExternal(HttpParameters parameters) {
		external = parameters;
	}

	public void end() {
		ended = true;
	}

	@Override
	public String toString() {
		return name + " external=" + external + (ended ? " ended" : " open");
	}
}
