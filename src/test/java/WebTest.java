/*
 * J5, J6, J24: the forgot-password page, the account pages on screen 14 (links, pictures, a
 * form), and the pushes of the server (alert with a picture, URL, screen, disconnect).
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WebTest extends Phone
{
    void page(String text) throws Exception
    {
        waitFor("page with " + text, () -> AppState.screen == 14 && shows(text));
    }

    @Test
    public void j5ForgotPassword() throws Exception
    {
        String id = unique("j5u");
        account(id, "pw");
        for(String asked : new String[] { id, "nobody" })
        {
            AppState.screen = 2;
            pick("Lupa password");
            type("ID", asked);
            pick("Kirim");
            page(asked == id ? "Password " + id + " sudah dikirim ke " + id + "@mail.example" : "ID nobody tidak dikenal");
            key(SOFT_RIGHT);
            assertEquals(4, AppState.screen);
        }
    }

    @Test
    public void j6AccountPageLinkPictureAndForm() throws Exception
    {
        String id = unique("j6u");
        account(id, "pw");
        login(id, "pw");
        pick("Akun");
        page("Nama: " + id);
        assertTrue(shows("Email: " + id + "@mail.example"));
        waitFor("picture", () -> AppState.pageImages.get("" + HtmlParser.tags.indexOf("IMG")) != null);
        type("name", "Budi Baru");
        pick("[Ganti nama]");
        page("Nama: Budi Baru");
        assertEquals("Budi Baru", server.accounts.get(id).name);
        pick("Home");
        page("Halo Budi Baru");
        key(SOFT_RIGHT);
        assertEquals(5, AppState.screen);
    }

    @Test
    public void j24ServerPushes() throws Exception
    {
        String id = unique("j24a"), other = unique("j24b");
        account(id, "pw");
        account(other, "pw");
        login(id, "pw");
        Peer p = new Peer(other, "pw");
        menu(SOFT_LEFT, 0);
        type("ID", other);
        pick("Tambah");
        p.await("FREQ");
        p.send(PacketBuilder.buildMessage3(id, "", "0"));
        alert("menerima permintaanmu");
        waitFor("picture of the alert", () -> AppState.screen == 24 && AppState.pageImages.get("-1") != null);
        AppState.screen = 6;
        menu(SOFT_LEFT, 1);
        assertEquals(11, AppState.screen);
        type("Kota", "Solo");
        pick("Simpan");
        alert("Profil tersimpan");
        waitFor("screen pushed", () -> AppState.screen == 6);
        assertEquals("Solo", server.accounts.get(id).profile[2]);
        new Peer(id, "pw");
        waitFor("disconnected", () -> AppState.screen == 2 && CommandHandler.networkThread.socket == null);
        AppState.screen = 0;
        String signed = unique("j24c");
        type("ID", signed);
        type("Password", "pw");
        type("Nama", "Sri");
        pick("Daftar");
        page("Halo Sri");
    }
}
