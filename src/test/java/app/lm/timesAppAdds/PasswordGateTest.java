/*
 * Tests PasswordManager as the launcher: setting a password on first start, asking for it on later
 * starts, and changing it. Each enter types into the field and presses OK, and the title shows
 * which step the screen is on. assertOpensMain checks that MainActivity was started and the screen
 * is finishing.
 */
package app.lm.timesAppAdds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PasswordGateTest extends AppTest {

	void assertOpensMain(Activity screen) {
		nextStarted(component(MainActivity.class.getName()));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void firstStartSetsThePasswordAndLaterStartsAskForIt() {
		PasswordManager first = launch();
		assertEquals("Set new password", title(first));
		// Three letters fall short of the minimum length, so a toast explains and the step stays.
		enter(first, "abc");
		assertTrue(ShadowToast.getTextOfLatestToast().contains("at least"));
		assertEquals("Set new password", title(first));
		enter(first, "abcd");
		assertEquals("Confirm Password", title(first));
		enter(first, "abcd");
		assertEquals("Enter Email (for password recovery)", title(first));
		enter(first, "me@example.com");
		assertOpensMain(first);

		PasswordManager later = launch();
		assertEquals("Enter Password  (Retries: 1/5)", title(later));
		enter(later, "abce");
		// A wrong password raises the retry count and makes the device vibrate.
		assertEquals("Enter Password  (Retries: 2/5)", title(later));
		assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		enter(later, "abcd");
		assertOpensMain(later);
	}

	@Test
	public void aMismatchedConfirmationStartsOver() {
		PasswordManager first = launch();
		enter(first, "abcd");
		enter(first, "abce");
		assertEquals("Set new password", title(first));
	}

	@Test
	public void theChangeButtonAsksTheOldPasswordThenSetsANewOne() {
		firstStart();
		PasswordManager later = launch();
		// Change first asks for the old password, then runs the same set, confirm and email steps
		// as the first start.
		later.findViewById(R.id.button2).performClick();
		assertEquals("Enter Password Before password change (Retries: 1/5)", title(later));
		enter(later, "abcd");
		assertEquals("Set new password", title(later));
		enter(later, "wxyz");
		enter(later, "wxyz");
		enter(later, "me@example.com");
		assertOpensMain(later);
		assertEquals("wxyz", later.getPassword());
	}
}
