// Stand-in for the umeng social SDK's Sina SSO handler (see UMSsoHandler: no sign-in completes).
package com.umeng.socialize.sso;

import com.umeng.socialize.controller.UMSsoHandler;

public class SinaSsoHandler extends UMSsoHandler {
}
