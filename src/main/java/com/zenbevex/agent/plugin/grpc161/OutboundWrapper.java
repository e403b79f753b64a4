/*
 * Adapts gRPC Metadata to the agent's OutHeaders writer, so the agent can attach its own headers
 * as ASCII-marshalled message headers.
 */
package com.zenbevex.agent.plugin.grpc161;

import com.tingyun.agent.proxy.AgentProxy;
import com.tingyun.api.agent.HeaderType;
import com.tingyun.api.agent.OutHeaders;

import io.grpc.Metadata;

public class OutboundWrapper implements OutHeaders {
    private final Metadata metadata;

	public OutboundWrapper(Metadata metadata) {
		this.metadata = metadata;
	}

	@Override
	public HeaderType getHeaderType() {
		return HeaderType.MESSAGE;
	}

	@Override
	public void setHeader(String key, String value) {
		// Missing metadata or a null value is logged as a warning and skipped, so put is never
		// reached with either.
		if(metadata == null) {
			AgentProxy.getAgent().getLogger().warning("GRPC OutboundWrapper.setHeader headers is null", new Object[0]);
			return;
		}
		
		if(value == null) {
			AgentProxy.getAgent().getLogger().warning("GRPC OutboundWrapper.setHeader key:{}, value is null", new Object[]{key});
			return;
		}

		metadata.put(Metadata.Key.of(key, Metadata.ASCII_STRING_MARSHALLER), value);
	}

}
