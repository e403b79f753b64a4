/*
 * Records the inbound request headers and full method name when a server call is built. On
 * sendHeaders it turns the current action into a web action named after the method, feeds it the
 * request headers and lets it add response headers before the original send.
 */
package io.grpc.internal;

import com.zenbevex.agent.plugin.grpc161.InboundWrapper;
import com.zenbevex.agent.plugin.grpc161.OutboundWrapper;
import com.tingyun.agent.proxy.Action;
import com.tingyun.agent.proxy.AgentProxy;
import com.tingyun.api.agent.ActionNamePriority;
import com.tingyun.api.agent.inspect.Inspect;
import com.tingyun.api.agent.inspect.Inspecter;
import com.tingyun.api.agent.inspect.NewField;

import io.grpc.CompressorRegistry;
import io.grpc.Context;
import io.grpc.DecompressorRegistry;
import io.grpc.Metadata;
import io.grpc.MethodDescriptor;

@Inspect
class ServerCallImpl<ReqT, RespT> {
	
	@NewField
	private Metadata inboundHeaders;
	
	@NewField
	private String methodInfo;
	
	ServerCallImpl(ServerStream stream, MethodDescriptor<ReqT, RespT> method,
	        Metadata inboundHeaders, Context.CancellableContext context,
	        DecompressorRegistry decompressorRegistry,
	        CompressorRegistry compressorRegistry) {
		// Kept only until sendHeaders, which clears it after use.
		this.inboundHeaders = inboundHeaders;
		this.methodInfo = method.getFullMethodName();
	}
	
	public void sendHeaders(Metadata headers) {
		try {
			Action action = AgentProxy.getAgent().getAction();
			action.convertToWebAction();
			action.setActionName(ActionNamePriority.CUSTOM_HIGH, false, "GRPC", new String[]{methodInfo});
			action.provideHeaders(new InboundWrapper(inboundHeaders));
			action.getTransactionState().processOutResponseHeaders(new OutboundWrapper(headers), 0L);
			// Releases the request headers after use. A failure above skips this and is ignored,
			// and the original send still runs.
			inboundHeaders = null;
		}catch(Throwable t){
			
		}
		Inspecter.callOriginal();
	}
}
