// Stand-in for the Tingyun agent's API.
package com.tingyun.api.agent.datastore;

import com.tingyun.agent.proxy.Action;
import com.tingyun.api.agent.InHeaders;

/** Its own builder: each setter keeps a value and returns it. */
public class HttpParameters {
	private String library;
	private String uri;
	private String procedure;
	private String callee;

	public static HttpParameters library(String library) {
		HttpParameters parameters = new HttpParameters();
		parameters.library = library;
		return parameters;
	}

	public HttpParameters uri(String uri) {
		this.uri = uri;
		return this;
	}

	public HttpParameters procedure(String procedure) {
		this.procedure = procedure;
		return this;
	}

	public HttpParameters inboundHeaders(InHeaders headers) {
		callee = headers == null ? null : headers.getHeader(Action.RESPONSE_HEADER);
		return this;
	}

	public HttpParameters build() {
		return this;
	}

	@Override
	public String toString() {
		return "[" + library + " " + uri + " " + procedure + " callee=" + callee + "]";
	}
}
