/*
 * Web view client for the terms screen that hides the screen's loading layout as soon as the web
 * view reports a finished page.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.store;

import android.webkit.WebView;

class DeclarationWebViewClient extends BaseWebViewClient {
	final ServiceDeclaration declaration;

	DeclarationWebViewClient(ServiceDeclaration declaration) {
		super(declaration);
		this.declaration = declaration;
	}

	public void onPageFinished(WebView webView, String url) {
		this.declaration.emptyLayout.hide();
	}
}
