/*
 * Callback for switching from the current module to another by int id.
 */
package com.raltetix.news.harb.app;

public interface ModuleSwitch {
	
	public void switchModule(int currModule, int switchModule);
}
