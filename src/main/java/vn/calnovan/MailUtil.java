/*
 * Builds a JavaMail SMTP session from a properties file and sends HTML mail through it.
 * loadProperties loads the settings once into the public pro field and then calls
 * createSendMailSession. That method copies six mail.smtp keys into fresh Properties and opens a
 * Session with an Authenticator holding the configured user and password. sendMail composes a
 * MimeMessage on that session and sends it, so the session must be created first. Errors are
 * printed rather than thrown, and sendMail reports success as 1 and failure as 0.
 */
package vn.calnovan;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class MailUtil {

    /**
     * Caches the loaded configuration; loadProperties only loads while this is null, so later
     * calls with other names reuse the first result.
     */
    public Properties pro = null;
    private InternetAddress from;
    /**
     * The anonymous Authenticator reads user and pass each time credentials are requested, so a
     * later checkLogin call changes what earlier authenticators return.
     */
    private String user = "";
    private String pass = "";
    private Session session;
    private String sender = "";

    public MailUtil() {
    }

    public MailUtil(String sender) {
        this.sender = sender;
    }

    /**
     * First looks up proFileName from the class-loader root, then falls back to path via
     * Class.getResourceAsStream, which is relative to this package unless path starts with "/".
     * Returns null when neither names a resource, and a partly filled Properties after a read
     * error.
     */
    private Properties load(String proFileName, String path) {
        Properties props = null;
        InputStream is = null;
        if (proFileName != null && !"".equals(proFileName)) {
            is = MailUtil.class.getClassLoader().getResourceAsStream(proFileName);
        }
        if (is != null) {
            props = new Properties();
            try {
                props.load(is);
                is.close();
            } catch (IOException ex) {
                ex.printStackTrace();
                Logger.getLogger(MailUtil.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            props = new Properties();
            try {
                if (path == null || "".equals(path)) {
                    props = null;
                } else {
                    // Reached only when the class-loader lookup by proFileName found nothing;
                    // returns null if path is empty or names no resource too.
                    is = MailUtil.class.getResourceAsStream(path);
                    if (is == null) {
                        props = null;
                    } else {
                        props.load(is);
                        is.close();
                    }
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                Logger.getLogger(MailUtil.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        return props;
    }

    /**
     * Later calls still rebuild the session each time, even though pro is loaded only once.
     */
    public Properties loadProperties(String proFileName, String path) {
        if (pro == null) {
            pro = load(proFileName, path);
        }
        createSendMailSession(sender);
        return pro;
    }

    /**
     * Stores the credentials in fields and returns an Authenticator that hands them to the mail
     * session when the server asks for login.
     */
    protected Authenticator checkLogin(String userName, String passWord) {
        user = userName;
        pass = passWord;
        return new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(user, pass);
            }
        };
    }

    public void createSendMailSession(String sender) {
        try {
            Properties props = new Properties();
            props.put("mail.smtp.auth", pro.getProperty("mail.smtp.auth"));
            props.put("mail.smtp.starttls.enable", pro.getProperty("mail.smtp.starttls.enable"));
            props.put("mail.smtp.host", pro.getProperty("mail.smtp.host"));
            props.put("mail.smtp.port", pro.getProperty("mail.smtp.port"));
            props.put("mail.smtp.user", pro.getProperty("mail.smtp.user"));
            props.put("mail.smtp.password", pro.getProperty("mail.smtp.password"));
            Authenticator logined = checkLogin(pro.getProperty("mail.smtp.user"), pro.getProperty("mail.smtp.password"));
            // start session with configurations defined above and with authenticator
            session = Session.getInstance(props, logined);
            // Asking for an SMTP transport here makes a missing provider surface as a printed
            // exception; Transport.send later obtains its own transport.
            session.getTransport("smtp");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null or empty sender sends from the bare sentFrom address; otherwise sender becomes its
     * display name. Every exception from building or sending, including a malformed address, is
     * caught, so the result is 1 only after Transport.send returns.
     */
    public int sendMail(String sentFrom, InternetAddress[] to, InternetAddress[] cc, InternetAddress[] bcc, String sender, String subject, String content) throws AddressException {
        int result = 0;
        try {
            MimeMessage message = new MimeMessage(session);
            if (sender == null || "".equals(sender)) {
                message.setFrom(new InternetAddress(sentFrom));
            } else {
                message.setFrom(new InternetAddress(sentFrom, sender));
            }
            message.addRecipients(Message.RecipientType.TO, to);
            if (cc != null) {
                message.addRecipients(Message.RecipientType.CC, cc);
            }
            if (bcc != null) {
                message.addRecipients(Message.RecipientType.BCC, bcc);
            }
            // Both the subject and the HTML body are encoded as UTF-8, so non-ASCII text survives.
            message.setSubject(subject, "UTF-8");
            message.setContent(content, "text/html; charset=UTF-8");
            message.setSentDate(new Date());

            Transport.send(message);
            result = 1;
        } catch (MessagingException ex) {
            result = 0;
            ex.printStackTrace();
        } catch (Exception ex) {
            result = 0;
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Sends with no BCC recipients and no display name, so the From header is the bare sentFrom
     * address.
     */
    public int sendMail(String sentFrom, InternetAddress[] to, InternetAddress[] cc, String subject, String content) throws AddressException {
        return sendMail(sentFrom, to, cc, null, null, subject, content);
    }
}
