// Stand-in for the Tingyun agent's API.
package com.tingyun.api.agent;

public interface InHeaders {
	HeaderType getHeaderType();

	String getHeader(String name);

	boolean canBack();
}
