/*
 * Traces each server-side unary request invocation as a dispatcher that starts a web action, then
 * runs the original invoke unchanged.
 */
package io.grpc.stub;

import com.tingyun.api.agent.Trace;
import com.tingyun.api.agent.inspect.Inspect;
import com.tingyun.api.agent.inspect.Inspecter;
import com.tingyun.api.agent.inspect.MatchType;

@Inspect(type=MatchType.BaseClass)
public abstract class ServerCalls {
	@Inspect(type=MatchType.Interface)
	private static abstract class UnaryRequestMethod<ReqT, RespT> {
		@Trace(
	    	dispatcher = true,
	    	actionType = "web"
	    )
		public void invoke(ReqT request, StreamObserver<RespT> responseObserver) {
			Inspecter.callOriginal();
		}
	}
}
