/*
 * Stand-in for the phone's SIP service: a Robolectric shadow of android.net.sip.SipProfile, an
 * account at the studio's SIP server.
 */
package fm.teos.radio.host.sip;

import android.net.sip.SipProfile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = SipProfile.class, isInAndroidSdk = false)
public class ShadowSipProfile {

    String userName;
    String sipDomain;
    String password;

    @Implementation
    protected void __constructor__() {
    }

    @Implementation
    protected String getUriString() {
        return "sip:" + userName + "@" + sipDomain;
    }
}
