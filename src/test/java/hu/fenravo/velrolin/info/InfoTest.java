/*
 * Tests the settings screen's two buttons, the imprint page and the feedback form. The form posts
 * email, subject and message to the StubServers vendor and reports the outcome in a toast. Toast
 * counts add up within a test, so the failure test waits for the first toast and then the second.
 */
package hu.fenravo.velrolin.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.EditText;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import hu.fenravo.velrolin.JobTest;
import hu.fenravo.velrolin.ui.info.FeedbackActivity;
import hu.fenravo.velrolin.ui.info.InfoActivity;
import hu.fenravo.velrolin.ui.info.SettingsActivity;
import hu.velrolin.R;
import stubs.StubServers;

/** Settings, imprint and feedback. */
public class InfoTest extends JobTest {

    @Before
    public void setUp() {
        // Clears the vendor's recorded feedback and the request log so each test counts only its
        // own sends.
        StubServers.reset();
    }

    @Test
    public void settingsButtonsOpenFeedbackAndImprint() {
        SettingsActivity settings = start(SettingsActivity.class);
        settings.findViewById(R.settings.feedbackButton).performClick();
        assertEquals(FeedbackActivity.class.getName(), nextStarted().getComponent().getClassName());
        settings.findViewById(R.settings.imprintButton).performClick();
        assertEquals(InfoActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void imprintShowsTheVersionNameAsHtml() throws Exception {
        InfoActivity info = start(InfoActivity.class);
        ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) info.findViewById(R.info.content)).getLastLoadDataWithBaseURL();
        assertEquals("text/html", page.mimeType);
        String version = app().getPackageManager().getPackageInfo(app().getPackageName(), 0).versionName;
        assertTrue(page.data.contains("<p>Verzió: " + version + "</p>"));
        // No leftover %s means the version name was put into the page template.
        assertFalse(page.data.contains("%s"));
    }

    @Test
    public void feedbackIsPostedToTheVendor() {
        FeedbackActivity feedback = start(FeedbackActivity.class);
        send(feedback, "anna@example.hu", "Gyors és hasznos.");
        waitUntil(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(app().getString(R.string.feedbackSuccessfullySentText), ShadowToast.getTextOfLatestToast());
        // The vendor received the form fields under these names, with the subject taken from the
        // app's resources.
        Map<String, String> sent = StubServers.vendor().feedback().get(0);
        assertEquals("anna@example.hu", sent.get("emailaddress"));
        assertEquals(app().getString(R.string.feedbackSubjectText), sent.get("subject"));
        assertEquals("Gyors és hasznos.", sent.get("message"));
        // The message field is emptied only after a successful send.
        assertEquals("", ((EditText) feedback.findViewById(R.feedback.messageField)).getText().toString());
    }

    @Test
    public void emptyEmailOrMessageShowsItsWarningAndSendsNothing() throws Exception {
        FeedbackActivity feedback = start(FeedbackActivity.class);
        assertDialog(R.string.feedbackErrorEmptyEmailText, () -> send(feedback, "", "Üzenet"));
        assertDialog(R.string.feedbackErrorEmptyMessageText, () -> send(feedback, "anna@example.hu", ""));
        // Gives any request that was started by mistake time to arrive before checking that none
        // did.
        Thread.sleep(300);
        assertTrue(StubServers.requests().isEmpty());
    }

    @Test
    public void failureToastWhenTheServerAnswersWithTextOrCannotBeReached() {
        FeedbackActivity feedback = start(FeedbackActivity.class);
        // A blank message passes the empty check and reaches the vendor, whose answer still ends
        // in the failure toast, with nothing recorded.
        send(feedback, "anna@example.hu", "   ");
        waitUntil(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(app().getString(R.string.feedbackFailedSentText), ShadowToast.getTextOfLatestToast());
        assertTrue(StubServers.vendor().feedback().isEmpty());

        // With the vendor stopped the send cannot connect, and the typed message stays in the
        // field for another try.
        StubServers.vendor().stop();
        send(feedback, "anna@example.hu", "Gyors és hasznos.");
        waitUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(app().getString(R.string.feedbackFailedSentText), ShadowToast.getTextOfLatestToast());
        assertEquals("Gyors és hasznos.", ((EditText) feedback.findViewById(R.feedback.messageField)).getText().toString());
    }

    /**
     * Fills both fields and taps send; the outcome shows later, so callers wait for a toast or
     * check for a dialog.
     */
    private static void send(FeedbackActivity feedback, String email, String message) {
        ((EditText) feedback.findViewById(R.feedback.emailField)).setText(email);
        ((EditText) feedback.findViewById(R.feedback.messageField)).setText(message);
        feedback.findViewById(R.feedback.sendButton).performClick();
    }
}
