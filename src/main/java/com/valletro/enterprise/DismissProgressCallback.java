/*
 * Request callback whose success only closes the activity's progress dialog, if one exists, and
 * ignores the result; failures go to the activity's request-exception handler.
 */
package com.valletro.enterprise;

final class DismissProgressCallback extends com.valletro.android.RequestCallback {
	final EnterpriseLoginActivity activity;

	DismissProgressCallback(EnterpriseLoginActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onSuccess(Object result) {
		if (this.activity.progressDialog != null) {
			this.activity.progressDialog.dismiss();
		}
	}

	@Override
	public final void onFailure(Exception e) {
		this.activity.handleRequestException(e);
	}
}
