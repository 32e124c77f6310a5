/*
 * Group chats, chat rooms and multi login, between the MIDlet's account and peers.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

public class RoomsTest extends Phone
{
    String me, a, b;
    Peer pa, pb;

    @Before
    public void accounts() throws Exception
    {
        me = unique("me");
        a = unique("ua");
        b = unique("ub");
        account(me, "pw");
        account(a, "pw");
        account(b, "pw");
        pa = new Peer(a, "pw");
        pb = new Peer(b, "pw");
        login(me, "pw");
    }

    /**
     * FIRE opens the input box. The text is then set and sendCommand fired directly, the same way
     * type() fires okCommand.
     */
    void say(String text) throws Exception
    {
        key(FIRE);
        AppState.inputBox.setString(text);
        max99.canv.commandAction(AppState.sendCommand, AppState.inputBox);
    }

    static String current()
    {
        // Returns the name of the selected tab, or "" when no tab is open, so waits can poll it
        // before any tab exists.
        return AppState.groupNames.size() == 0 ? "" : "" + AppState.groupNames.elementAt(AppState.selectedIndex);
    }

    boolean saw(String prefix)
    {
        // texts holds one Vector of lines per tab, indexed like groupNames, so only the selected
        // tab is searched.
        Vector v = (Vector)AppState.texts.elementAt(AppState.selectedIndex);
        for(int i = 0; i < v.size(); i++)
            if(("" + v.elementAt(i)).startsWith(prefix))
                return true;
        return false;
    }

    String lastText()
    {
        Vector v = (Vector)AppState.texts.elementAt(AppState.selectedIndex);
        return v.size() == 0 ? "" : "" + v.lastElement();
    }

    @Test
    public void groupChat() throws Exception
    {
        // Both peers must be contacts before their rows can be picked to create the group.
        befriend(me, pa, a);
        befriend(me, pb, b);
        pick(a);
        // With a's row selected, item 4 of the left soft menu opens "Bikin grup"; picking b
        // creates the group, and both peers receive PULL with its name in field 0.
        menu(SOFT_LEFT, 4);
        assertEquals("Bikin grup", AppState.menuTitle);
        pick(b);
        String group = pa.fields("PULL")[0];
        assertEquals(group, pb.fields("PULL")[0]);
        // Kind "2" in groupKinds marks the new tab as a group tab rather than a room.
        waitFor("group tab", () -> current().equals(group) && "2".equals(AppState.groupKinds.elementAt(AppState.selectedIndex)));
        say("halo semua");
        // await matches the text in field 2 of RMSG; field 0 is the sender and field 1 the group.
        assertEquals(me, ChatServer.fields(pa.await("RMSG", "halo semua"))[0]);
        assertEquals(group, ChatServer.fields(pb.await("RMSG", "halo semua"))[1]);
        pa.send(PacketBuilder.buildText(group, "hai juga", "2"));
        waitFor("group line", () -> lastText().equals("hai juga"));
        String c = unique("uc");
        account(c, "pw");
        Peer pc = new Peer(c, "pw");
        befriend(me, pc, c);
        // On screen 7, item 0 of the left soft menu is "Undang teman", which pulls c into the same
        // group.
        AppState.screen = 7;
        menu(SOFT_LEFT, 0);
        assertEquals("Undang teman", AppState.menuTitle);
        pick(c);
        assertEquals(group, pc.fields("PULL")[0]);
        menu(SOFT_LEFT, 4);
        // Item 4 lists the members on screen 20, so all four ids must appear.
        waitFor("member list", () -> AppState.screen == 20 && shows(a) && shows(b) && shows(c) && shows(me));
    }

    @Test
    public void rooms() throws Exception
    {
        // Item 2 of the left soft menu plus FIRE opens the room page (menuAction "48"), where the
        // first row starting with "[" joins lobby.
        menu(SOFT_LEFT, 2);
        key(FIRE);
        waitFor("room page", () -> AppState.screen == 20 && AppState.menuAction.equals("48"));
        pick("[");
        waitFor("room tab", () -> AppState.screen == 7 && current().equals("lobby"));
        pa.send(PacketBuilder.buildJoin("lobby"));
        pb.send(PacketBuilder.buildJoin("lobby"));
        // Each join shows up in the tab as "id masuk".
        waitFor("both in", () -> saw(a + " masuk") && saw(b + " masuk"));
        say("ada orang?");
        // Room messages reach peers as GMSG, and group messages as RMSG.
        assertEquals(me, ChatServer.fields(pa.await("GMSG", "ada orang?"))[0]);
        pa.send(PacketBuilder.buildText("lobby", "ada dong", "1"));
        waitFor("room line", () -> lastText().equals("ada dong"));
        menu(SOFT_LEFT, 5);
        waitFor("user list", () -> AppState.screen == 20 && shows(a) && shows(me));
        AppState.screen = 7;
        menu(SOFT_LEFT, 2);
        waitFor("mute list", () -> AppState.screen == 20 && AppState.menuAction.equals("43"));
        pick(b);
        waitFor("muted", () -> saw(b + " didiamkan"));
        pb.send(PacketBuilder.buildText("lobby", "halo?", "1"));
        menu(SOFT_LEFT, 0);
        waitFor("kick list", () -> AppState.screen == 20 && AppState.menuAction.equals("40"));
        pick(a);
        // The kicked peer receives CLOS naming the room, and the tab shows "id ditendang".
        assertEquals("lobby", pa.fields("CLOS")[0]);
        waitFor("kicked", () -> saw(a + " ditendang"));
        AppState.screen = 7;
        menu(SOFT_RIGHT, 2);
        // Item 2 of the right soft menu refreshes the user list. After the kick it shows only me
        // and b, each id followed by a comma.
        waitFor("refresh", () -> lastText().equals("2 user: " + me + "," + b + ","));
        assertTrue(!((Vector)AppState.texts.elementAt(0)).contains("halo?"));
        key(SOFT_RIGHT);
        AppState.screen = 5;
        menu(SOFT_RIGHT, 1);
        alert("Rum favorit");
        // Item 1 of the right soft menu on screen 5 stores the open room as favourite 0.
        assertEquals("lobby", AppState.favourites[0]);
        AppState.screen = 15;
        type("Rum", "tidakada");
        pick("Join rum");
        alert("Rum tidakada tidak ada");
        // Joining an unknown room only raises an alert, so lobby stays the only tab.
        assertEquals(1, AppState.groupNames.size());
    }

    @Test
    public void multiLogin() throws Exception
    {
        String m = unique("mu");
        account(m, "Pw9");
        AppState.screen = 6;
        // Item 5 of the left soft menu on screen 6 opens the multi-login setup screen 18.
        menu(SOFT_LEFT, 5);
        assertEquals(18, AppState.screen);
        type("ID multi", m);
        type("Password", "Pw9");
        pick("Simpan");
        alert("Setup beres");
        pick("Login");
        alert("Set login multi");
        // Kind "3" in groupKinds marks the tab opened for the multi id.
        waitFor("multi tab", () -> AppState.groupKinds.contains("3"));
        AppState.screen = 7;
        String room = current();
        // Item 3 of the left soft menu joins the room under the multi id, so the join notice and
        // peer a's GMSG carry m instead of me.
        menu(SOFT_LEFT, 3);
        waitFor("joined as multi id", () -> saw(m + " masuk"));
        pa.send(PacketBuilder.buildJoin(room));
        waitFor("peer in the room", () -> saw(a + " masuk"));
        say("dari multi");
        assertEquals(m, ChatServer.fields(pa.await("GMSG", "dari multi"))[0]);
        menu(SOFT_LEFT, 5);
        // Item 5 leaves the room: the server drops m from the members and the kind-"3" tab closes.
        waitFor("left", () -> !server.rooms.get(room).members.contains(m) && !AppState.groupKinds.contains("3"));
        AppState.screen = 18;
        pick("Logout");
        waitFor("multi logged out", () -> !server.multi.containsKey(m));
    }
}
