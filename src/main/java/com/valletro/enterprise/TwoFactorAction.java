/*
 * Two modes; the login screen's field holds null outside both.
 */
package com.valletro.enterprise;

/** What the login screen's buttons do while a two-factor screen replaces the login form. */
enum TwoFactorAction {
	REGISTER,
	RESEND
}
