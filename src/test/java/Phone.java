/*
 * Test helper: starts the stub server and the MIDlet in MicroEmulator (headless, in this JVM),
 * presses keys on the canvas the way a user would, and plays other accounts as a second phone
 * that speaks the packet protocol (Peer).
 */
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;

public class Phone
{
    static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SOFT_LEFT = -6, SOFT_RIGHT = -7, POUND = 35;
    static ChatServer server;

    @BeforeClass
    public static void start() throws Exception
    {
        server = new ChatServer(0, 0, 0);
        server.start();
        System.setProperty("max99.iplist", "http://127.0.0.1:" + server.httpPort + "/iplist");
        System.setProperty("max99.fallback", "127.0.0.1:" + server.tcpPort);
        System.setProperty("max99.smsgateway", "http://127.0.0.1:" + server.httpPort + "/sms");
        new Thread(() -> org.microemu.app.Headless.main(new String[] { "--appclassloader", "system", "max99" })).start();
        waitFor("the MIDlet starts", () -> max99.canv != null);
        AppState.fields[7] = "127.0.0.1";
        AppState.fields[8] = "" + server.tcpPort;
    }

    /** Signs up the MIDlet's account and a friend, logs the friend in as a peer and the MIDlet in. */
    static Peer loginWithFriend(String me, String friend) throws Exception
    {
        account(me, "pw");
        account(friend, "pw");
        Peer peer = new Peer(friend, "pw");
        login(me, "pw");
        return peer;
    }

    /** Peer p (account id) asks the MIDlet's account me to be friends; the MIDlet accepts. */
    static void befriend(String me, Peer p, String id) throws Exception
    {
        p.send(PacketBuilder.buildAddContact(me, "", "1"));
        waitFor("request", () -> AppState.screen == 10);
        pick("Terima");
        waitFor("friend", () -> java.util.Arrays.asList(AppState.onlineContacts).contains(id + "%1"));
        closeAlert();
    }

    static void waitFor(String what, BooleanSupplier condition) throws Exception
    {
        boolean met = condition.getAsBoolean();
        for(int i = 0; i < 200 && !met; i++)
        {
            Thread.sleep(50);
            met = condition.getAsBoolean();
        }
        assertTrue("waited for: " + what, met);
    }

    /** Presses a key on the event thread, as the phone delivers key events, and waits for it. */
    static void key(int code) throws Exception
    {
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        max99.dsp.callSerially(() -> {
            try
            {
                max99.canv.keyPressed(code);
            }
            finally
            {
                done.countDown();
            }
        });
        assertTrue("key " + code + " handled", done.await(10, java.util.concurrent.TimeUnit.SECONDS));
    }

    /** Moves the selection to the row whose label starts with label and presses fire. */
    static void pick(String label) throws Exception
    {
        select(label);
        key(FIRE);
    }

    static void select(String label) throws Exception
    {
        int s = AppState.screen;
        for(int attempt = 0; attempt < 3 && (attempt == 0 || AppState.scrollPositions[s] != row(label)); attempt++)
        {
            closeAlert();
            if(max99.canv.menuOpen != 0)
                key(SOFT_RIGHT);
            for(int i = 0; i < 60 && AppState.scrollPositions[s] != row(label); i++)
                key(AppState.scrollPositions[s] < row(label) ? DOWN : UP);
        }
        assertTrue("row " + label + " on " + s + " alert " + AppState.alertText, AppState.scrollPositions[s] == row(label));
    }

    static int row(String label)
    {
        synchronized(max99.canv)
        {
            max99.canv.build();
            for(int i = 0; i < max99.canv.labels.size(); i++)
                if(("" + max99.canv.labels.elementAt(i)).trim().startsWith(label))
                    return i;
        }
        throw new AssertionError("no row " + label + " on screen " + AppState.screen + ": " + max99.canv.labels);
    }

    static boolean shows(String label)
    {
        try
        {
            row(label);
            return true;
        }
        catch(AssertionError e)
        {
            return false;
        }
    }

    /** Opens the text box of a field row, types the text and presses OK. */
    static void type(String label, String text) throws Exception
    {
        pick(label);
        TextBox box = AppState.textBoxes[AppState.textIndex];
        assertTrue(max99.curr == box);
        box.setString(text);
        max99.canv.commandAction(AppState.okCommand, box);
    }

