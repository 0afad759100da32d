package app.lm.timesAppAdds;

import android.content.Context;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends a plain text mail over SMTP to the server that res/values/strings.xml names (mail_host,
 * mail_port, mail_from).
 */
public class Mail {

	Context context;

	public Mail(Context context) {
		this.context = context;
	}

	/**
	 * Sends on a thread of its own, as Android allows no network work on the main thread. A
	 * failure is logged.
	 */
	public void sendMail(final String to, final String subject, final String body) {
		final Properties props = new Properties();
		props.put("mail.smtp.host", context.getString(R.string.mail_host));
		props.put("mail.smtp.port", context.getString(R.string.mail_port));
		final String from = context.getString(R.string.mail_from);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					MimeMessage message = new MimeMessage(Session.getInstance(props));
					message.setFrom(new InternetAddress(from));
					message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
					message.setSubject(subject);
					message.setText(body);
					Transport.send(message);
				} catch (MessagingException e) {
					ServiceRoutines.logError(MyService.dir, MyService.logFile, e);
				}
			}
		}).start();
	}
}
