/*
 * SMS authentication, SMS invitation, pictures and voice messages between the MIDlet's account
 * and a peer, through the camera, microphone and SMS stand-ins.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.file.Files;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.BeforeClass;
import org.junit.Test;

public class MediaTest extends Phone
{
    /**
     * Both arrays are built once per class in media(). The tests compare what the peer downloads
     * against them byte for byte.
     */
    static byte picture[], voice[];

    @BeforeClass
    public static void media() throws Exception
    {
        // The avatar bytes are written to a .png temp file that the camera property points at, so
        // a snapshot should yield exactly these bytes.
        picture = ChatServer.avatar("camera");
        File png = File.createTempFile("camera", ".png"), wav = File.createTempFile("mic", ".wav");
        Files.write(png.toPath(), picture);
        // Format is 8000 Hz, 8-bit, mono, signed, little-endian. 4000 zero frames make half a
        // second of silence. voice holds the whole WAV file, header included, because that file is
        // what the microphone property serves.
        AudioFormat format = new AudioFormat(8000, 8, 1, true, false);
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[4000]), format, 4000), AudioFileFormat.Type.WAVE, wav);
        voice = Files.readAllBytes(wav.toPath());
        System.setProperty("max99.camera", png.getPath());
        System.setProperty("max99.microphone", wav.getPath());
    }

    /** The MIDlet's account logged in with a chat open to a friend who is a peer. */
    Peer chatWithFriend(String me) throws Exception
    {
        // Opens item 3 of the right soft menu, enters the friend's id and picks "Chat" to open a
        // chat tab with the peer.
        String friend = unique("fr");
        Peer peer = loginWithFriend(me, friend);
        menu(SOFT_RIGHT, 3);
        type("ID", friend);
        pick("Chat");
        return peer;
    }

    /** The peer sends a file to the MIDlet's account as the phone would. */
    static void upload(Peer peer, String to, String kind, byte data[]) throws Exception
    {
        // The upload packet announces the size, and the server answers with FILE, whose field 2 is
        // the slot. The slot line and then the data go over the separate upload port. Closing the
        // socket in try-with-resources ends the data.
        peer.send(PacketBuilder.buildUpload(to, kind, data.length));
        String slot[] = peer.fields("FILE");
        try(Socket s = new Socket("127.0.0.1", server.uploadPort))
        {
            OutputStream out = s.getOutputStream();
            out.write((slot[2] + "\n").getBytes());
            out.write(data);
        }
    }

    @Test
    public void smsAuthentication() throws Exception
    {
        String id = unique("auth");
        // The sign-up is done by a raw peer that never authenticates, so the MIDlet's login has to
        // stop on screen 1.
        Peer p = new Peer();
        p.send(PacketBuilder.buildSignUp(id, "pw", "Ani", "ani@mail.example", "0813"));
        p.await("ALRT");
        AppState.screen = 2;
        type("ID", id);
        type("Password", "pw");
        pick("Masuk");
        waitFor("authentication screen", () -> AppState.screen == 1);
        // The code on screen must match the server's code, the "Bantuan" alert repeats
        // AppState.authCode, and authenticating sends "AUTH id code" to 5554, which shows up in
        // the SMS log.
        assertTrue(shows("Kode: " + server.accounts.get(id).authCode));
        pick("Bantuan");
        alert("Your authentication code is :     " + AppState.authCode);
        pick("Autentikasi aku");
        waitFor("let in", () -> AppState.screen == 5 && server.accounts.get(id).authenticated);
        assertTrue(server.smsLog.contains("5554:AUTH " + id + " " + AppState.authCode));
    }

    @Test
    public void inviteBySms() throws Exception
    {
        String id = unique("invite");
        account(id, "pw");
        login(id, "pw");
        // Item 0 of the right soft menu opens the invitation screen 9.
        menu(SOFT_RIGHT, 0);
        assertEquals(9, AppState.screen);
        type("No HP", "08123456");
        type("Nama kamu", "Rina");
        pick("Undang");
        alert("SMS terkirim ke 08123456");
        // SMS log entries take the form "number:text".
        assertTrue(server.smsLog.contains("08123456:Rina invites you to join max99 mobile instant messenger, you can download max99 from www.messenger.example"));
    }

    @Test
    public void pictureBothWays() throws Exception
    {
        String me = unique("pic");
        Peer peer = chatWithFriend(me);
        // Item 2 of the left soft menu takes a snapshot from the camera file and waits until
        // screen 24 offers "Kirim".
        menu(SOFT_LEFT, 2);
        waitFor("snapshot", () -> AppState.screen == 24 && shows("Kirim"));
        pick("Kirim");
        // In the FILE offer, field 0 is the sender, field 1 a URL serving the file, and field 3
        // the kind ("6" for this snapshot).
        String offer[] = peer.fields("FILE");
        assertEquals(me, offer[0]);
        assertEquals("6", offer[3]);
        assertArrayEquals(picture, new java.net.URL(offer[1]).openStream().readAllBytes());
        // The peer sends kind "1". The MIDlet only offers it, so pageImages has nothing under "-1"
        // until "Lihat" loads it, and the width check confirms the peer's image arrived.
        upload(peer, me, "1", ChatServer.avatar("peer"));
        waitFor("picture offered", () -> AppState.screen == 24 && AppState.imageName.endsWith(".png"));
        assertNull("no picture before the offered one is loaded", AppState.pageImages.get("-1"));
        pick("Lihat");
        alert("Gambar lg di upload");
        waitFor("picture shown", () -> AppState.pageImages.get("-1") != null && ((javax.microedition.lcdui.Image)AppState.pageImages.get("-1")).getWidth() == 24);
        pick("Simpan");
        alert("Tersimpan di file:///");
    }

    @Test
    public void voiceBothWays() throws Exception
    {
        String me = unique("voice");
        Peer peer = chatWithFriend(me);
        // Item 3 of the left soft menu records and sends the microphone file as kind "5". The VWAI
        // packet carries the same URL.
        menu(SOFT_LEFT, 3);
        String offer[] = peer.fields("FILE");
        assertEquals("5", offer[3]);
        assertEquals(offer[1], peer.fields("VWAI")[0]);
        assertArrayEquals(voice, new java.net.URL(offer[1]).openStream().readAllBytes());
        // The peer's voice upload (kind "3") waits on screen 25 in pendingVoice, and playing it
        // with "Putar" empties that field.
        upload(peer, me, "3", voice);
        waitFor("voice offered", () -> AppState.screen == 25 && AppState.pendingVoice.length() > 0);
        pick("Putar");
        alert("Pesan suara diputar");
        assertEquals("", AppState.pendingVoice);
    }
}
