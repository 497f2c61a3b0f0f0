/*
 * Registers a SIP account with the platform SipManager and reports the outcome through
 * RegistrationListener. Construction starts registration at once when VoIP is supported and
 * otherwise calls onError. Completion arrives through the SipRegistrationListener callbacks, and a
 * failed registration closes the profile. closeLocalProfile unregisters and closes the profile,
 * then notifies the listener and drops it, so onLocalProfileClosed fires at most once per
 * instance. getSipManager and getSipProfile return null once closed, when VoIP is unsupported, or
 * when building the profile throws.
 */
package fm.teos.radio.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.sip.SipManager;
import android.net.sip.SipProfile;
import android.net.sip.SipRegistrationListener;
import android.net.sip.SipSession;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import fm.teos.radio.BuildConfig;

public class SettingsProfileHelper implements SipRegistrationListener {

    private SipProfile sipProfile;
    private SipSession sipSession;
    private SipManager sipManager;
    private Context context;
    private RegistrationListener listener;
    private String server = "sip.radio.example";
    private static final String TAG = "SettingsProfileHelper";

    public SettingsProfileHelper(Context context, RegistrationListener listener) {
        this.context = context;
        this.listener = listener;
        if (SipManager.isVoipSupported(context)) {
            authorize();
        } else {
            Toast.makeText(context, "Вызов не поддерживается на вашем устройстве"
                    , Toast.LENGTH_LONG).show();
            this.listener.onError();
        }
    }

    private void authorize() {
        sipManager = SipManager.newInstance(context);
        try {
            // The account comes from the build's configuration.
            sipProfile = new SipProfile.Builder(BuildConfig.LOGIN, server)
                    .setPassword(BuildConfig.PASSWORD)
                    .setSendKeepAlive(false)
                    .build();

            Intent intent = new Intent();
            intent.setAction("android.SipDemo.INCOMING_CALL");
            // Broadcast sent by SipManager for incoming calls, which fills in the call's extras
            PendingIntent pendingIntent = PendingIntent
                    .getBroadcast(context, 0, intent,
                            PendingIntent.FLAG_MUTABLE);
            try {
                // When the URI is already registered, the manager is neither reopened nor given
                // this listener, so no registration callback reaches the RegistrationListener.
                boolean isRegistered = sipManager.
                        isRegistered(sipProfile.getUriString());
                if (!isRegistered) {
                    sipManager.open(sipProfile, pendingIntent, null);
                    // Blocks the constructing thread for a second after open, before this object
                    // is attached as registration listener.
                    SystemClock.sleep(1000);
                    sipManager.setRegistrationListener(sipProfile.getUriString(), this);
                } else Log.d("log_call", "already registered");
            } catch (Exception e) {
                // Errors from the registration check or open leave sipManager and sipProfile set,
                // unlike the outer handler.
                e.printStackTrace();
                listener.onError();
            }
        } catch (Throwable t) {
            // Clearing both makes closeLocalProfile take its early-return path and only notify the
            // listener.
            sipManager = null;
            sipProfile = null;
            Log.e("log_call", t.getLocalizedMessage(), t);
            Toast.makeText(context, t.getClass().getSimpleName() + "\n" + t.getLocalizedMessage()
                    , Toast.LENGTH_LONG).show();
            listener.onError();
        }
    }

    public SipProfile getSipProfile() {
        return sipProfile;
    }

    public SipManager getSipManager() {
        return sipManager;
    }

    @Override
    public void onRegistering(String localProfileUri) {
    }

    @Override
    public void onRegistrationDone(String localProfileUri, long expiryTime) {
        Log.d("log_call", "done");
        listener.onRegistrationSuccess();
    }

    @Override
    public void onRegistrationFailed(String localProfileUri, int errorCode, String errorMessage) {
        Log.d("log_call", "failed");
        Log.d("log_call", String.valueOf(errorCode).concat(" ").concat(localProfileUri).concat(" ").concat(errorMessage));
        // A failed registration ends in onLocalProfileClosed rather than onError.
        closeLocalProfile();
    }

    public void closeLocalProfile() {
        // With nothing to unregister, only the listener is notified, and then dropped so it is
        // notified once.
        if (sipManager == null) {
            if (listener != null) {
                Log.d("log_call", "cLP: first close listener");
                listener.onLocalProfileClosed();
                listener = null;
            }
            return;
        }
        try {
            if (sipProfile != null) {
                // Unregister runs before close; both references are cleared only if both calls
                // succeed, so after a failure they remain for another attempt.
                sipManager.unregister(sipProfile, null);
                sipManager.close(sipProfile.getUriString());
                Log.d("log_call", "cLP: close profile");
                sipProfile = null;
                sipManager = null;
            }
        } catch (Exception e) {
            Log.d("onDestroy", "Failed to close local profile.", e);
        }
        // The listener is notified and dropped even if closing threw.
        if (listener != null) {
            Log.d("log_call", "cLP: second close listener");
            listener.onLocalProfileClosed();
            listener = null;
        }
    }

    public interface RegistrationListener {
        void onRegistrationSuccess();

        void onError();

        void onLocalProfileClosed();
    }
}
