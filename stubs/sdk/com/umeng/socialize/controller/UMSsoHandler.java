// Stand-in for the umeng social SDK's SSO handler: no Sina client answers on this machine, so a callback completes no sign-in.
package com.umeng.socialize.controller;

import android.content.Intent;

public abstract class UMSsoHandler {

	/**
	 * The sign-in did not complete: there is no grant to hand on.
	 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
