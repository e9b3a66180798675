/*
 * Checks MailUtil against a GreenMail SMTP server on its test port, which accepts only the
 * configured user. Each test loads mail.properties before sending. The failure test instead sets
 * the pro field and calls createSendMailSession itself, then checks that sendMail returns 1 on
 * success and 0 on failure.
 */
package vn.calnovan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Properties;

import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

class MailUtilTest {

    /**
     * The message counts below assume the server holds only the mail sent by the current test.
     */
    @RegisterExtension
    static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.SMTP)
            .withConfiguration(GreenMailConfiguration.aConfig().withUser("demo", "secret"));

    @Test
    void loadPropertiesByNameOrPath() {
        Properties pro = new MailUtil().loadProperties("mail.properties", null);
        assertEquals("localhost", pro.getProperty("mail.smtp.host"));
        assertEquals("3025", pro.getProperty("mail.smtp.port"));
        // The missing name falls back to the "/mail.properties" path, which yields properties
        // equal to the ones loaded by name.
        assertEquals(pro, new MailUtil().loadProperties("missing.properties", "/mail.properties"));
        // An empty or unresolvable fallback path gives null rather than empty properties.
        assertNull(new MailUtil().loadProperties("missing.properties", ""));
        assertNull(new MailUtil().loadProperties("missing.properties", "/missing.properties"));
    }

    @Test
    void sendMailFullForm() throws Exception {
        MailUtil mailUtil = new MailUtil();
        mailUtil.loadProperties("mail.properties", null);
        assertEquals(1, mailUtil.sendMail("demo@localhost", InternetAddress.parse("a@localhost,b@localhost"),
                InternetAddress.parse("c@localhost"), InternetAddress.parse("d@localhost"), "Back end", "Xin chào", "<p>Chào</p>"));
        // Two TO, one CC and one BCC recipient give four delivered copies, one per address.
        assertEquals(4, greenMail.getReceivedMessages().length);
        MimeMessage message = greenMail.getReceivedMessages()[0];
        assertEquals("Back end", ((InternetAddress) message.getFrom()[0]).getPersonal());
        assertEquals("Xin chào", message.getSubject());
        assertEquals("text/html; charset=UTF-8", message.getContentType());
        // The BCC address must receive a copy without appearing in any header.
        assertFalse(GreenMailUtil.getHeaders(message).contains("d@localhost"));
    }

    @Test
    void sendMailShortForm() throws Exception {
        MailUtil mailUtil = new MailUtil();
        mailUtil.loadProperties("mail.properties", null);
        // The short form takes no sender name, so From carries no personal part.
        assertEquals(1, mailUtil.sendMail("demo@localhost", InternetAddress.parse("a@localhost"), null, "Hi", "<p>Hi</p>"));
        assertNull(((InternetAddress) greenMail.getReceivedMessages()[0].getFrom()[0]).getPersonal());
    }

    @Test
    void sendMailWithWrongPasswordReturnsZero() throws Exception {
        MailUtil mailUtil = new MailUtil();
        // The password is changed after loading, so the session must be rebuilt before sending for
        // the change to take effect.
        mailUtil.pro = new MailUtil().loadProperties("mail.properties", null);
        mailUtil.pro.setProperty("mail.smtp.password", "wrong");
        mailUtil.createSendMailSession(null);
        assertEquals(0, mailUtil.sendMail("demo@localhost", InternetAddress.parse("a@localhost"), null, "Hi", "<p>Hi</p>"));
        assertEquals(0, greenMail.getReceivedMessages().length);
    }
}
