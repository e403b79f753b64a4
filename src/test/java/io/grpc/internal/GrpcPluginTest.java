/*
 * Tests the gRPC plug-in by driving its hooks directly and checking the thread's Action, the
 * Metadata headers, the listener's fields and the logged warnings. Most tests run their body
 * through onThread, so they start from a fresh Action: AgentProxy keeps one per thread and creates
 * it on first use. The instrumentation list is static and shared by all tests, which can run in
 * any order.
 */
package io.grpc.internal;

import static io.grpc.internal.UnaryCallExample.SAY_HELLO;
import static io.grpc.internal.UnaryCallExample.clientCall;
import static io.grpc.internal.UnaryCallExample.onThread;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tingyun.agent.proxy.Action;
import com.tingyun.agent.proxy.AgentProxy;
import com.tingyun.agent.proxy.reflect.Invoker;
import com.zenbevex.agent.plugin.grpc161.InboundWrapper;
import com.zenbevex.agent.plugin.grpc161.OutboundWrapper;

import io.grpc.Metadata;
import io.grpc.Status;
import io.grpc.TingyunClientCallListener;
import io.grpc.stub.ClientCalls;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class GrpcPluginTest {
	private static final String METHOD = "helloworld.Greeter/SayHello";

	@Test
	public void serverCallNamesWebActionFromCallerAndAnswersIt() throws Exception {
		onThread(() -> {
			Metadata request = new Metadata();
			request.put(key(Action.REQUEST_HEADER), "action-caller");
			Metadata response = new Metadata();
			new ServerCallImpl<String, String>(null, SAY_HELLO, request, null, null, null).sendHeaders(response);
			// Given Action.toString, this suffix means the action was named GRPC/<method>, turned
			// into a web action, took its caller from the ty-caller request header, and has no
			// segments.
			assertTrue(action(), action().endsWith("GRPC/" + METHOD + " web caller=action-caller segments=[]"));
			// A callee header is written only when the action has a caller and canBack is true, so
			// this needs the ty-caller header put in above.
			assertEquals("GRPC/" + METHOD, response.get(key(Action.RESPONSE_HEADER)));
			return null;
		});
	}

	@Test
	public void bindServiceTracesEveryMethodUnderGrpc() {
		// This runs on the test thread, and the shared list may already hold entries from other
		// tests, so only containment is checked.
		new UnaryCallExample.Greeter().bindService();
		String greeter = "GRPC/" + UnaryCallExample.Greeter.class.getName();
		assertTrue(AgentProxy.instrumentation.toString().contains(greeter + "/sayHello"));
		assertTrue(AgentProxy.instrumentation.toString().contains(greeter + "/sayGoodbye"));
	}

	@Test
	public void blockingCallNamesClientAction() throws Exception {
		onThread(() -> {
			ClientCalls.blockingUnaryCall(null, SAY_HELLO, null, "world");
			// The leading and trailing spaces fix the client name between the action id and the
			// text that follows it.
			assertTrue(action(), action().contains(" GRPCClient/" + METHOD + " "));
			return null;
		});
	}

	@Test
	public void asyncCallReportsExternalCallWithCallee() throws Exception {
		onThread(() -> {
			TingyunClientCallListener<String> listener = asyncCall();
			Metadata request = new Metadata();
			clientCall(new UnaryCallExample.AuthorityStream("greeter.local:50051")).start(listener, request);
			// start must write the current action's id under ty-caller, which is what
			// Segment.addOutboundRequestHeaders does.
			assertEquals(AgentProxy.getAgent().getAction().id, request.get(key(Action.REQUEST_HEADER)));
			Metadata response = new Metadata();
			response.put(key(Action.RESPONSE_HEADER), "GRPC/callee");
			listener.onHeaders(response);
			listener.onMessage("Hello world");
			String external = "[GRPC grpc:%2F%2Fgreeter.local:50051%2F" + METHOD + " onMessage callee=GRPC/callee]";
			// The text ends with "ended]" only when the last segment is closed, because the
			// segment list's closing bracket follows it directly.
			assertTrue(action(), action().endsWith("external=" + external + " ended]"));
			// After the message the listener must clear all three fields, so a later callback
			// finds nothing to report.
			assertNull(listener.segment);
			assertNull(listener.hostAndPort);
			assertNull(listener.method);
			return null;
		});
	}

	@Test
	public void streamWithoutAuthorityGivesDefaultHostAndPort() throws Exception {
		TingyunClientCallListener<String> listener = new TingyunClientCallListener<String>();
		// This stream is not an AuthorityStream, so the call has no authority to read and must
		// fall back to localhost:50051.
		clientCall(NoopClientStream.INSTANCE).start(listener, new Metadata());
		assertEquals("localhost:50051", listener.hostAndPort);
		assertEquals(METHOD, listener.method);
	}

	@Test
	public void closeWithoutMessageEndsSegmentWithNoExternalCall() throws Exception {
		onThread(() -> {
			TingyunClientCallListener<String> listener = asyncCall();
			listener.onClose(Status.UNAVAILABLE, new Metadata());
			// A close with no message before it still ends the segment, but reports no external
			// call.
			assertTrue(action(), action().endsWith("external=null ended]"));
			assertNull(listener.segment);
			return null;
		});
	}

	@Test
	public void outboundWrapperWritesNothingWithoutValueOrMetadata() {
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// Logger.warning prints to System.err, so it is redirected here to capture the warnings.
		// The finally block restores it even when a call throws.
		System.setErr(new PrintStream(log, true));
		Metadata metadata = new Metadata();
		try {
			new OutboundWrapper(metadata).setHeader("ty-test", null);
			new OutboundWrapper(null).setHeader("ty-test", "value");
		} finally {
			System.setErr(err);
		}
		// Neither call may write a header: the first has no value and the second has no Metadata.
		assertTrue(metadata.keys().isEmpty());
		assertTrue(log.toString(), log.toString().contains("key:ty-test, value is null"));
		assertTrue(log.toString(), log.toString().contains("headers is null"));
	}

	@Test
	public void inboundWrapperGivesNullWithoutMetadataOrName() {
		assertNull(new InboundWrapper(null).getHeader(Action.RESPONSE_HEADER));
		assertNull(new InboundWrapper(new Metadata()).getHeader(null));
	}

	/**
	 * Invoker runs the first declared method with this name and four parameters, searching the
	 * class and then its superclasses.
	 */
	private static TingyunClientCallListener<String> asyncCall() throws Exception {
		TingyunClientCallListener<String> listener = new TingyunClientCallListener<String>();
		Invoker.invokeMethodByName(new ClientCalls(), "asyncUnaryRequestCall", new Object[]{null, "world", listener, false});
		return listener;
	}

	private static String action() {
		return AgentProxy.getAgent().getAction().toString();
	}

	private static Metadata.Key<String> key(String name) {
		return Metadata.Key.of(name, Metadata.ASCII_STRING_MARSHALLER);
	}
}
