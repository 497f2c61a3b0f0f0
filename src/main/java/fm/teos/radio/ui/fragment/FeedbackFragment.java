/*
 * Shows a feedback form with name, message and contact fields, plus a control for calling the
 * studio. onCreateView binds the views and draws the send button's background. It watches the name
 * and message fields to show or hide the reset control. It also registers a keyboard listener that
 * hides the host's navigation and lets FeedbackBehavior adjust the scroll view and button while
 * the keyboard is open. sendMail checks the required fields, swaps the send button for a progress
 * bar, posts through ApiFacade, and restores the button in both callbacks. onCall opens
 * CallActivity once the audio and SIP permissions are held and a connection exists.
 */
package fm.teos.radio.ui.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import fm.teos.radio.R;
import fm.teos.radio.api.ApiFacade;
import fm.teos.radio.ui.CallActivity;
import fm.teos.radio.ui.MainActivity;
import fm.teos.radio.ui.view.CustomBackgroundDrawable;
import fm.teos.radio.ui.view.FeedbackBehavior;
import fm.teos.radio.utils.CheckingInternetConnection;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FeedbackFragment extends Fragment {

    /**
     * One request code covers both RECORD_AUDIO and USE_SIP in a single request. Because the
     * request is made through the activity, the result arrives at the host activity's
     * onRequestPermissionsResult, not at this fragment.
     */
    public static final int RECORD_AUDIO_CODE = 5555;

    /**
     * These fields are assigned directly by FeedbackFragment_ViewBinding, so they must not be
     * private. They are only usable after ButterKnife.bind in onCreateView.
     */
    @BindView(R.id.nameFeedbackEditText)
    EditText nameFeedbackEditText;
    @BindView(R.id.messageFeedbackEditText)
    EditText messageFeedbackEditText;
    @BindView(R.id.contactFeedbackEditText)
    EditText contactsFeedbackEditText;
    @BindView(R.id.sendMessageButton)
    Button sendMessageButton;
    @BindView(R.id.resetMessageTextView)
    TextView resetMessageTextView;
    @BindView(R.id.contentRelativeLayout)
    RelativeLayout contentRelativeLayout;
    @BindView(R.id.sendButtonBackgroundView)
    View sendButtonBackgroundView;
    @BindView(R.id.callScrollView)
    ScrollView callScrollView;
    @BindView(R.id.messageProgressBar)
    ProgressBar messageProgressBar;
    @BindView(R.id.sendingButtonLayout)
    RelativeLayout sendingButtonLayout;
    @BindView(R.id.callButtonLayout)
    LinearLayout callButtonLayout;
    @BindView(R.id.callButtonTextView)
    TextView callButtonTextView;
    @BindView(R.id.sendMessageTitle)
    TextView sendMessageTitle;

    /**
     * A new instance is made for each created view; the keyboard listener calls onKeyboardShown
     * and onKeyboardHidden on it.
     */
    private FeedbackBehavior feedbackBehavior;
    /**
     * Handle for the keyboard registration made in onCreateView. onDestroyView uses it so the
     * listener stops touching views that no longer exist.
     */
    private Unregistrar keyboardUnregistrar;

    private String usersPhoneNumber = null;

    /**
     * The arguments Bundle is set but empty, so getArguments() is non-null while carrying no
     * values.
     */
    public static FeedbackFragment newInstance() {
        FeedbackFragment fragment = new FeedbackFragment();

        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_feedback, container, false);
        // Must run before any bound field is used. Every line below, and the keyboard listener,
        // reads these fields.
        ButterKnife.bind(this, rootView);

        setBackgroundShadow();

        // The two fields get separate listener instances, but each listener only inspects the
        // message field. For example, typing in the name while the message is empty leaves the
        // reset control hidden.
        nameFeedbackEditText.addTextChangedListener(new ActiveButtonTextListener());
        messageFeedbackEditText.addTextChangedListener(new ActiveButtonTextListener());

        // This listener is set here; the binding class attaches no click listener to this button.
        sendMessageButton.setOnClickListener(v -> sendMail());
        // The button stays enabled whatever the fields hold; sendMail does the emptiness check
        // instead.
        sendMessageButton.setEnabled(true);

        // FeedbackBehavior gets the scroll view and send button so it can change them when the
        // keyboard appears or disappears.
        feedbackBehavior = new FeedbackBehavior(inflater.getContext(), callScrollView, sendMessageButton);

        // Casts the host to MainActivity, so this fragment must be hosted by MainActivity or the
        // cast throws. Unregistered with this view in onDestroyView.
        keyboardUnregistrar = KeyboardVisibilityEvent.registerEventListener(
                getActivity(),
                isOpen -> {
                    // When the keyboard opens, the navigation and the button shadow are hidden,
                    // the behavior adapts, and the scroll view moves so the form below the title
                    // comes into view.
                    if (isOpen) {
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).hideNavigationLinearLayout(true);
                        }
                        sendButtonBackgroundView.setVisibility(View.GONE);
                        feedbackBehavior.onKeyboardShown();
                        // Posted so the scroll runs after the current callback returns, reading
                        // the title's bottom edge at that point rather than mid-change.
                        callScrollView.post(() -> callScrollView.scrollTo(0, sendMessageTitle.getBottom()));

                    } else {
                        // The closing branch undoes the opening branch: navigation and the shadow
                        // view come back and the behavior is told the keyboard is hidden.
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).hideNavigationLinearLayout(false);
                        }
                        sendButtonBackgroundView.setVisibility(View.VISIBLE);
                        feedbackBehavior.onKeyboardHidden();
                    }
                });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this, the listener would still reference the old views after they are destroyed,
        // and each recreated view would add another listener.
        keyboardUnregistrar.unregister();
    }

    private void setBackgroundShadow() {
        // View.setBackground exists from API 16 (JELLY_BEAN) on, so older devices keep the
        // background defined in the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // The software layer is set before the drawable is attached, so the drawable is
            // rendered without hardware acceleration.
            sendButtonBackgroundView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            sendButtonBackgroundView.setBackground(new CustomBackgroundDrawable(
                    getResources().getDimension(R.dimen.send_button_margin),
                    getResources().getDimension(R.dimen.send_button_margin),
                    getResources().getDimension(R.dimen.send_button_radius)));
        }
    }

    /**
     * Name and message are required; contact may be empty. For example, name "A" with an empty
     * message only turns the message hint red and sends nothing.
     */
    public void sendMail() {
        if (nameFeedbackEditText.getText().toString().isEmpty()
                || messageFeedbackEditText.getText().toString().isEmpty()) {
            makeHintsRed();
            return;
        }
        // Hiding the button while the request is in flight stops a second tap from sending the
        // same message twice.
        showProgressSendingMessage(true);
        ApiFacade apiUtil = new ApiFacade();
        // Arguments go in the order message, name, contact, not the order the fields appear in.
        apiUtil.sendMail(messageFeedbackEditText.getText().toString(),
                nameFeedbackEditText.getText().toString(),
                contactsFeedbackEditText.getText().toString(),
                new Callback<Object>() {
                    @Override
                    public void success(Object o, Response response) {
                        // The page may have been left while the message was on its way.
                        if (!isAdded()) return;
                        showProgressSendingMessage(false);
                        // Only the message is cleared; name and contact stay filled for the next
                        // message.
                        messageFeedbackEditText.setText("");
                        Toast.makeText(getActivity(), getString(R.string.message_send), Toast.LENGTH_SHORT).show();
                        callScrollView.post(() -> callScrollView.fullScroll(View.FOCUS_DOWN));
                        // The cleared message field shows its hint again, so its color is set back
                        // from the red that makeHintsRed may have applied.
                        messageFeedbackEditText.setHintTextColor(getResources().getColor(R.color.not_select_item_color));
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (!isAdded()) return;
                        showProgressSendingMessage(false);
                        // On failure the typed text is kept, so the user can tap send again.
                        Toast.makeText(getActivity(), getString(R.string.error_sending), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Only empty fields are marked. Hints show only while a field is empty, so coloring them
     * signals what is missing.
     */
    private void makeHintsRed() {
        if (nameFeedbackEditText.getText().toString().isEmpty()) {
            nameFeedbackEditText.setHintTextColor(getResources().getColor(R.color.dark_red));
        }
        if (messageFeedbackEditText.getText().toString().isEmpty()) {
            messageFeedbackEditText.setHintTextColor(getResources().getColor(R.color.dark_red));
        }
    }

    /**
     * The two states are exact opposites. Showing progress hides both the button and its shadow
     * view; hiding it brings both back.
     */
    final void showProgressSendingMessage(boolean showSending) {
        if (showSending) {
            sendButtonBackgroundView.setVisibility(View.GONE);
            sendMessageButton.setVisibility(View.GONE);
            messageProgressBar.setVisibility(View.VISIBLE);
        } else {
            sendButtonBackgroundView.setVisibility(View.VISIBLE);
            sendMessageButton.setVisibility(View.VISIBLE);
            messageProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Only the message is cleared. The resulting text change makes afterTextChanged hide this
     * reset control again.
     */
    @OnClick(R.id.resetMessageTextView)
    public void clearAll() {
        messageFeedbackEditText.setText("");
    }

    @OnClick(R.id.callStudioLayout)
    public void onCall() {
        // When a permission is missing, the request is made and nothing else happens, so the user
        // must tap again after granting. The connection is checked only once permissions are held.
        // Asked once, so a missing permission is requested once.
        boolean isAccess = isAccessPermission();
        if (isAccess && new CheckingInternetConnection(getContext()).connected()) {
            startCallActivity();
        } else if (isAccess && !new CheckingInternetConnection(getContext()).connected()) {
            Toast.makeText(getContext(), getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
        }
    }

    private void startCallActivity() {
        // CallActivity is started with no extras.
        Intent i = new Intent(getContext(), CallActivity.class);
        startActivity(i);
    }

    /**
     * Besides answering, this shows the system permission dialog whenever either permission is
     * missing. It then asks for both permissions together, even if one is already granted, and
     * returns false.
     */
    private boolean isAccessPermission() {
        int recordAudioPermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO);
        int useSipPermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.USE_SIP);
        if (recordAudioPermission != PackageManager.PERMISSION_GRANTED
                || useSipPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{
                            Manifest.permission.RECORD_AUDIO, Manifest.permission.USE_SIP},
                    RECORD_AUDIO_CODE);
            return false;
        } else {
            return true;
        }
    }

    /**
     * An inner, non-static class, so it can read the fragment's bound fields.
     */
    public class ActiveButtonTextListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The reset control is visible exactly when the message field has text, whichever
            // field triggered the change.
            if (!messageFeedbackEditText.getText().toString().isEmpty()) {
                resetMessageTextView.setVisibility(View.VISIBLE);
            } else {
                resetMessageTextView.setVisibility(View.GONE);
            }
        }
    }
}
