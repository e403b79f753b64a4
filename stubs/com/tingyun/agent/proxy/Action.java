// Stand-in for the Tingyun agent's API.
package com.tingyun.agent.proxy;

import com.tingyun.api.agent.ActionNamePriority;
import com.tingyun.api.agent.InHeaders;
import com.tingyun.api.agent.OutHeaders;
import com.tingyun.api.agent.Segment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** One traced action: its name, whether it is a web action, its caller and its segments. */
public class Action {
	public static final String REQUEST_HEADER = "ty-caller";
	public static final String RESPONSE_HEADER = "ty-callee";
	private static final AtomicInteger COUNT = new AtomicInteger();
	public final String id = "action-" + COUNT.incrementAndGet();
	private final List<Segment> segments = new ArrayList<Segment>();
	private final Token token = new Token();
	private ActionNamePriority priority;
	private String name;
	private boolean web;
	private String callerId;
	private boolean canBack;

	public void setActionName(ActionNamePriority priority, boolean override, String category, String[] parts) {
		if(this.priority != null && priority.compareTo(this.priority) < 0 && !override) {
			return;
		}
		this.priority = priority;
		this.name = category + "/" + String.join("/", parts);
	}

	public void convertToWebAction() {
		web = true;
	}

	public void provideHeaders(InHeaders headers) {
		callerId = headers.getHeader(REQUEST_HEADER);
		canBack = headers.canBack();
	}

	public TransactionState getTransactionState() {
		return new TransactionState();
	}

	public Segment startSegment(String category, String name, String className, String methodName) {
		Segment segment = new Segment(this, category + "/" + name);
		segments.add(segment);
		return segment;
	}

	public Token getToken() {
		return token;
	}

	@Override
	public String toString() {
		return id + " " + name + (web ? " web" : "") + " caller=" + callerId + " segments=" + segments;
	}

	public class TransactionState {
		public void processOutResponseHeaders(OutHeaders headers, long time) {
			if(callerId != null && canBack) {
				headers.setHeader(RESPONSE_HEADER, name);
			}
		}
	}

	public class Token {
		private boolean expired;

		/** Makes this token's action the current thread's action, once. */
		public void linkAndExpire() {
			if(!expired) {
				expired = true;
				AgentProxy.setAction(Action.this);
			}
		}
	}
}
