// Plays the Tingyun agent's part for one unary gRPC call: it calls the plug-in's hooks in the order
// gRPC runs them once the agent has woven them in, and prints what the stand-in agent recorded.
package io.grpc.internal;

import com.tingyun.agent.proxy.AgentProxy;
import com.tingyun.agent.proxy.reflect.Invoker;

import io.grpc.BindableService;
import io.grpc.Metadata;
import io.grpc.MethodDescriptor;
import io.grpc.Status;
import io.grpc.TingyunClientCallListener;
import io.grpc.stub.ClientCalls;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class UnaryCallExample {
	static final MethodDescriptor.Marshaller<String> TEXT = new MethodDescriptor.Marshaller<String>() {
		public InputStream stream(String value) {
			return new ByteArrayInputStream(value.getBytes(StandardCharsets.UTF_8));
		}

		public String parse(InputStream stream) {
			// The "\\A" delimiter matches only at the start of input, so next() returns the whole
			// stream; an empty stream makes next() throw NoSuchElementException.
			return new Scanner(stream, "UTF-8").useDelimiter("\\A").next();
		}
	};
	static final MethodDescriptor<String, String> SAY_HELLO = MethodDescriptor.<String, String>newBuilder()
			.setType(MethodDescriptor.MethodType.UNARY).setFullMethodName("helloworld.Greeter/SayHello")
			.setRequestMarshaller(TEXT).setResponseMarshaller(TEXT).build();

	public static void main(String[] args) throws Exception {
		TingyunClientCallListener<String> listener = new TingyunClientCallListener<String>();
		Metadata requestHeaders = new Metadata();
		Metadata responseHeaders = new Metadata();
		// The hooks below run in the order gRPC runs them for one unary call; the blocking call
		// names the current thread's action after the method under GRPCClient.
		ClientCalls.blockingUnaryCall(null, SAY_HELLO, null, "world");
		// Invoker takes the first declared method with this name and four parameters.
		Invoker.invokeMethodByName(new ClientCalls(), "asyncUnaryRequestCall", new Object[]{null, "world", listener, false});
		// start writes the current action's id into requestHeaders under Action.REQUEST_HEADER, so
		// the server side below sees a caller.
		clientCall(new AuthorityStream("greeter.local:50051")).start(listener, requestHeaders);
		System.out.println("request headers: " + requestHeaders);
		// The server side runs on its own thread so that it names a fresh action, not the one the
		// client calls above already named.
		onThread(() -> {
			new Greeter().bindService();
			// Given the client's headers, sendHeaders writes the server action's name into
			// responseHeaders, which the listener then reads as the callee.
			new ServerCallImpl<String, String>(null, SAY_HELLO, requestHeaders, null, null, null).sendHeaders(responseHeaders);
			System.out.println("server action: " + AgentProxy.getAgent().getAction());
			return null;
		});
		System.out.println("traced methods: " + AgentProxy.instrumentation);
		System.out.println("response headers: " + responseHeaders);
		listener.onHeaders(responseHeaders);
		listener.onMessage("Hello world");
		listener.onClose(Status.OK, new Metadata());
		System.out.println("client action: " + AgentProxy.getAgent().getAction());
	}

	/** Runs the body on a thread of its own, so that it has its own action, and fails when the body fails. */
	static void onThread(Callable<?> body) throws Exception {
		FutureTask<?> task = new FutureTask<>(body);
		new Thread(task).start();
		// get waits for the thread; a failure in the body comes back wrapped in
		// ExecutionException, so a failed assertion still fails the caller.
		task.get();
	}

	/** A ClientCallImpl whose stream and method fields the agent's weaving would map onto gRPC's own. */
	static ClientCallImpl<String, String> clientCall(ClientStream stream) throws Exception {
		ClientCallImpl<String, String> call = new ClientCallImpl<String, String>();
		set(call, "stream", stream);
		set(call, "method", SAY_HELLO);
		return call;
	}

	private static void set(Object target, String name, Object value) throws Exception {
		// getDeclaredField looks only at the class itself, so these fields must be declared on
		// ClientCallImpl, not on a superclass.
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}

	/**
	 * Its authority shows up in the reported uri as grpc:%2F%2Fgreeter.local:50051%2F...; a
	 * NoopClientStream gives localhost:50051 instead.
	 */
	static class AuthorityStream extends NoopClientStream {
		private final String authority;

		AuthorityStream(String authority) {
			this.authority = authority;
		}
	}

	/**
	 * bindService traces each of these methods as GRPC/<class name>/<method name>.
	 */
	static class Greeter extends BindableService {
		public String sayHello(String name) {
			return "Hello " + name;
		}

		public String sayGoodbye(String name) {
			return "Goodbye " + name;
		}
	}
}
