/*
 * The forgot-password page, the account pages on screen 14 (links, pictures, a form), and the
 * pushes of the server (disconnect, URL opened); the alert push with its picture is reached in
 * ContactsTest, the screen push in SettingsTest.profileSavedAndShown.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WebTest extends Phone
{
    /**
     * Waits until the app is on screen 14 and that screen shows the text; every page check in
     * these tests goes through it.
     */
    void page(String text) throws Exception
    {
        waitFor("page with " + text, () -> AppState.screen == 14 && shows(text));
    }

    @Test
    public void forgotPassword() throws Exception
    {
        String id = unique("forgot");
        account(id, "pw");
        AppState.screen = 2;
        pick("Lupa password");
        type("ID", id);
        pick("Kirim");
        // The server's forgot.php answers "Password <id> sudah dikirim ke <email>", so the test
        // expects the account's email to be the id followed by @mail.example.
        page("Password " + id + " sudah dikirim ke " + id + "@mail.example");
        key(SOFT_RIGHT);
        assertEquals(4, AppState.screen);
    }

    @Test
    public void accountPageLinkPictureAndForm() throws Exception
    {
        String id = unique("page");
        account(id, "pw");
        login(id, "pw");
        pick("Akun");
        page("Nama: " + id);
        assertTrue(shows("Email: " + id + "@mail.example"));
        // The picture is looked up under the index, as a string, of the first IMG entry in
        // HtmlParser.tags. The account page holds one img tag pointing at img/<id>.png, which the
        // server draws as a PNG.
        waitFor("picture", () -> AppState.pageImages.get("" + HtmlParser.tags.indexOf("IMG")) != null);
        type("name", "Budi Baru");
        pick("[Ganti nama]");
        page("Nama: Budi Baru");
        // Checks the server's own account record as well, so the rename is known to have reached
        // the server and not only the page.
        assertEquals("Budi Baru", server.accounts.get(id).name);
        pick("Home");
        page("Halo Budi Baru");
        key(SOFT_RIGHT);
        assertEquals(5, AppState.screen);
        // HtmlParser keeps its results in static vectors, so they are emptied first and the
        // assertion sees only this small snippet.
        HtmlParser.texts.removeAllElements();
        HtmlParser.tags.removeAllElements();
        new HtmlParser("<a>x</a><input type=\"hidden\" name=\"s\" value=\"v\" /><input type=\"text\" name=\"n\" value=\"w\" /><p>end</p>");
        assertEquals("[A, A, HIDDEN, HIDDEN, INPUT_TXT, INPUT_TXT, P]", HtmlParser.tags.toString());
    }

    @Test
    public void serverPushes() throws Exception
    {
        String id = unique("push");
        account(id, "pw");
        login(id, "pw");
        // When a later client logs in with the same account, the server alerts the earlier client
        // and sends it DISC. The wait expects that push to bring the app back to screen 2 with no
        // socket.
        new Peer(id, "pw");
        waitFor("disconnected", () -> AppState.screen == 2 && CommandHandler.networkThread.socket == null);
        // After a sign-up, the server sends OURL with its base URL, the account's token and the
        // id. The server serves that path as the home page "Halo <name>", so seeing "Halo Sri"
        // shows the pushed URL was opened.
        AppState.screen = 0;
        String signed = unique("signed");
        type("ID", signed);
        type("Password", "pw");
        type("Nama", "Sri");
        pick("Daftar");
        page("Halo Sri");
    }
}
