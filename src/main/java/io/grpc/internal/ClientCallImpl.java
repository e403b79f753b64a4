/*
 * On call start, finds the tracing listener, which is either the observer itself or the delegate
 * of a forwarding wrapper. If that listener holds a segment, the segment writes the outbound
 * request headers. After the original start runs, the stream's authority and the method's full
 * name are copied into the listener for URI building.
 */
package io.grpc.internal;

import com.zenbevex.agent.plugin.grpc161.OutboundWrapper;
import com.tingyun.agent.proxy.reflect.Invoker;
import com.tingyun.api.agent.Segment;
import com.tingyun.api.agent.Trace;
import com.tingyun.api.agent.inspect.Inspect;
import com.tingyun.api.agent.inspect.Inspecter;

import io.grpc.ForwardingClientCallListener;
import io.grpc.Metadata;
import io.grpc.MethodDescriptor;
import io.grpc.TingyunClientCallListener;

@Inspect
final class ClientCallImpl<ReqT, RespT> {
	/**
	 * These initializers only mirror the target's existing fields so the code below can read them.
	 */
	private ClientStream stream = (ClientStream)Inspecter.callOriginal(); 
	private final MethodDescriptor<ReqT, RespT> method = (MethodDescriptor<ReqT, RespT>)Inspecter.callOriginal(); 
	
	@Trace
	public void start(TingyunClientCallListener<RespT> observer, Metadata headers) {
		TingyunClientCallListener tingyunListener = null;
		try {
			//非阻塞调用，这里的ClientCallImpl.ClientStreamListenerImpl.this.observer转型为ForwardingClientCallListener
			
			if ((Object) observer instanceof ForwardingClientCallListener) {
				Object tyObserver = Invoker.invokeMethodByName(observer, "delegate", new Object[0]);
				if(tyObserver != null && tyObserver instanceof TingyunClientCallListener) {
					tingyunListener = (TingyunClientCallListener)tyObserver;
				}
			}
			
			if(tingyunListener == null) {
				tingyunListener = observer; //块阻塞,这里的ClientCallImpl.ClientStreamListenerImpl.this.observer直接是TingyunClientCallListener
			}
			
			Segment segment = tingyunListener.segment;
			if(segment != null) {
				// This runs before the original start, so the added headers are already in the
				// metadata that start receives.
				segment.addOutboundRequestHeaders(new OutboundWrapper(headers));
			}
		} catch (Throwable e) {
		}
		
		Inspecter.callOriginal();
		
		//获取远程主机和端口号
		if(stream != null){
			// Fallback used when the stream has no readable authority or reading it fails.
			String hostAndPort = "localhost:50051";
			try {
				Object authority = Invoker.getFieldValue(stream, "authority");
				if(authority != null) {
					hostAndPort = authority.toString();
				}
			}
			catch(Throwable t) {
				
			}	
			
			if(tingyunListener != null) {
				tingyunListener.hostAndPort = hostAndPort;
				tingyunListener.method = method != null ? method.getFullMethodName() : null;
			}			
		}
	}
}
