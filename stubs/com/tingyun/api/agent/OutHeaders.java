// Stand-in for the Tingyun agent's API.
package com.tingyun.api.agent;

public interface OutHeaders {
	HeaderType getHeaderType();

	void setHeader(String key, String value);
}
