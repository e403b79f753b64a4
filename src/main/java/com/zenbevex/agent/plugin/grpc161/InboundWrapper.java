/*
 * Adapts gRPC Metadata to the agent's InHeaders reader: it reports message-type headers and looks
 * each value up by name as an ASCII key.
 */
package com.zenbevex.agent.plugin.grpc161;

import com.tingyun.api.agent.HeaderType;
import com.tingyun.api.agent.InHeaders;

import io.grpc.Metadata;

public class InboundWrapper implements InHeaders{
	private Metadata metadata;

	public InboundWrapper(Metadata metadata) {
		this.metadata = metadata;
	}

	@Override
	public HeaderType getHeaderType() {
		return HeaderType.MESSAGE;
	}

	@Override
	public String getHeader(String name) {
		if(metadata != null && name != null) {
			// A null metadata or a null name returns null instead of throwing.
			return metadata.get(Metadata.Key.of(name, Metadata.ASCII_STRING_MARSHALLER));
		}
		return null;
	}

	@Override
	public boolean canBack() {
		return true;
	}

}
