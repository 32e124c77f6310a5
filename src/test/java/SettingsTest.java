/*
 * Settings, quick texts, key map, emoticons and inline typing, profile, log out and exit.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// By name: settingsQuickTextsKeyMap runs before typingWithEmoticonSymbolAndInline turns inline
// typing on, and userLogsOutAndExits, which ends the MIDlet, runs last.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsTest extends Phone
{
    String me, friend;
    Peer peer;

    @Before
    public void accounts() throws Exception
    {
        me = unique("me");
        friend = unique("fr");
        peer = loginWithFriend(me, friend);
    }

    void openChat() throws Exception
    {
        // Forces the contact screen 5, then uses item 3 of the right soft menu to open a chat by
        // id.
        AppState.screen = 5;
        menu(SOFT_RIGHT, 3);
        type("ID", friend);
        pick("Chat");
        assertEquals(7, AppState.screen);
    }

    @Test
    public void settingsQuickTextsKeyMap() throws Exception
    {
        pick("Settings");
        // Each pick flips one option. After the restart, settings 2 and 3 read 1, radioValues[4]
        // reads 1 and radioValues[2] reads 0.
        pick("[ ] Bunyi pesan baru");
        pick("[ ] Tampilkan jam");
        pick("( ) Huruf besar");
        pick("QText");
        type("QText 1", "otw bos");
        pick("Simpan");
        alert("QText Setup complete");
        pick("Sapaan");
        type("Sapaan", "hai semua");
        pick("Simpan");
        alert("Setting tersimpan");
        pick("Simpan");
        alert("Settings tersimpan");
        // These values are overwritten in memory before startApp, so the assertions below pass
        // only if the saved settings are reloaded.
        AppState.settings[2] = AppState.settings[3] = 0;
        AppState.radioValues[4] = 0;
        AppState.radioValues[2] = 1;
        max99.canv = null;
        AppState.midlet.startApp();
        assertEquals(1, AppState.settings[2]);
        assertEquals(1, AppState.settings[3]);
        assertEquals(1, AppState.radioValues[4]);
        assertEquals(0, AppState.radioValues[2]);
        assertEquals("otw bos", AppState.fields[30]);
        assertEquals("hai semua", AppState.fields[46]);
        openChat();
        key(FIRE);
        // qtextCommand lists the quick texts. Picking one returns to the input box with that text,
        // and the peer receives it in PMSG field 1.
        max99.canv.commandAction(AppState.qtextCommand, AppState.inputBox);
        pick("otw bos");
        assertTrue(max99.curr == AppState.inputBox);
        max99.canv.commandAction(AppState.sendCommand, AppState.inputBox);
        assertEquals("otw bos", peer.fields("PMSG")[1]);
        AppState.screen = 8;
        pick("Key map");
        type("Soft kiri", "-21");
        pick("Simpan");
        // Saving with only one soft key filled is refused with this alert.
        alert("Please fill complete details");
        type("Soft kanan", "-22");
        pick("Simpan");
        waitFor("key map saved", () -> AppState.alertText.equals("Key mapping complete"));
        // After mapping, the default right soft key no longer closes the alert but -22 does, and
        // on screen 5 -21 opens the menu and -22 closes it.
        key(SOFT_RIGHT);
        assertEquals(1, AppState.alertVisible);
        key(-22);
        assertEquals(0, AppState.alertVisible);
        AppState.screen = 5;
        key(-21);
        assertEquals(1, max99.canv.menuOpen);
        key(-22);
        assertEquals(0, max99.canv.menuOpen);
        AppState.screen = 26;
        // The key map is edited again on screen 26. With these entries the default soft keys open
        // and close the menu again, as checked below.
        type("Soft kiri", "-21-6");
        type("Soft kanan", "x");
        pick("Simpan");
        alert("Key mapping complete");
        AppState.screen = 5;
        key(SOFT_LEFT);
        assertEquals(1, max99.canv.menuOpen);
        key(SOFT_RIGHT);
        assertEquals(0, max99.canv.menuOpen);
    }

    @Test
    public void typingWithEmoticonSymbolAndInline() throws Exception
    {
        openChat();
        key(FIRE);
        AppState.inputBox.setString("hai ");
        max99.canv.commandAction(AppState.emoticonCommand, AppState.inputBox);
        // emoticonCommand opens the picker on screen 21. Each pick appends to the box, giving "hai
        // " + ":D" + "@".
        assertEquals(21, AppState.screen);
        pick(":D");
        max99.canv.commandAction(AppState.emoticonCommand, AppState.inputBox);
        pick("@");
        assertEquals("hai :D@", AppState.inputBox.getString());
        max99.canv.commandAction(AppState.sendCommand, AppState.inputBox);
        assertEquals("hai :D@", peer.fields("PMSG")[1]);
        // settings[7] = 1 turns on inline typing. Characters are then sent as key codes into
        // inputBuffer, FIRE opens a menu with "Add emoticon" and "Kirim", and sending clears the
        // buffer.
        AppState.settings[7] = 1;
        key(FIRE);
        for(char c : "ok".toCharArray())
            key(c);
        key(FIRE);
        pick("Add emoticon");
        pick(";)");
        assertEquals("ok;)", AppState.inputBuffer);
        key(FIRE);
        pick("Kirim");
        assertEquals("ok;)", peer.fields("PMSG")[1]);
        assertEquals("", AppState.inputBuffer);
    }

    @Test
    public void profileSavedAndShown() throws Exception
    {
        AppState.screen = 6;
        // Item 1 of the left soft menu on screen 6 opens the profile form. After saving, the
        // "Profil" row on screen 5 shows screen 14 with the hobby line.
        menu(SOFT_LEFT, 1);
        type("Nama", "Andi");
        type("Hobi", "mancing");
        pick("Simpan");
        alert("Profil tersimpan");
        waitFor("back on the rooms screen", () -> AppState.screen == 6);
        AppState.screen = 5;
        pick("Profil");
        waitFor("profile page", () -> AppState.screen == 14 && shows("- Hobi: mancing"));
    }

    @Test
    public void userLogsOutAndExits() throws Exception
    {
        java.io.OutputStream out = CommandHandler.networkThread.output;
        // Wraps the network output so each array write blocks until the socket is null, at most
        // 500 × 10 ms = 5 s. The logout is then checked to end on screen 2 without an error alert
        // while the server's answer closes the connection.
        CommandHandler.networkThread.output = new java.io.OutputStream()
        {
            /** A slow write: it returns only once the server's answer has closed the connection. */
            public void write(byte b[]) throws java.io.IOException
            {
                out.write(b);
                for(int i = 0; i < 500 && CommandHandler.networkThread.socket != null; i++)
                    try { Thread.sleep(10); } catch(InterruptedException e) { }
            }

            public void write(int b) throws java.io.IOException
            {
                out.write(b);
            }
        };
        menu(SOFT_LEFT, 5);
        waitFor("logged out", () -> AppState.screen == 2 && CommandHandler.networkThread.socket == null);
        assertFalse("no error alert: " + AppState.alertText, AppState.alertVisible == 1);
        waitFor("offline at the server", () -> server.accounts.get(me).client == null);
        login(me, "pw");
        // Item 6 of the left soft menu exits. The bridge then no longer reports this MIDlet, and
        // the server marks the account offline.
        menu(SOFT_LEFT, 6);
        waitFor("exited", () -> org.microemu.MIDletBridge.getCurrentMIDlet() != AppState.midlet);
        waitFor("offline at the server after exit", () -> server.accounts.get(me).client == null);
    }
}
