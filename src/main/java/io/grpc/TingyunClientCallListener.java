/*
 * Adds per-call tracing state to the client call listener. The segment is set at async call start,
 * and host and method are filled in after start. Received headers are wrapped for reporting. The
 * first message reports the external call and ends the segment, and close ends any segment still
 * open.
 */
package io.grpc;

import com.zenbevex.agent.plugin.grpc161.InboundWrapper;
import com.tingyun.api.agent.Segment;
import com.tingyun.api.agent.datastore.HttpParameters;
import com.tingyun.api.agent.inspect.Inspect;
import com.tingyun.api.agent.inspect.Inspecter;
import com.tingyun.api.agent.inspect.MatchType;
import com.tingyun.api.agent.inspect.NewField;

@Inspect(type=MatchType.Interface, originalName="io.grpc.ClientCall$Listener")
public class TingyunClientCallListener<T> {
	@NewField
	public Segment segment;
	
	@NewField
	public String hostAndPort;
	
	@NewField
	public String method;
	
	@NewField
	private InboundWrapper inboundHeaders;
	
	public void onHeaders(Metadata headers) {
		if(segment != null) {
			inboundHeaders = new InboundWrapper(headers);
		}
		
		Inspecter.callOriginal();
	}

	public void onMessage(T message) {
		try {
			if(segment != null) {
				segment.getAction().getToken().linkAndExpire();
				// The URI comes from getURI: host a:50051 and method pkg.Svc/Do give
				// grpc:%2F%2Fa:50051%2Fpkg.Svc/Do.
				segment.reportAsExternal(HttpParameters.library("GRPC").uri(getURI()).procedure("onMessage").inboundHeaders(inboundHeaders).build());
				segment.end();
				// Clearing these makes later messages and onClose skip reporting, so each call is
				// reported at most once.
				segment = null;
				hostAndPort = null;
				method = null;
			}
		} catch (Throwable e) {
		}
		
		Inspecter.callOriginal();
	}

	public void onClose(Status status, Metadata trailers) {
		if(segment != null) {
			segment.end();
			segment = null;
			hostAndPort = null;
			method = null;
		}
		
		Inspecter.callOriginal();
	}

	public void onReady() {
		Inspecter.callOriginal();
	}
	
	private String getURI() {
		StringBuffer sb = new StringBuffer("grpc:%2F%2F");
		sb.append(hostAndPort).append("%2F").append(method);
		return sb.toString();
	}
}
