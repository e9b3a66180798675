package vn.calnovan;

import javax.mail.internet.InternetAddress;

/**
 * Example caller: loads mail.properties, sends one HTML mail and prints the code that sendMail
 * returns. Arguments: TO addresses, then optional CC and BCC addresses (comma separated).
 */
public class SendMailExample {

    public static void main(String[] args) throws Exception {
        MailUtil mailUtil = new MailUtil();
        mailUtil.loadProperties("mail.properties", null);
        // CC and BCC are passed as null when their arguments are absent; args[0] is always
        // required.
        InternetAddress[] cc = args.length > 1 ? InternetAddress.parse(args[1]) : null;
        InternetAddress[] bcc = args.length > 2 ? InternetAddress.parse(args[2]) : null;
        int result = mailUtil.sendMail("demo@localhost", InternetAddress.parse(args[0]), cc, bcc, "Back end", "Xin chào", "<h1>Xin chào</h1>");
        // The tests show that 1 means sent and 0 means login failed.
        System.out.println(result);
    }
}
