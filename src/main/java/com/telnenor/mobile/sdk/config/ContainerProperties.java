/*
 * Describes a container-type entry for MmuProperties with type 8: it holds the activity, the
 * target ViewGroup and an optional list-item resource, and names ContainerPlugin as its plugin.
 */
package com.telnenor.mobile.sdk.config;

import android.app.Activity;
import android.view.ViewGroup;

public class ContainerProperties extends MmuProperties {

	public static final int TYPE = 8;
	public final Activity activity;
	private final ViewGroup container;
	/**
	 * Stays 0 until setListItemResource is called; the setter returns this so it can be chained
	 * after the constructor.
	 */
	private int listitem = 0;

	public ContainerProperties(Activity activity, String name, ViewGroup container) {
		super(name, TYPE);
		this.activity = activity;
		this.container = container;
	}

	public ViewGroup getContainer() {
		return container;
	}

	public int getListitemResource() {
		return this.listitem;
	}

	public ContainerProperties setListItemResource(int listitem) {
		this.listitem = listitem;
		return this;
	}

	@Override
	public String[] getPluginNames() {
		return new String[] { "ContainerPlugin" };
	}

}
