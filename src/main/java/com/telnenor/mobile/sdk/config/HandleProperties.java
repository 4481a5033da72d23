/*
 * Describes a handle-type entry for MmuProperties with type 7: it keeps a main container and an
 * optional handle container, and names HandWallPlugin as its plugin.
 */
package com.telnenor.mobile.sdk.config;

import android.view.ViewGroup;

public class HandleProperties extends MmuProperties {

	public static final int TYPE = 7;
	private ViewGroup container;
	private ViewGroup handleContainer;

	public HandleProperties(String name, ViewGroup container) {
		super(name, TYPE);
		this.container = container;
	}

	public ViewGroup getContainer() {
		return container;
	}
	
	public ViewGroup getHandleContainer(){
		return handleContainer;
	}

	public HandleProperties setHandleContainer(ViewGroup handleContainer){
		// A null argument leaves any earlier handle container in place; otherwise the view is
		// tagged "cs" before it is stored.
		if(handleContainer == null)
			return this;
		handleContainer.setTag("cs");
		this.handleContainer = handleContainer;
		return this;
	}
	
	@Override
	public String[] getPluginNames() {
		return new String[] { "HandWallPlugin" };
	}
}
