/*
 * Reacts to the app's package-scoped login broadcasts on behalf of EnterpriseLoginActivity,
 * reading and writing that activity's fields and dialogs directly. A connected broadcast for
 * EBroker or TopTrader leads to a follow-up request broadcast: a queued password change if one is
 * pending, otherwise the matching login or session request. Login-success broadcasts then decide
 * the next step: the password-character dialog, a two-factor registration, resend or OTP prompt,
 * or a login request "13" built from the stored credentials. Change-password and resend-code
 * responses complete those requests.
 */
package com.valletro.enterprise;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valletro.android.AndroidUtils;
import com.valletro.android.RequestParams;
import com.valletro.android.model.LoginCredentials;
import com.valletro.android.model.TradingAccount;
import com.valletro.dzh.MWinner;
import com.valletro.dzh.RequestTask;
import com.valletro.orsl.R;

final class EnterpriseLoginReceiver extends BroadcastReceiver {
	final EnterpriseLoginActivity activity;

	EnterpriseLoginReceiver(EnterpriseLoginActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// A broadcast without an action is ignored entirely.
		String action = intent.getAction();
		if (action != null) {
			// Both connected actions fall to the final else branch; every other action is matched
			// below, and one that matches none is ignored.
			if (!action.equals("com.valletro.orsl.action.EBROKER_CONNTECTED")
					&& !action.equals("com.valletro.orsl.action.TOPTRADER_CONNTECTED")) {
				// TopTrader success either asks for chosen password characters or goes straight to
				// the login request, depending on the positions string stored on the shared
				// trading account.
				if (action.equals("com.valletro.orsl.action.TOPTRADER_LOGIN_SUCCESS")) {
					MWinner application = (MWinner) this.activity.getApplication();
					TradingAccount account = application.getTradingAccount();
					LoginCredentials credentials = application.getLoginCredentials();
					// A null or empty positions string means no characters are requested, so the
					// else branch sends the login right away.
					if (account.getPasswordCharPositions() != null && !"".equals(account.getPasswordCharPositions())) {
						this.activity.preparePasswordCharDialog();
						try {
							// All labels are hidden first, so only the listed positions become
							// visible.
							for (TextView label : this.activity.passwordCharLabels) {
								label.setVisibility(View.INVISIBLE);
							}
							// Each digit is a 1-based position of a password character to be entered
							for (int position = 0; position < account.getPasswordCharPositions().length(); ++position) {
								// The string is read one character at a time, so positions "259"
								// give indices 1, 4 and 8. A non-digit makes parseInt throw, and
								// "0" or a digit past the list size makes get throw; either
								// exception lands in the catch below.
								int index = Integer.parseInt("" + account.getPasswordCharPositions().charAt(position)) - 1;
								// Only the listed inputs are enabled here; the loop leaves the
								// enabled state of the others as it was.
								this.activity.passwordCharInputs.get(index).setEnabled(true);
								this.activity.passwordCharLabels.get(index).setVisibility(View.VISIBLE);
							}
							// Every input is cleared, including ones not asked for, so no earlier
							// entry is shown.
							for (EditText input : this.activity.passwordCharInputs) {
								input.setText("");
							}
							this.activity.passwordCharDialog.show();
							return;
						} catch (Exception e) {
							// If preparing the dialog throws, the dialog is not shown and the
							// login request is sent directly, as in the no-positions case.
							this.activity.requestTask = new RequestTask(this.activity);
							this.activity.requestTask.start(new String[] { "13",
									RequestParams.buildLogin(credentials.getLoginId(), credentials.getPassword()) });
							return;
						}
					} else {
						// Request code "13" carries the login built from the credentials held by
						// the application.
						this.activity.requestTask = new RequestTask(this.activity);
						this.activity.requestTask
								.start(new String[] { "13", RequestParams.buildLogin(credentials.getLoginId(), credentials.getPassword()) });
						return;
					}
				} else if (action.equals("com.valletro.orsl.action.EBROKER_LOGIN_SUCCESS")) {
					// The message extra is used only in the email and SMS hints, appended in
					// parentheses; if it is missing, the hint ends in "(null)".
					String typeId = intent.getStringExtra("type_id");
					String message = intent.getStringExtra("message");
					// A null type ID skips every prompt and falls through to the credential update
					// and login request after this block.
					if (typeId != null) {
						// Type "-1" closes any open dialogs and turns the screen into a two-factor
						// registration form.
						if ("-1".equals(typeId)) {
							if (this.activity.progressDialog != null) {
								this.activity.progressDialog.dismiss();
							}
							if (this.activity.loadingDialog != null) {
								this.activity.loadingDialog.dismiss();
							}
							// Switches to the registration screen: the input area is hidden
							// and the headline shown. Each button's text is swapped for a
							// registration label.
							this.activity.twoFactorAction = TwoFactorAction.REGISTER;
							this.activity.findViewById(R.id.layout_input)
									.setVisibility(View.GONE);
							this.activity.findViewById(R.id.layout_headline)
									.setVisibility(View.VISIBLE);
							// Buttons keep their original text in the tag
							Button loginButton = (Button) this.activity
									.findViewById(R.id.button_login);
							loginButton.setTag(loginButton.getText().toString());
							loginButton.setText(R.string.enterprise_2fa_register_button_register);
							Button button = (Button) this.activity
									.findViewById(R.id.layout_tel);
							button.setTag(button.getText().toString());
							button.setText(R.string.cancel);
							button = (Button) this.activity
									.findViewById(R.id.button_more);
							button.setTag(button.getText().toString());
							button.setText(R.string.enterprise_2fa_register_button_about);
							return;
						} else if ("2".equals(typeId)) {
							if (this.activity.progressDialog != null) {
								this.activity.progressDialog.dismiss();
							}
							if (this.activity.loadingDialog != null) {
								this.activity.loadingDialog.dismiss();
							}
							this.activity.otpDialog
									.setTitle(this.activity
											.getString(R.string.enterprise_2fa_title));
							this.activity.otpMessageView
									.setText(R.string.enterprise_2fa_email_hints_1);
							this.activity.otpHintView
									.setText(
											this.activity
													.getString(R.string.enterprise_2fa_email_hints_2)
													+ " (" + message + ")");
							this.activity.otpHintView.setVisibility(View.VISIBLE);
							this.activity.otpDialog.show();
							return;
						} else {
							// Type "3" is the SMS counterpart of type "2", using the SMS hint
							// strings.
							if ("3".equals(typeId)) {
								if (this.activity.progressDialog != null) {
									this.activity.progressDialog.dismiss();
								}
								if (this.activity.loadingDialog != null) {
									this.activity.loadingDialog.dismiss();
								}
								this.activity.otpDialog
										.setTitle(this.activity
												.getString(R.string.enterprise_2fa_title));
								this.activity.otpMessageView
										.setText(R.string.enterprise_2fa_sms_hints_1);
								this.activity.otpHintView
										.setText(
												this.activity
														.getString(R.string.enterprise_2fa_sms_hints_2)
														+ " (" + message + ")");
								this.activity.otpHintView.setVisibility(View.VISIBLE);
								this.activity.otpDialog.show();
								return;
							} else {
								// Type "5" closes the dialogs, then branches on the status extra.
								if ("5".equals(typeId)) {
									if (this.activity.progressDialog != null) {
										this.activity.progressDialog.dismiss();
									}
									if (this.activity.loadingDialog != null) {
										this.activity.loadingDialog.dismiss();
									}
									String status = intent.getStringExtra("status");
									// Status "0", "-1" or "-2" switches to a resend layout like
									// the registration one, but with a resend button. Setting
									// RESEND is what lets a later resend-code response click the
									// action button.
									if ("0".equals(status)
											|| "-1".equals(status)
											|| "-2".equals(status)) {
										this.activity.twoFactorAction = TwoFactorAction.RESEND;
										this.activity.findViewById(
												R.id.layout_input).setVisibility(
												View.GONE);
										this.activity.findViewById(
												R.id.layout_headline)
												.setVisibility(View.VISIBLE);
										Button resendButton = (Button) this.activity
												.findViewById(R.id.button_login);
										resendButton.setTag(resendButton.getText().toString());
										resendButton.setText(R.string.enterprise_2fa_register_button_resend);
										Button otherButton = (Button) this.activity
												.findViewById(R.id.layout_tel);
										otherButton.setTag(otherButton.getText().toString());
										otherButton.setText(R.string.cancel);
										otherButton = (Button) this.activity
												.findViewById(R.id.button_more);
										otherButton.setTag(otherButton.getText().toString());
										otherButton.setText(R.string.enterprise_2fa_register_button_about);
										return;
									} else {
										// Any other status, including a missing one, broadcasts a
										// login query within the package and shows the OTP dialog
										// with software-token hints.
										Intent queryIntent = new Intent();
										queryIntent.setAction("com.valletro.orsl.action.EBROKER_QUERY_LOGIN");
										queryIntent.setPackage(this.activity.getPackageName());
										this.activity.sendBroadcast(queryIntent);
										this.activity
												.otpDialog.setTitle(this.activity
														.getString(R.string.enterprise_2fa_title));
										this.activity.otpMessageView
												.setText(R.string.enterprise_2fa_software_token_hints_1);
										// No contact hint applies here, so the hint view is
										// removed from the layout.
										this.activity.otpHintView.setVisibility(View.GONE);
										this.activity.otpDialog.show();
										return;
									}
								}
							}
						}
					}

					// Reached when the type ID is null or is none of "-1", "2", "3" or "5". The
					// account's login ID and password are copied into the stored credentials
					// before the login request is sent.
					MWinner application = (MWinner) this.activity.getApplication();
					TradingAccount account = application.getTradingAccount();
					LoginCredentials credentials = application.getLoginCredentials();
					credentials.setLoginId(account.getLoginId());
					// The password is stored encoded, the same form OtpLoginCallback stores, and
					// buildLogin receives it in that form.
					credentials.setPassword(AndroidUtils.encodePassword(account.getPassword()));
					application.setLoginCredentials(credentials);
					this.activity.requestTask = new RequestTask(this.activity);
					this.activity.requestTask.start(new String[] { "13",
							RequestParams.buildLogin(credentials.getLoginId(), credentials.getPassword()) });
					return;
				} else if (action
						.equals("com.valletro.orsl.action.EBROKER_CHANGE_PASSWORD_RESPONSE")) {
					// The change-password response closes the progress dialog and confirms success
					// in a message dialog; the intent's content is not read.
					if (this.activity.progressDialog != null) {
						this.activity.progressDialog.dismiss();
					}
					this.activity.showMessageDialog(this.activity
							.getString(R.string.enterprise_change_password),
							this.activity
									.getString(R.string.enterprise_change_password_success));
					return;
				} else if (action
						.equals("com.valletro.orsl.action.EBROKER_RESEND_CODE_RESPONSE")) {
					// Outside the RESEND state a resend response does nothing; in that state the
					// action button is clicked as if the user had pressed it.
					if (this.activity.twoFactorAction == TwoFactorAction.RESEND) {
						this.activity.actionButton.performClick();
					}
				}
			} else {
				// Connected: either send a pending password change or continue the login
				MWinner application = (MWinner) this.activity.getApplication();
				Intent request;
				// A pending password change takes priority over the login. It is cleared before
				// sending, so the next connected broadcast continues with the login instead of
				// repeating the change.
				if (application.hasPendingPasswordChange()) {
					application.clearPendingPasswordChange();
					request = new Intent();
					request.setAction("com.valletro.orsl.action.EBROKER_CHANGE_PASSWORD_REQUEST");
					request.putExtra("message", this.activity.changePasswordMessage);
				} else {
					request = new Intent();
					// EBroker connections request a login; TopTrader connections request a
					// session.
					if (action.equals("com.valletro.orsl.action.EBROKER_CONNTECTED")) {
						request.setAction("com.valletro.orsl.action.EBROKER_LOGIN");
					} else {
						request.setAction("com.valletro.orsl.action.TOPTRADER_GETSESSION");
					}
				}
				// Scoping the request to this app's package keeps it from reaching other apps.
				request.setPackage(context.getPackageName());
				context.sendBroadcast(request);
			}
		}
	}
}
