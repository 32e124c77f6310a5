/*
 * Stand-in for an SMS centre: the class MicroEmulator's Connector loads for "sms://" addresses.
 * A message sent on it goes to the stub server's SMS gateway as an HTTP GET of
 * <max99.smsgateway>?to=<number>&text=<text>, so the server receives what the phone would send.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection
{
    private String number = "";

    public javax.microedition.io.Connection open(String name) throws IOException
    {
        Connection connection = new Connection();
        connection.number = name.substring(name.indexOf("://") + 3);
        return connection;
    }

    public Message newMessage(String type)
    {
        final String address = "sms://" + number;
        return new TextMessage() {
            private String text = "";
            public String getAddress() { return address; }
            public void setPayloadText(String s) { text = s; }
            public String getPayloadText() { return text; }
        };
    }

    public void send(Message message) throws IOException
    {
        String to = message.getAddress().substring(6);
        String text = ((TextMessage)message).getPayloadText();
        URL url = new URL(System.getProperty("max99.smsgateway") + "?to=" + URLEncoder.encode(to, "ISO-8859-1") + "&text=" + URLEncoder.encode(text, "ISO-8859-1"));
        HttpURLConnection http = (HttpURLConnection)url.openConnection();
        InputStream in = http.getInputStream();
        while(in.read() != -1) { }
        in.close();
        if(http.getResponseCode() != 200)
            throw new IOException("SMS refused: " + http.getResponseCode());
    }

    public void close()
    {
    }
}
