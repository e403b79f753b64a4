/*
 * Traces gRPC client calls. A blocking unary call starts a web action named after the method, and
 * startCall is traced. An async unary request opens a GRPC segment on the response listener, which
 * is later used for header injection and reporting.
 */
package io.grpc.stub;

import com.tingyun.api.agent.ActionNamePriority;
import com.tingyun.api.agent.Segment;
import com.tingyun.api.agent.TingYun;
import com.tingyun.api.agent.Trace;
import com.tingyun.api.agent.inspect.Inspect;
import com.tingyun.api.agent.inspect.Inspecter;

import io.grpc.CallOptions;
import io.grpc.Channel;
import io.grpc.ClientCall;
import io.grpc.MethodDescriptor;
import io.grpc.TingyunClientCallListener;

@Inspect
public class ClientCalls {
	
	@Trace
	private static <ReqT, RespT> void startCall(ClientCall<ReqT, RespT> call, ClientCall.Listener<RespT> responseListener, boolean streamingResponse) {
		Inspecter.callOriginal();
	}
	
	@Trace(
    	dispatcher = true,
    	actionType = "web"
    )
	public static <ReqT, RespT> RespT blockingUnaryCall(Channel channel, MethodDescriptor<ReqT, RespT> method, CallOptions callOptions, ReqT param){
	    if(method != null) {
	    	String name = method.getFullMethodName();    	
		    if(name != null) {
		    	// Uses low framework priority, below the CUSTOM_HIGH priority used for server-side
		    	// names.
		    	TingYun.getAgent().getAction().setActionName(ActionNamePriority.FRAMEWORK_LOW, false, "GRPCClient", new String[]{name});
		    }
	    }
		
		return (RespT)Inspecter.callOriginal();
	}

	@Trace
	private static <ReqT, RespT> void asyncUnaryRequestCall(ClientCall<ReqT, RespT> call, ReqT param, TingyunClientCallListener responseListener, boolean streamingResponse) {
		Segment segment = TingYun.getAgent().getAction().startSegment("GRPC", "ClientCalls/asyncUnaryRequestCall", "io.grpc.stub.ClientCalls", "asyncUnaryRequestCall");
		if(null != segment) {
			// With a null segment the listener stays untraced, so its callbacks and
			// ClientCallImpl.start skip all reporting.
			responseListener.segment = segment;
		}
		
		Inspecter.callOriginal();
	}
}
