// Stand-in for the Tingyun agent's API.
package com.tingyun.api.agent;

public enum ActionNamePriority {
	FRAMEWORK_LOW, CUSTOM_HIGH
}
