/*
 * Sends one SMS (JSR-120) on its own thread: the text to the number given. Used for inviting a
 * friend and for the authentication message the server asks for.
 */
import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender extends Thread
{
    public final void run()
    {
        try
        {
            MessageConnection connection = (MessageConnection)Connector.open("sms://" + number);
            TextMessage message = (TextMessage)connection.newMessage(MessageConnection.TEXT_MESSAGE);
            message.setPayloadText(text);
            connection.send(message);
            connection.close();
            CommandHandler.showAlert("Info", "SMS terkirim ke " + number, "", "Lanjut");
        }
        catch(Exception exception)
        {
            CommandHandler.showAlert("Error", "SMS gagal, reason : " + exception.toString(), "", "Kembali");
        }
    }

    private String number;
    private String text;

    public SmsSender(String number, String text)
    {
        this.number = number;
        this.text = text;
    }
}
