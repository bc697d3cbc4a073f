/*
 * Stand-in for the APICloud engine's module base class, com.uzmap.pkg.uzcore.uzmodule.UZModule.
 * The engine creates a module with the page's web view and calls onClean when the page closes.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import com.uzmap.pkg.uzcore.UZWebView;

public abstract class UZModule {

	public UZModule(UZWebView webView) {
	}

	/**
	 * Called by the engine when the page that owns the module closes.
	 */
	protected void onClean() {
	}
}
