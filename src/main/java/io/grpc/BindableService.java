/*
 * Hooks bindService on implementers so their declared methods are instrumented before the original
 * binding result is returned.
 */
package io.grpc;

import com.zenbevex.agent.plugin.grpc161.ServiceInstrumenter;
import com.tingyun.api.agent.inspect.Inspect;
import com.tingyun.api.agent.inspect.Inspecter;
import com.tingyun.api.agent.inspect.MatchType;

@Inspect(type=MatchType.Interface)
public class BindableService {
	public ServerServiceDefinition bindService() {
        ServiceInstrumenter.instrumentServiceMethods(this);
        
		return (ServerServiceDefinition)Inspecter.callOriginal();
	}
}