    /** Opens a soft-key menu (SOFT_LEFT or SOFT_RIGHT) and picks item i. */
    static void menu(int soft, int item) throws Exception
    {
        closeAlert();
        key(soft);
        for(int i = 0; i < item; i++)
            key(DOWN);
        key(FIRE);
    }

    static void closeAlert() throws Exception
    {
        if(AppState.alertVisible == 1)
            key(SOFT_RIGHT);
    }

    static void alert(String text) throws Exception
    {
        waitFor("alert " + text + " (now " + AppState.alertTitle + ": " + AppState.alertText + ")", () -> AppState.alertVisible == 1 && (AppState.alertTitle + " " + AppState.alertText).contains(text));
        closeAlert();
    }

    static String unique(String id)
    {
        return id + (System.nanoTime() % 100000);
    }

    /** Signs an account up through the server, as another phone would. */
    static void account(String id, String password) throws Exception
    {
        Peer p = new Peer();
        p.send(PacketBuilder.buildSignUp(id, password, id, id + "@mail.example", "0812"));
        p.await("ALRT");
        p.socket.close();
        p = new Peer(id, password, "AUTH");
        String code = ChatServer.fields(p.await("AUTH"))[0];
        new java.net.URL("http://127.0.0.1:" + server.httpPort + "/sms?to=5554&text=AUTH+" + id + "+" + code).openStream().close();
        p.await("CLST");
        p.socket.close();
    }

    /** Logs the MIDlet in on screen 2 and waits for the contact list. */
    static void login(String id, String password) throws Exception
    {
        if(CommandHandler.networkThread.socket != null)
        {
            closeAlert();
            AppState.screen = 5;
            menu(SOFT_LEFT, 5);
            waitFor("logged out", () -> CommandHandler.networkThread.socket == null && AppState.screen == 2);
        }
        while(AppState.groupNames.size() > 0)
            CommandHandler.handlePacket(PacketBuilder.build("CLOS", new String[] { "" }));
        AppState.screen = 2;
        closeAlert();
        type("ID", id);
        type("Password", password);
        pick("Masuk");
        waitFor("contact list", () -> AppState.screen == 5);
        alert("Rum favorit");
    }

    /** A second phone on the server, logged in over the packet protocol. */
    static class Peer
    {
        Socket socket;
        OutputStream out;
        final List<String> packets = new ArrayList<String>();

        Peer() throws Exception
        {
            socket = new Socket("127.0.0.1", server.tcpPort);
            out = socket.getOutputStream();
            InputStream in = socket.getInputStream();
            Thread t = new Thread(() -> {
                try
                {
                    while(true)
                    {
                        byte head[] = in.readNBytes(6);
                        if(head.length < 6)
                            return;
                        int size = (head[4] & 255) * 256 + (head[5] & 255);
                        String p = new String(head, "ISO-8859-1") + new String(in.readNBytes(size - 6), "ISO-8859-1");
                        synchronized(packets) { packets.add(p); }
                    }
                }
                catch(Exception e) { }
            });
            t.setDaemon(true);
            t.start();
        }

        Peer(String id, String password) throws Exception
        {
            this(id, password, "CLST");
            await("CLST");
            send(PacketBuilder.buildWaitingList());
        }

        Peer(String id, String password, String first) throws Exception
        {
            this();
            send(PacketBuilder.buildReconnect(id));
            String f[] = ChatServer.fields(await("CHAL"));
            send(PacketBuilder.buildLogin(id, CommandHandler.transformText(f[0] + password, Integer.parseInt(f[2])), "0"));
            await("LGST");
            send(PacketBuilder.buildRaw("dddd"));
            waitFor(first, () -> { synchronized(packets) { return packets.toString().contains(first); } });
        }

        void send(String packet) throws Exception
        {
            out.write(packet.getBytes("ISO-8859-1"));
            out.flush();
        }

        /** Waits for the next packet of a type and takes it out of the list. */
        String await(String type) throws Exception
        {
            return await(type, null);
        }

        /** Waits for a packet of a type whose third field is text (any packet when text is null). */
        String await(String type, String text) throws Exception
        {
            String found[] = new String[1];
            waitFor("packet " + type, () -> {
                synchronized(packets)
                {
                    for(String p : packets)
                        if(p.startsWith(type) && (text == null || ChatServer.fields(p)[2].equals(text)))
                        {
                            packets.remove(p);
                            found[0] = p;
                            return true;
                        }
                    return false;
                }
            });
            return found[0];
        }

        String[] fields(String type) throws Exception
        {
            return ChatServer.fields(await(type));
        }
    }
}
