/*
 * Click handler for the terms screen that closes the screen it was built with by calling its
 * onBackPressed when tapped.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.store;

import android.annotation.SuppressLint;
import android.view.View;

class DeclarationBackClickListener implements View.OnClickListener {
	final ServiceDeclaration declaration;

	DeclarationBackClickListener(ServiceDeclaration declaration) {
		this.declaration = declaration;
	}

	@SuppressLint("NewApi")
	public void onClick(View v) {
		this.declaration.onBackPressed();
	}
}
