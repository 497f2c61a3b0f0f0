/*
 * Stand-in for the phone's SIP service: a Robolectric shadow of android.net.sip.SipProfile.Builder.
 */
package fm.teos.radio.host.sip;

import android.net.sip.SipProfile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * A null user name or domain is kept as given here, whereas Android's builder rejects it.
 */
@Implements(value = SipProfile.Builder.class, isInAndroidSdk = false)
public class ShadowSipProfileBuilder {

    @RealObject
    private SipProfile.Builder realBuilder;
    private String userName;
    private String sipDomain;
    private String password;

    @Implementation
    protected void __constructor__(String userName, String serverDomain) {
        this.userName = userName;
        this.sipDomain = serverDomain;
    }

    @Implementation
    protected SipProfile.Builder setPassword(String password) {
        this.password = password;
        return realBuilder;
    }

    @Implementation
    protected SipProfile.Builder setSendKeepAlive(boolean flag) {
        return realBuilder;
    }

    @Implementation
    protected SipProfile build() {
        SipProfile profile = ReflectionHelpers.callConstructor(SipProfile.class);
        ShadowSipProfile shadowProfile = Shadow.extract(profile);
        shadowProfile.userName = userName;
        shadowProfile.sipDomain = sipDomain;
        shadowProfile.password = password;
        return profile;
    }
}
