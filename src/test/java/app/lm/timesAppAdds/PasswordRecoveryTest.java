/*
 * Tests password recovery by email against a local GreenMail SMTP server. The setup sets the
 * password and email, then enters five wrong passwords so that the screen asks for the email. Each
 * test answers that request with the right or a wrong address.
 */
package app.lm.timesAppAdds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PasswordRecoveryTest extends AppTest {

	GreenMail smtp;
	PasswordManager screen;

	@Before
	public void askForTheEmailAfterFiveWrongPasswords() {
		// ServerSetupTest.SMTP is GreenMail's SMTP setup on its test port; Mail sends to the host
		// and port named in the app's strings.
		smtp = new GreenMail(ServerSetupTest.SMTP);
		smtp.start();
		firstStart();
		screen = launch();
		for (int i = 0; i < 5; i++)
			enter(screen, "wrong");
		assertEquals("Enter email address for getting the password", title(screen));
	}

	@After
	public void stopSmtp() {
		smtp.stop();
	}

	@Test
	public void theRightEmailGetsANewPasswordThatOpensTheApp() throws Exception {
		enter(screen, "me@example.com");
		assertEquals("LockApps:\n\nThe password was sent to your email", ShadowToast.getTextOfLatestToast());
		// Mail sends on a thread of its own, so the test waits up to 10 s for the message.
		assertTrue(smtp.waitForIncomingEmail(10000, 1));
		MimeMessage mail = smtp.getReceivedMessages()[0];
		assertEquals("me@example.com", mail.getAllRecipients()[0].toString());
		String body = ((String) mail.getContent()).trim();
		assertTrue(body.startsWith("Password is: "));
		assertFalse(body.contains("abcd"));
		assertTrue(screen.isFinishing());

		PasswordManager later = launch();
		// The mailed password is the new one: it opens MainActivity, while the old abcd is absent
		// from the body.
		enter(later, body.substring("Password is: ".length()));
		nextStarted(component(MainActivity.class.getName()));
	}

	@Test
	public void aWrongEmailSendsNothing() throws Exception {
		enter(screen, "other@example.com");
		assertTrue(ShadowToast.getTextOfLatestToast().contains("The email doesn't match"));
		assertFalse(smtp.waitForIncomingEmail(1000, 1));
	}
}
