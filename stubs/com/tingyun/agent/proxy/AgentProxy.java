// Stand-in for the Tingyun agent's API.
package com.tingyun.agent.proxy;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** The one agent: an action a thread, the methods it traces, its logger. */
public class AgentProxy {
	private static final AgentProxy AGENT = new AgentProxy();
	private static final ThreadLocal<Action> ACTIONS = ThreadLocal.withInitial(Action::new);
	public static final Instrumentation instrumentation = new Instrumentation();
	private final Logger logger = new Logger();

	public static AgentProxy getAgent() {
		return AGENT;
	}

	static void setAction(Action action) {
		ACTIONS.set(action);
	}

	public Action getAction() {
		return ACTIONS.get();
	}

	public Logger getLogger() {
		return logger;
	}

	public static class Instrumentation {
		private final List<String> traced = new ArrayList<String>();

		public void instrument(Method method, String category) {
			traced.add(category + "/" + method.getDeclaringClass().getName() + "/" + method.getName());
		}

		@Override
		public String toString() {
			return traced.toString();
		}
	}

	public static class Logger {
		public void warning(String pattern, Object[] args) {
			StringBuilder line = new StringBuilder();
			int from = 0;
			for(Object arg : args) {
				int at = pattern.indexOf("{}", from);
				if(at < 0) {
					break;
				}
				line.append(pattern, from, at).append(arg);
				from = at + 2;
			}
			System.err.println(line.append(pattern.substring(from)));
		}
	}
}
