/*
 * Start, sign up, log in, server address; each through the MIDlet's screens against the stub
 * server.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// By name, so that appStartsOnLoginScreenWithSavedValues meets the MIDlet as it starts.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginTest extends Phone
{
    /**
     * Forces screen 2 first so the helper works wherever the previous step left the MIDlet, then
     * checks that the "Server" row leads to screen 3 before typing the address and waiting for the
     * save alert.
     */
    static void address(String ip, String port) throws Exception
    {
        AppState.screen = 2;
        pick("Server");
        assertEquals(3, AppState.screen);
        type("IP", ip);
        type("Port", port);
        pick("Simpan");
        alert("IP Tersimpan");
    }

    @Test
    public void appStartsOnLoginScreenWithSavedValues() throws Exception
    {
        // Name order makes this the first test of the class, so the MIDlet should still be on
        // screen 2 as it started.
        assertEquals(2, AppState.screen);
        String id = unique("start");
        account(id, "pw1");
        address("127.0.0.1", "" + server.tcpPort);
        // The row reads "[ ] ..." while unticked; picking it ticks it, and the same row, now "[x]
        // ...", is picked again below to untick it.
        pick("[ ] Simpan password");
        login(id, "pw1");
        max99.canv = null;
        // settings[0] is zeroed before the restart, so reading 1 afterwards shows the MIDlet
        // loaded the saved flag rather than keeping the in-memory value.
        AppState.settings[0] = 0;
        AppState.midlet.startApp();
        assertEquals(id, AppState.fields[5]);
        assertEquals("pw1", AppState.fields[6]);
        assertEquals(1, AppState.settings[0]);
        assertEquals("127.0.0.1", AppState.fields[7]);
        assertEquals("" + server.tcpPort, AppState.fields[8]);
        AppState.screen = 2;
        pick("[x] Simpan password");
        login(id, "pw1");
        max99.canv = null;
        AppState.midlet.startApp();
        // Once saving is unticked, a restart leaves the password field empty while the other saved
        // fields are not checked here.
        assertEquals("", AppState.fields[6]);
    }

    @Test
    public void signUpAndTakenId() throws Exception
    {
        String id = unique("signup");
        // The same id goes through sign-up twice: round 0 expects the "terdaftar" alert and round
        // 1 the "sudah dipakai" alert, and the server keeps the name from the first round.
        for(int round = 0; round < 2; round++)
        {
            AppState.screen = 2;
            address("127.0.0.1", "" + server.tcpPort);
            pick("Daftar");
            assertEquals(0, AppState.screen);
            type("ID", id);
            type("Password", "secret");
            type("Nama", "Budi");
            type("Email", "budi@mail.example");
            type("No HP", "0812");
            // "Daftar" is picked twice: on screen 2 it opens the form (screen 0), and on the form
            // it submits.
            pick("Daftar");
            alert(round == 0 ? "ID " + id + " terdaftar" : "ID " + id + " sudah dipakai");
        }
        assertEquals("Budi", server.accounts.get(id).name);
    }

    @Test
    public void logInShowsContactsAndRefusesWrongPassword() throws Exception
    {
        String me = unique("me"), friend = unique("fr");
        account(me, "pw");
        account(friend, "pw2");
        // The friend, as a peer, asks me to be friends with flag "1". Me, also as a peer, answers
        // with flag "0" and waits for STAT. Closing me's socket then lets the MIDlet log in as me.
        Peer f = new Peer(friend, "pw2");
        f.send(PacketBuilder.buildAddContact(me, "hai", "1"));
        Peer m = new Peer(me, "pw");
        m.await("FREQ");
        m.send(PacketBuilder.buildAddContact(friend, "", "0"));
        m.await("STAT");
        m.socket.close();
        address("127.0.0.1", "" + server.tcpPort);
        type("ID", me);
        type("Password", "wrong");
        pick("Masuk");
        alert("Password salah");
        login(me, "pw");
        // Online contacts are stored as "id%status", and the list row shows the same status as "id
        // [1]".
        assertEquals(friend + "%1", AppState.onlineContacts[0]);
        assertTrue(shows(friend + " [1]"));
        f.socket.close();
        // The length of 1 assumes that, after the friend's socket closes, the friend is the only
        // offline contact of this fresh account.
        waitFor("friend goes offline", () -> AppState.offlineContacts.length == 1);
    }

    @Test
    public void serverAddressLookUpAndReconnect() throws Exception
    {
        // Port 1 makes the saved address unusable. "Cari IP" then fetches the iplist URL set in
        // Phone.start, and the wait holds until port field 8 equals the server's real port.
        address("127.0.0.1", "1");
        AppState.screen = 3;
        pick("Cari IP");
        waitFor("looked-up address", () -> ("" + server.tcpPort).equals(AppState.fields[8]));
        assertEquals("127.0.0.1", AppState.fields[7]);
        String id = unique("srv");
        account(id, "pw4");
        address("127.0.0.1", "1");
        String fallback = System.getProperty("max99.fallback");
        // With both the saved address and the fallback property on port 1, reaching screen 5 shows
        // the login got through only by way of the looked-up address.
        System.setProperty("max99.fallback", "127.0.0.1:1");
        try
        {
            type("ID", id);
            type("Password", "pw4");
            pick("Masuk");
            waitFor("reconnected to the looked-up address", () -> AppState.screen == 5);
        }
        finally
        {
            // This runs in finally, so the previous fallback is restored even when the wait fails
            // and other tests still reach the server.
            System.setProperty("max99.fallback", fallback);
        }
        // The working port has replaced the saved port 1 and is still there after a restart.
        assertEquals("" + server.tcpPort, AppState.fields[8]);
        max99.canv = null;
        AppState.midlet.startApp();
        assertEquals("" + server.tcpPort, AppState.fields[8]);
    }
}
