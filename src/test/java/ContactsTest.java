/*
 * Contact list with live status, private chat, friend requests, delete, offline message, block
 * and unblock; the MIDlet's account against peers on the stub server.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

public class ContactsTest extends Phone
{
    String me, friend;
    Peer peer;

    /** A fresh account for the MIDlet and a friend of it, logged in as a peer. */
    @Before
    public void friends() throws Exception
    {
        me = unique("me");
        friend = unique("fr");
        peer = loginWithFriend(me, friend);
        menu(SOFT_LEFT, 0);
        type("ID", friend);
        type("Pesan", "temenan yuk");
        pick("Tambah");
        alert("Reques add terkirim");
        // Index 1 is field 2 of the FREQ packet, the message typed at 517.
        assertEquals("temenan yuk", peer.fields("FREQ")[1]);
        // Removes any cached picture under "-1", so the wait at 524 only passes once the new
        // friend's picture has arrived.
        AppState.pageImages.remove("-1");
        // The peer answers the request with mode "0", which the MIDlet treats as an acceptance.
        peer.send(PacketBuilder.buildAddContact(me, "", "0"));
        waitFor("friend in the list", () -> AppState.onlineContacts.length == 1);
        waitFor("the new friend's picture", () -> AppState.screen == 24 && AppState.pageImages.get("-1") != null);
        alert("menerima");
        pick("Kembali");
    }

    /**
     * Returns the last sender and last text of chat group `group`. elementAt throws if that group
     * does not exist.
     */
    String[] last(int group)
    {
        Vector v = (Vector)AppState.texts.elementAt(group);
        return new String[] { "" + ((Vector)AppState.senders.elementAt(group)).lastElement(), "" + v.lastElement() };
    }

    @Test
    public void contactStatusIsLive() throws Exception
    {
        // An online contact is stored as "id%status", and status 1 means online.
        assertEquals(friend + "%1", AppState.onlineContacts[0]);
        // Dropping the peer's connection puts the friend offline and sets the notice text to
        // "<friend> lg oflen".
        peer.socket.close();
        waitFor("offline", () -> AppState.offlineContacts.length == 1 && AppState.notifyText.equals(friend + " lg oflen"));
        peer = new Peer(friend, "pw");
        waitFor("online again", () -> AppState.onlineContacts.length == 1 && AppState.notifyText.equals(friend + " lg onlen"));
    }

    @Test
    public void privateChat() throws Exception
    {
        pick(friend);
        assertEquals(7, AppState.screen);
        assertEquals(friend, AppState.selectedName);
        key(FIRE);
        AppState.inputBox.setString("   ");
        // A text of only spaces goes through the send command first. The PMSG read at 557 carrying
        // "halo bro" shows that the blank text produced no packet before it.
        max99.canv.commandAction(AppState.sendCommand, AppState.inputBox);
        key(FIRE);
        AppState.inputBox.setString("halo bro");
        max99.canv.commandAction(AppState.sendCommand, AppState.inputBox);
        String got[] = peer.fields("PMSG");
        assertEquals(Arrays.asList(me, "halo bro"), Arrays.asList(got[0], got[1]));
        peer.send(PacketBuilder.buildText(me, "apa kabar", "0"));
        waitFor("reply", () -> last(0)[1].equals("apa kabar"));
        // Group 0 holds the sent "halo bro" and the received "apa kabar".
        assertEquals(2, ((Vector)AppState.texts.elementAt(0)).size());
        String other = unique("x");
        // Opening a chat with another id moves the selection away from the friend, so the "ping"
        // below arrives in a chat that is not shown and gets marked unread.
        AppState.screen = 5;
        menu(SOFT_RIGHT, 3);
        type("ID", other);
        pick("Chat");
        assertEquals(other, AppState.selectedName);
        peer.send(PacketBuilder.buildText(me, "ping", "0"));
        waitFor("unread mark", () -> "1".equals(AppState.unreadFlags.elementAt(0)));
        waitFor("blink", () -> AppState.blinkEnabled[0] == 1);
        // Pressing LEFT switches back to group 0, which clears its unread mark.
        key(LEFT);
        assertEquals("0", AppState.unreadFlags.elementAt(0));
        menu(SOFT_RIGHT, 1);
        assertEquals("ping", AppState.inputBox.getString());
        max99.canv.commandAction(AppState.backCommand, AppState.inputBox);
        menu(SOFT_RIGHT, 0);
        alert("Tersimpan di ");
        String path = AppState.alertText.substring(AppState.alertText.indexOf("file://"));
        javax.microedition.io.file.FileConnection file = (javax.microedition.io.file.FileConnection)javax.microedition.io.Connector.open(path);
        byte data[] = new byte[(int)file.fileSize()];
        file.openInputStream().read(data);
        // The saved file holds each line as "sender : text" ending in "\n\r", in the order the
        // messages arrived.
        assertEquals(me + " : halo bro\n\r" + friend + " : apa kabar\n\r" + friend + " : ping\n\r", new String(data));
        menu(SOFT_LEFT, 6);
        assertEquals(1, AppState.groupNames.size());
        // After left-menu item 6, only the chat with other remains in groupNames.
        assertEquals(other, AppState.groupNames.elementAt(0));
    }

    @Test
    public void friendRequestAcceptedAndRefused() throws Exception
    {
        String a = unique("ra"), b = unique("rb");
        account(a, "pw");
        account(b, "pw");
        Peer pa = new Peer(a, "pw"), pb = new Peer(b, "pw");
        Peer from[] = { pa, peer, pb };
        for(int i = 0; i < 3; i++)
        {
            from[i].send(PacketBuilder.buildAddContact(me, i == 0 ? "kenalan" : "", "1"));
            // Copied into n because the lambda can only capture an effectively final variable.
            int n = i + 1;
            waitFor("requests", () -> AppState.pendingIds.size() == n && AppState.screen == 10);
        }
        // The request from b, sent last, is the first one shown.
        assertTrue(shows("Dari: " + b));
        pick("Tolak");
        // Refusing sends b an ALRT whose field 3 contains "menolak".
        assertTrue(ChatServer.fields(pb.await("ALRT"))[2].contains("menolak"));
        closeAlert();
        assertTrue(shows("Dari: " + friend));
        pick("Terima"); // already a friend
        closeAlert();
        assertTrue(shows("kenalan"));
        pick("Terima");
        // Accepting a's request adds a to the online list as "a%1".
        waitFor("new contact", () -> java.util.Arrays.asList(AppState.onlineContacts).contains(a + "%1"));
        assertEquals(5, AppState.screen);
        assertFalse(AppState.contactList.contains(b));
        assertEquals(2, AppState.onlineContacts.length);
        String added[] = pa.fields("STAT");
        // The STAT sent to a carries me in field 1 and "3" in field 3.
        assertEquals(Arrays.asList(me, "3"), Arrays.asList(added[0], added[2]));
    }

    @Test
    public void deleteContactInRowOne() throws Exception
    {
        String first = unique("aa"); // sorts before friend, who stands in row 1
        account(first, "pw");
        befriend(me, new Peer(first, "pw"), first);
        select(friend);
        key(POUND);
        // POUND on the list opens screen 20, and SOFT_RIGHT returns to list screen 5 before the
        // real delete.
        assertEquals(20, AppState.screen);
        key(SOFT_RIGHT);
        assertEquals(5, AppState.screen);
        key(POUND);
        pick("Hapus kontak");
        waitFor("contact removed", () -> AppState.onlineContacts.length == 1);
        // The server's account for me no longer lists the friend, so the delete reached the server
        // and not only the screen.
        assertFalse(server.accounts.get(me).contacts.contains(friend));
    }

    @Test
    public void offlineMessageAtNextLogin() throws Exception
    {
        peer.socket.close();
        waitFor("offline", () -> AppState.offlineContacts.length == 1);
        select(friend);
        key(POUND);
        pick("Kirim pesan oflen");
        assertEquals(22, AppState.screen);
        // fields[28] holds the id that the offline message is for.
        assertEquals(friend, AppState.fields[28]);
        type("Pesan", "nanti telpon ya");
        pick("Kirim");
        alert("disimpan");
        peer = new Peer(friend, "pw");
        String got[] = peer.fields("PMSG");
        assertEquals(me, got[0]);
        // The server delivers the offline message at the friend's next login with the prefix
        // "[oflen] ".
        assertEquals("[oflen] nanti telpon ya", got[1]);
    }

    @Test
    public void blockThenUnblock() throws Exception
    {
        AppState.screen = 6;
        menu(SOFT_LEFT, 0);
        key(DOWN);
        key(FIRE);
        assertEquals(16, AppState.screen);
        type("ID", unique("none"));
        pick("Blokir");
        // Blocking an id that has no account gives the "tidak ada" alert. Blocking the friend at
        // 668 succeeds.
        alert("tidak ada");
        type("ID", friend);
        pick("Blokir");
        alert("diblokir");
        AppState.imageName = "";
        int stored = server.files.size();
        MediaTest.upload(peer, me, "1", ChatServer.avatar("peer"));
        waitFor("picture stored", () -> server.files.size() > stored);
        peer.send(PacketBuilder.buildAddContact(me, "", "1"));
        peer.send(PacketBuilder.buildText(me, "masih ada?", "0"));
        peer.send(PacketBuilder.buildOnlineList());
        // The peer waits for the LIST reply, so its earlier picture, request and text have been
        // sent before the checks below run.
        peer.await("LIST");
        AppState.screen = 6;
        menu(SOFT_LEFT, 2);
        AppState.screen = 17;
        // An empty ID on the unblock screen brings up the blocked list instead (screen 20,
        // menuAction "51").
        type("ID", "");
        pick("Unblokir");
        waitFor("blocked list", () -> AppState.screen == 20 && AppState.menuAction.equals("51"));
        assertEquals(0, AppState.groupNames.size());
        assertFalse(AppState.pendingIds.contains(friend));
        assertEquals("", AppState.imageName);
        assertEquals(0, row(friend));
        // The picture, request and text sent while blocked changed nothing, and the blocked list
        // has one label, the friend.
        assertEquals(1, max99.canv.labels.size());
        pick(friend);
        alert("tidak diblokir lagi");
        peer.send(PacketBuilder.buildText(me, "sekarang?", "0"));
        // Once unblocked, the friend's text reaches a new chat group.
        waitFor("delivered", () -> AppState.groupNames.size() == 1 && last(0)[1].equals("sekarang?"));
    }
}
