/*
 * Stand-in for the phone's SIP service and the studio's SIP server, which android-all lacks and
 * this machine can't reach: a Robolectric shadow of android.net.sip.SipManager. Profiles register
 * with the stand-in's registrar; a call is answered a moment later on the main looper, or declined
 * while the studio's line is taken.
 */
package fm.teos.radio.host.sip;

import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.sip.SipAudioCall;
import android.net.sip.SipException;
import android.net.sip.SipManager;
import android.net.sip.SipProfile;
import android.net.sip.SipRegistrationListener;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

@Implements(value = SipManager.class, isInAndroidSdk = false)
public class ShadowSipManager {

    /**
     * How long the studio takes to answer, in ms.
     */
    public static final long ANSWER_DELAY_MS = 500;
    /**
     * Registration lasts an hour.
     */
    private static final long EXPIRY_MS = 60 * 60 * 1000;

    /**
     * While set, the studio's line is taken and calls are declined. A test may set it.
     */
    public static boolean lineBusy;
    /**
     * While set, the phone's SIP service is unavailable and opening a profile fails. A test may set
     * it.
     */
    public static boolean unavailable;
    /**
     * The peer of the last call made.
     */
    public static String lastPeer;
    /**
     * The registrar's profiles, by URI.
     */
    private static final Set<String> registered = new HashSet<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;

    @Implementation
    protected void __constructor__() {
    }

    @Implementation
    protected static SipManager newInstance(Context context) {
        SipManager manager = ReflectionHelpers.callConstructor(SipManager.class);
        ((ShadowSipManager) Shadow.extract(manager)).context = context;
        return manager;
    }

    @Implementation
    protected static boolean isVoipSupported(Context context) {
        PackageManager pm = context.getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_SIP) && pm.hasSystemFeature(PackageManager.FEATURE_SIP_VOIP);
    }

    @Implementation
    protected void open(SipProfile localProfile, PendingIntent incomingCallPendingIntent, SipRegistrationListener listener)
            throws SipException {
        if (unavailable) {
            throw new SipException("SIP service unavailable");
        }
        registered.add(localProfile.getUriString());
        if (listener != null) {
            reportRegistered(localProfile.getUriString(), listener);
        }
    }

    @Implementation
    protected void setRegistrationListener(String localProfileUri, SipRegistrationListener listener) throws SipException {
        if (!registered.contains(localProfileUri)) {
            throw new SipException("profile not opened: " + localProfileUri);
        }
        reportRegistered(localProfileUri, listener);
    }

    private void reportRegistered(String uri, SipRegistrationListener listener) {
        mainHandler.post(() -> {
            if (registered.contains(uri)) {
                listener.onRegistering(uri);
                listener.onRegistrationDone(uri, System.currentTimeMillis() + EXPIRY_MS);
            }
        });
    }

    @Implementation
    protected boolean isRegistered(String localProfileUri) {
        return registered.contains(localProfileUri);
    }

    @Implementation
    protected SipAudioCall makeAudioCall(String localProfileUri, String peerProfileUri, SipAudioCall.Listener listener,
                                         int timeout) throws SipException {
        if (!registered.contains(localProfileUri)) {
            throw new SipException("not registered: " + localProfileUri);
        }
        lastPeer = peerProfileUri;
        SipAudioCall call = new SipAudioCall(context, null);
        ShadowSipAudioCall shadowCall = Shadow.extract(call);
        shadowCall.dial(listener);
        mainHandler.postDelayed(() -> shadowCall.answer(lineBusy), ANSWER_DELAY_MS);
        return call;
    }

    @Implementation
    protected void unregister(SipProfile localProfile, SipRegistrationListener listener) {
        registered.remove(localProfile.getUriString());
    }

    @Implementation
    protected void close(String localProfileUri) {
        registered.remove(localProfileUri);
    }

    @Resetter
    public static void reset() {
        registered.clear();
        lineBusy = false;
        unavailable = false;
        lastPeer = null;
    }
}
