/*
 * Tests the feedback form against the station API server that TestHost provides. A send hides the
 * button and shows a spinner until the answer arrives, and the server's list of received mails
 * shows exactly what was posted. The tests cover a successful send, checks on empty fields, the
 * reset link, an answer that arrives after the page is gone, and failure from the server or the
 * network. Mail counts are compared with the size read before acting.
 */
package fm.teos.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import fm.teos.radio.host.StationApiServer;
import fm.teos.radio.ui.MainActivity;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The feedback page sends name, message and contact to the station.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    private StationApiServer api;
    private ActivityController<MainActivity> screen;
    private MainActivity main;
    private EditText name;
    private EditText message;
    private EditText contact;
    private View sendButton;

    @Before
    public void setUp() {
        // Keeps the server handle so tests can read the mails it received.
        api = TestHost.api();
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
        // Switches to the feedback page and lets the switch finish before the fields are looked
        // up.
        main.findViewById(R.id.layout_feedback).performClick();
        ShadowLooper.idleMainLooper();
        name = main.findViewById(R.id.nameFeedbackEditText);
        message = main.findViewById(R.id.messageFeedbackEditText);
        contact = main.findViewById(R.id.contactFeedbackEditText);
        sendButton = main.findViewById(R.id.sendMessageButton);
    }

    private int color(int id) {
        return main.getResources().getColor(id);
    }

    private void fill(String nameText, String messageText, String contactText) {
        name.setText(nameText);
        message.setText(messageText);
        contact.setText(contactText);
    }

    /**
     * Used on both the success and the failure paths.
     */
    private void send() {
        sendButton.performClick();
        // Checks the in-flight state straight after the click, before any answer can arrive.
        assertEquals(View.GONE, sendButton.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.messageProgressBar).getVisibility());
        // The answer brings the button back, whether the send succeeded or failed.
        TestHost.waitFor("the answer", () -> sendButton.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.messageProgressBar).getVisibility());
    }

    /**
     * ButterKnife re-enables clicks app-wide from a posted task, which a test must not leave queued.
     */
    @After
    public void tearDown() {
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void sendsTheMessageAndClearsIt() {
        int before = api.mails().size();
        // The message hint is turned red first, so the test can see a successful send restore its
        // normal colour.
        message.setHintTextColor(color(R.color.dark_red));
        fill("Анна", "Спасибо за передачу!", "anna@example.com");
        send();

        List<Map<String, String>> mails = api.mails();
        // Exactly one new mail was posted for this send.
        assertEquals(before + 1, mails.size());
        Map<String, String> mail = mails.get(mails.size() - 1);
        assertEquals("Спасибо за передачу!", mail.get("message"));
        assertEquals("Анна", mail.get("name"));
        assertEquals("anna@example.com", mail.get("contact"));

        // Only the message is cleared; the name and contact stay for the next message.
        assertEquals("", message.getText().toString());
        assertEquals("Анна", name.getText().toString());
        assertEquals("anna@example.com", contact.getText().toString());
        assertEquals(main.getString(R.string.message_send), ShadowToast.getTextOfLatestToast());
        // A successful send resets the message hint colour.
        assertEquals(color(R.color.not_select_item_color), message.getCurrentHintTextColor());
        // The release build writes none of it to the phone's log.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("anna")));
    }

    @Test
    public void emptyNameOrMessageTurnsItsHintRedAndSendsNothing() {
        int before = api.mails().size();
        // An empty name turns only the name hint red, and the filled message keeps its normal
        // hint.
        fill("", "Сообщение", "");
        sendButton.performClick();
        assertEquals(color(R.color.dark_red), name.getCurrentHintTextColor());
        assertEquals(color(R.color.not_select_item_color), message.getCurrentHintTextColor());

        // Runs ButterKnife's queued task that re-enables clicks, otherwise the next click would be
        // swallowed.
        ShadowLooper.idleMainLooper();
        fill("Анна", "", "");
        sendButton.performClick();
        assertEquals(color(R.color.dark_red), message.getCurrentHintTextColor());
        // A refused send leaves the button visible and posts nothing.
        assertEquals(View.VISIBLE, sendButton.getVisibility());
        assertEquals(before, api.mails().size());

        // The contact may stay empty.
        ShadowLooper.idleMainLooper();
        fill("Анна", "Без контакта", "");
        send();
        // An empty contact is still sent, as an empty string.
        assertEquals("", api.mails().get(api.mails().size() - 1).get("contact"));
    }

    @Test
    public void resetLinkShowsWhileMessageIsTypedAndClearsIt() {
        // The reset link follows only the message field; typing in the name field changes nothing
        // either way.
        View reset = main.findViewById(R.id.resetMessageTextView);
        assertEquals(View.GONE, reset.getVisibility());
        message.setText("Привет");
        assertEquals(View.VISIBLE, reset.getVisibility());
        name.setText("Анна");
        assertEquals(View.VISIBLE, reset.getVisibility());

        reset.performClick();
        assertEquals("", message.getText().toString());
        assertEquals(View.GONE, reset.getVisibility());
        name.setText("Анн");
        assertEquals(View.GONE, reset.getVisibility());
    }

    @Test
    public void anAnswerAfterThePageIsLeftIsDropped() {
        int before = api.mails().size();
        fill("Анна", "Ухожу", "");
        sendButton.performClick();
        // The screen is destroyed while the request is still in flight.
        screen.pause().stop().destroy();
        TestHost.waitFor("the mail", () -> api.mails().size() > before);
        // The answer reaches the main looper soon after.
        long end = System.currentTimeMillis() + 1000;
        // Calls waitFor only to wait one second.
        TestHost.waitFor("the answer", () -> System.currentTimeMillis() > end);
        // The button stays GONE, which shows the late answer was never applied to the destroyed
        // page.
        assertEquals(View.GONE, sendButton.getVisibility());
    }

    @Test
    public void serverErrorOrNoServerKeepsTheMessage() throws Exception {
        // A server that answers 404 for the mail path.
        System.setProperty("teos.endpoint", api.endpoint() + "/missing");
        fill("Анна", "Важное сообщение", "");
        send();
        // A failed send shows the sending-error toast and keeps the text so the user can try
        // again.
        assertEquals(main.getString(R.string.error_sending), ShadowToast.getTextOfLatestToast());
        assertEquals("Важное сообщение", message.getText().toString());

        // Clears the toast record and the queued click re-enable before the second attempt.
        ShadowToast.reset();
        ShadowLooper.idleMainLooper();
        // Now no server answers at all, and the outcome must match the 404 case.
        TestHost.apiUnreachable();
        send();
        assertEquals(main.getString(R.string.error_sending), ShadowToast.getTextOfLatestToast());
        assertEquals("Важное сообщение", message.getText().toString());
        // Neither attempt put the message into the server's list of mails.
        assertTrue(api.mails().stream().noneMatch(mail -> "Важное сообщение".equals(mail.get("message"))));
    }
}
