/*
 * Stand-in for the phone's SIP service and the studio's SIP server: a Robolectric shadow of
 * android.net.sip.SipAudioCall, one call to the studio.
 */
package fm.teos.radio.host.sip;

import android.content.Context;
import android.net.sip.SipAudioCall;
import android.net.sip.SipErrorCode;
import android.net.sip.SipProfile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(value = SipAudioCall.class, isInAndroidSdk = false)
public class ShadowSipAudioCall {

    @RealObject
    private SipAudioCall realCall;
    private SipAudioCall.Listener listener;
    private boolean inCall;
    private boolean muted;
    private boolean audioStarted;

    @Implementation
    protected void __constructor__(Context context, SipProfile localProfile) {
    }

    void dial(SipAudioCall.Listener listener) {
        this.listener = listener;
    }

    /**
     * The studio's answer: the call is established, or declined when the line is taken.
     */
    void answer(boolean lineBusy) {
        if (listener == null) {
            return;
        }
        if (lineBusy) {
            listener.onError(realCall, SipErrorCode.SERVER_ERROR, "Decline (603)");
        } else {
            inCall = true;
            listener.onCallEstablished(realCall);
        }
    }

    @Implementation
    protected void startAudio() {
        audioStarted = inCall;
    }

    @Implementation
    protected boolean isMuted() {
        return muted;
    }

    @Implementation
    protected void toggleMute() {
        muted = !muted;
    }

    @Implementation
    protected void endCall() {
        inCall = false;
        audioStarted = false;
        if (listener != null) {
            listener.onCallEnded(realCall);
        }
    }

    @Implementation
    protected void close() {
        inCall = false;
        listener = null;
    }

    /**
     * Whether the call's audio runs.
     */
    public boolean isAudioStarted() {
        return audioStarted;
    }
}
