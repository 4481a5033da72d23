/*
 * Lifecycle contract for modules: init runs on registration, release on teardown.
 */
package com.soldaren.core.modulemgr;

public interface IModuleBase {
	public void init();
	public void release();
}
