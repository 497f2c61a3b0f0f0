/*
 * Stand-in for the phone's SIP service: a Robolectric shadow of android.net.sip.SipAudioCall.Listener,
 * whose callbacks do nothing unless the app overrides them.
 */
package fm.teos.radio.host.sip;

import android.net.sip.SipAudioCall;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = SipAudioCall.Listener.class, isInAndroidSdk = false)
public class ShadowSipAudioCallListener {

    @Implementation
    protected void __constructor__() {
    }

    @Implementation
    protected void onCallEstablished(SipAudioCall call) {
    }
}
