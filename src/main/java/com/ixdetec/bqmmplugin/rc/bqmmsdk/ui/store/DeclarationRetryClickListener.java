/*
 * Retry handler for the terms screen that hides the failed layout first and then asks the screen
 * to load the terms page again.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.store;

import android.view.View;

class DeclarationRetryClickListener implements View.OnClickListener {
	final ServiceDeclaration declaration;

	DeclarationRetryClickListener(ServiceDeclaration declaration) {
		this.declaration = declaration;
	}

	public void onClick(View v) {
		this.declaration.failedLayout.setVisibility(View.GONE);
		this.declaration.loadTermsPage();
	}
}
