/*
 * Stand-in for the chat server the MIDlet talks to, for running and testing on this machine.
 * One Java SE program on localhost: packets over TCP (the format of PacketBuilder), the web pages
 * and files over HTTP, picture and voice uploads on a third port, and the SMS gateway that the
 * sms:// stand-in posts to. Accounts, contacts, requests, blocks, rooms, groups, multi ids,
 * offline messages and files live in memory. Start: java ChatServer [tcpPort httpPort uploadPort].
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ChatServer
{
    static class Account
    {
        String id, password, email, authCode;
        String name;
        boolean authenticated;
        int status = 2;
        String profile[] = { "", "", "", "", "" };
        Set<String> contacts = new LinkedHashSet<String>();
        Set<String> blocked = new LinkedHashSet<String>();
        Map<String, String> requests = new LinkedHashMap<String, String>();
        List<String[]> offline = new ArrayList<String[]>();
        List<String> favourites = new ArrayList<String>();
        Client client;
    }

    static class Room
    {
        Set<String> members = new LinkedHashSet<String>();
        Set<String> muted = new LinkedHashSet<String>();
    }

    final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    final Map<String, Room> rooms = new LinkedHashMap<String, Room>();
    final Map<String, Set<String>> groups = new LinkedHashMap<String, Set<String>>();
    final Map<String, String> multi = new HashMap<String, String>();
    final Map<String, byte[]> files = new HashMap<String, byte[]>();
    final Map<String, String[]> slots = new HashMap<String, String[]>();
    final List<String> smsLog = new ArrayList<String>();
    final Random random = new Random();
    final String smsNumber = "5554";
    int tcpPort, httpPort, uploadPort, counter;
    ServerSocket packets, uploads;
    HttpServer http;

    public ChatServer(int tcp, int web, int upload)
    {
        tcpPort = tcp;
        httpPort = web;
        uploadPort = upload;
        String names[] = { "lobby", "gaul", "musik", "bola", "kampus", "kota", "game" };
        for(int i = 0; i < names.length; i++)
            rooms.put(names[i], new Room());
    }

    public static void main(String args[]) throws Exception
    {
        ChatServer server = args.length == 3 ? new ChatServer(Integer.parseInt(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2])) : new ChatServer(20998, 8099, 20999);
        server.start();
        System.out.println("ChatServer: packets " + server.tcpPort + ", http " + server.httpPort + ", uploads " + server.uploadPort);
    }

    public void start() throws Exception
    {
        packets = new ServerSocket(tcpPort, 50, java.net.InetAddress.getByName("127.0.0.1"));
        uploads = new ServerSocket(uploadPort, 50, java.net.InetAddress.getByName("127.0.0.1"));
        tcpPort = packets.getLocalPort();
        uploadPort = uploads.getLocalPort();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 50);
        http.createContext("/", this::web);
        http.start();
        httpPort = http.getAddress().getPort();
        daemon(() -> { while(true) new Client(packets.accept()).start(); });
        daemon(() -> { while(true) receiveUpload(uploads.accept()); });
        daemon(() -> {
            while(true)
            {
                Thread.sleep(Long.getLong("chat.keepalive", 15000L));
                for(Account a : list(accounts.values()))
                    if(a.client != null)
                        a.client.send("NOOP");
            }
        });
    }

    interface Job { void run() throws Exception; }

    static void daemon(Job job)
    {
        Thread t = new Thread(() -> { try { job.run(); } catch(Exception e) { } });
        t.setDaemon(true);
        t.start();
    }

    static <T> List<T> list(java.util.Collection<T> c)
    {
        synchronized(c) { return new ArrayList<T>(c); }
    }

    String base()
    {
        return "http://127.0.0.1:" + httpPort + "/";
    }

    static String token(Account a)
    {
        return CommandHandler.transformText(a.password + a.id, 7);
    }

    static String time()
    {
        java.util.Calendar c = java.util.Calendar.getInstance();
        return c.get(java.util.Calendar.HOUR_OF_DAY) + "." + String.format("%02d", c.get(java.util.Calendar.MINUTE));
    }

    /** One phone connected over TCP. */
    class Client extends Thread
    {
        final Socket socket;
        OutputStream out;
        Account account;
        String nonce = "", session = "";
        int type;

        Client(Socket s)
        {
            socket = s;
            setDaemon(true);
        }

        synchronized void send(String type, String... values)
        {
            try
            {
                out.write(PacketBuilder.build(type, values).getBytes("ISO-8859-1"));
                out.flush();
            }
            catch(Exception e) { }
        }

        void alert(String title, String text)
        {
            send("ALRT", "1", title, text);
        }

        public void run()
        {
            try
            {
                out = socket.getOutputStream();
                InputStream in = socket.getInputStream();
                while(true)
                {
                    byte head[] = in.readNBytes(6);
                    if(head.length < 6)
                        break;
                    int size = (head[4] & 255) * 256 + (head[5] & 255);
                    String packet = new String(head, "ISO-8859-1") + new String(in.readNBytes(Math.max(0, size - 6)), "ISO-8859-1");
                    synchronized(ChatServer.this)
                    {
                        handle(packet.substring(0, 4), fields(packet));
                    }
                }
            }
            catch(Exception e) { }
            synchronized(ChatServer.this)
            {
                if(account != null && account.client == this)
                    leave(account);
            }
            try { socket.close(); } catch(Exception e) { }
        }

        void handle(String type, String f[]) throws Exception
        {
            if(type.equals("SIGN"))
            {
                if(f[0].length() == 0 || f[1].length() == 0)
                    alert("Daftar", "ID dan password harus diisi");
                else
                if(accounts.containsKey(f[0]))
                    alert("Daftar", "ID " + f[0] + " sudah dipakai");
                else
                {
                    Account a = new Account();
                    a.id = f[0];
                    a.password = f[1];
                    a.name = f[2];
                    a.email = f[3];
                    a.authCode = "" + (100000 + random.nextInt(900000));
                    accounts.put(a.id, a);
                    alert("Daftar", "ID " + a.id + " terdaftar, silakan masuk");
                    send("OURL", base() + token(a) + a.id);
                }
                return;
            }
            if(type.equals("RCON"))
            {
                Account a = accounts.get(f[0]);
                if(a == null)
                {
                    alert("Login", "ID " + f[0] + " tidak dikenal");
                    return;
                }
                account = a;
                nonce = "" + random.nextInt(1000000);
                session = Long.toHexString(random.nextLong());
                this.type = 1 + random.nextInt(7);
                send("CHAL", nonce, session, "" + this.type);
                return;
            }
            if(type.equals("LOGN"))
            {
                if(account == null || !account.id.equals(f[0]) || !CommandHandler.transformText(nonce + account.password, this.type).equals(f[1]))
                {
                    alert("Login", "Password salah");
                    send("LGST", "0");
                    account = null;
                    return;
                }
                if(account.client != null && account.client != this)
                {
                    account.client.alert("Login", "ID kamu masuk dari tempat lain");
                    account.client.send("DISC");
                }
                account.client = this;
                account.status = f[2].equals("1") ? 2 : 1;
                send("LGST", "1");
                return;
            }
            if(type.equals("SMSA"))
            {
                Account a = accounts.get(f[0]);
                if(a == null || !a.password.equals(f[1]))
                    alert("Autentikasi", "ID atau password salah");
                else
                    send("SMSR", smsNumber, "AUTH " + a.id + " " + a.authCode);
            }
            if(type.equals("LOUT"))
            {
                send("DISC");
                socket.close();
            }
            if(account == null || account.client != this)
                return;
            Account me = account;
            if(type.equals("dddd"))
            {
                send("CONF", base(), smsNumber, session, base() + "multi.php?id=");
                if(!me.authenticated)
                {
                    send("AUTH", me.authCode);
                    return;
                }
                letIn(me);
            } else
            if(type.equals("WAIT"))
            {
                for(Map.Entry<String, String> r : me.requests.entrySet())
                    send("FREQ", r.getKey(), r.getValue());
                for(String m[] : me.offline)
                    send("PMSG", m[0], "[oflen] " + m[1], m[2] + ":1");
                me.offline.clear();
            } else
            if(type.equals("TEXT"))
                text(me, f[0], f[1], f[2]);
            else
            if(type.equals("ADDC"))
            {
                Account a = accounts.get(f[0]);
                if(a == null)
                    alert("Tambah kontak", "ID " + f[0] + " tidak ada");
                else
                if(f[2].equals("1"))
                {
                    if(a.blocked.contains(me.id))
                        return;
                    a.requests.put(me.id, f[1].length() > 0 ? f[1] : me.id + " mau jadi temanmu");
                    if(a.client != null)
                        a.client.send("FREQ", me.id, a.requests.get(me.id));
                } else
                    accept(me, a);
            } else
            if(type.equals("RELN"))
            {
                if(f[1].equals("2"))
                {
                    me.blocked.remove(f[0]);
                    alert("Info", f[0] + " tidak diblokir lagi");
                } else
                if(f[1].equals("1"))
                {
                    for(String from : list(me.requests.keySet()))
                        if(accounts.containsKey(from))
                            accept(me, accounts.get(from));
                } else
                if(me.requests.remove(f[0]) != null)
                {
                    Account a = accounts.get(f[0]);
                    if(a != null && a.client != null)
                        a.client.alert("Info", me.id + " menolak permintaanmu");
                } else
                {
                    me.blocked.add(f[0]);
                    alert("Info", f[0] + " ditolak, pesannya tidak diterima lagi");
                }
            } else
            if(type.equals("DELC"))
            {
                if(me.contacts.remove(f[0]))
                    send("STAT", f[0], "2", "2");
            } else
            if(type.equals("BLCK"))
            {
                if(!accounts.containsKey(f[0]))
                    alert("Blokir", "ID " + f[0] + " tidak ada");
                else
                {
                    me.blocked.add(f[0]);
                    alert("Info", f[0] + " diblokir");
                }
            } else
            if(type.equals("UNBL"))
            {
                if(f[0].length() == 0)
                    send("LIST", "", commaList(me.blocked), "51");
                else
                if(me.blocked.remove(f[0]))
                    alert("Info", f[0] + " tidak diblokir lagi");
                else
                    alert("Info", f[0] + " tidak diblokir");
            } else
            if(type.equals("OMSG"))
            {
                Account a = accounts.get(f[0]);
                if(a == null)
                    alert("Pesan oflen", "ID " + f[0] + " tidak ada");
                else
                {
                    if(!a.blocked.contains(me.id))
                        a.offline.add(new String[] { me.id, f[1], time() });
                    alert("Pesan oflen", "Pesan untuk " + a.id + " disimpan");
                }
            } else
            if(type.equals("ONLN") || type.equals("OFFL"))
            {
                List<String> names = new ArrayList<String>();
                for(String c : me.contacts)
                    if((accounts.get(c).status == 2) == type.equals("OFFL"))
                        names.add(c);
                send("LIST", "", commaList(names), "41");
            } else
            if(type.equals("PROF"))
            {
                me.profile = f;
                alert("Profil", "Profil tersimpan");
                send("SCRN", "6");
            } else
            if(type.equals("UPLD"))
                upload(me, f[0], f[1]);
            else
                rooms(me, type, f);
        }

        void rooms(Account me, String type, String f[])
        {
            if(type.equals("PAGE"))
            {
                List<String> names = list(rooms.keySet());
                List<String> page = new ArrayList<String>();
                int from = (Integer.parseInt(f[0]) - 1) * 5;
                for(int i = from; i < names.size() && i < from + 5; i++)
                    page.add("[" + rooms.get(names.get(i)).members.size() + "] " + names.get(i));
                if(page.isEmpty())
                    alert("Rum", "Halaman " + f[0] + " kosong");
                else
                    send("LIST", f[0], commaList(page), "48");
            } else
            if(type.equals("JOIN"))
                enter(me, me.id, f[0], "1");
            else
            if(type.equals("FREF"))
                favourites(me);
            else
            if(type.equals("ACTN"))
            {
                Set<String> members = members(f[0]);
                List<String> others = new ArrayList<String>();
                for(String m : members)
                    if(!m.equals(me.id) && !m.equals(multiOf(me, f[0])))
                        others.add(m);
                send("LIST", "", commaList(others), f[1]);
            } else
            if(type.equals("USRS") || type.equals("MEMB"))
                send("LIST", "", commaList(members(f[0])), "41");
            else
            if(type.equals("KICK"))
                kick(me, me.id, f[0], f[1]);
            else
            if(type.equals("MUTE"))
            {
                Room r = rooms.get(f[0]);
                if(r != null && r.members.contains(me.id))
                {
                    r.muted.add(f[1]);
                    roomInfo(f[0], f[1] + " didiamkan oleh " + me.id, "1");
                }
            } else
            if(type.equals("RREF"))
            {
                for(Map.Entry<String, Room> r : rooms.entrySet())
                    if(r.getValue().members.contains(me.id))
                        send("GMSG", "info", r.getKey(), r.getValue().members.size() + " user: " + commaList(r.getValue().members), time() + ":6:1");
            } else
            if(type.equals("GRUP"))
            {
                String group = "grup" + ++counter;
                Set<String> members = new LinkedHashSet<String>();
                members.add(me.id);
                groups.put(group, members);
                send("OPEN", group, "2");
                invite(group, f[1]);
                invite(group, f[0]);
            } else
            if(type.equals("GINV"))
            {
                if(groups.containsKey(f[0]) && groups.get(f[0]).contains(me.id))
                    invite(f[0], f[1]);
            } else
            if(type.equals("MULT"))
            {
                String id = f[1];
                if(!me.id.equals(multi.get(id)))
                {
                    alert("Multi", "ID multi " + id + " belum login");
                    return;
                }
                String c[] = f[0].split("#", 2);
                if(f[0].length() == 0)
                {
                    multi.remove(id);
                    for(Room r : rooms.values())
                        r.members.remove(id);
                    alert("Multi", id + " logout");
                } else
                if(c[0].equals("join"))
                    enter(me, id, c[1], "3");
                else
                if(c[0].equals("leave"))
                {
                    Room r = rooms.get(c[1]);
                    if(r != null && r.members.remove(id))
                    {
                        roomInfo(c[1], id + " keluar", "3");
                        send("CLOS", c[1]);
                    }
                } else
                if(c[0].equals("kick"))
                {
                    String k[] = c[1].split("%", 2);
                    kick(me, id, k[0], k[1]);
                }
            }
        }
    }

    Set<String> members(String name)
    {
        if(groups.containsKey(name))
            return groups.get(name);
        return rooms.containsKey(name) ? rooms.get(name).members : new LinkedHashSet<String>();
    }

    String multiOf(Account me, String room)
    {
        for(Map.Entry<String, String> m : multi.entrySet())
            if(m.getValue().equals(me.id) && members(room).contains(m.getKey()))
                return m.getKey();
        return "";
    }

    /** The values of a packet's fields, in order: marker (4), size (2), value. */
    static String[] fields(String p)
    {
        List<String> f = new ArrayList<String>();
        for(int i = 6; i + 6 <= p.length(); i += 6 + p.charAt(i + 4) * 256 + p.charAt(i + 5))
            f.add(p.substring(i + 6, i + 6 + p.charAt(i + 4) * 256 + p.charAt(i + 5)));
        return f.toArray(new String[0]);
    }

    static String commaList(java.util.Collection<String> items)
    {
        StringBuilder sb = new StringBuilder();
        for(String s : items)
            sb.append(s).append(',');
        return sb.toString();
    }

    /** The account that sits in a room as member (itself or, for a multi id, its owner). */
    Account owner(String member)
    {
        return accounts.get(multi.containsKey(member) ? multi.get(member) : member);
    }

    void letIn(Account me)
    {
        StringBuilder list = new StringBuilder(me.id + ";" + me.contacts.size() + ";");
        for(String c : me.contacts)
            list.append(c).append('%').append(accounts.get(c).status).append(';');
        me.client.send("CLST", list.toString());
        favourites(me);
        presence(me);
    }

    void favourites(Account me)
    {
        List<String> fav = new ArrayList<String>(me.favourites);
        for(String r : rooms.keySet())
            if(fav.size() < 5 && !fav.contains(r))
                fav.add(r);
        me.client.send("FAVS", fav.get(0), fav.get(1), fav.get(2), fav.get(3), fav.get(4));
    }

    void presence(Account me)
    {
        for(Account a : accounts.values())
            if(a.client != null && a.contacts.contains(me.id))
                a.client.send("STAT", me.id, "" + me.status, "1");
    }

    void leave(Account me)
    {
        me.client = null;
        me.status = 2;
        for(Room r : rooms.values())
            r.members.remove(me.id);
        presence(me);
    }

    void accept(Account me, Account a)
    {
        if(me.requests.remove(a.id) == null)
            return;
        if(me.contacts.add(a.id))
            me.client.send("STAT", a.id, "" + a.status, "3");
        if(a.contacts.add(me.id) && a.client != null)
        {
            a.client.send("STAT", me.id, "" + me.status, "3");
            a.client.send("ALRT", "15", "Teman baru", me.id + " menerima permintaanmu", base() + "img/" + me.id + ".png");
        }
    }

    void text(Account me, String chat, String text, String kind)
    {
        if(kind.equals("0"))
        {
            Account a = accounts.get(chat);
            if(a == null || a.blocked.contains(me.id))
                return;
            if(a.client != null)
                a.client.send("PMSG", me.id, text, time() + ":1");
            else
                a.offline.add(new String[] { me.id, text, time() });
            return;
        }
        String from = kind.equals("3") ? multiOf(me, chat) : me.id;
        Set<String> members = members(chat);
        if(!members.contains(from) || (rooms.containsKey(chat) && rooms.get(chat).muted.contains(from)))
            return;
        for(String m : list(members))
        {
            Account a = owner(m);
            if(a == null || a.client == null || a == me)
                continue;
            if(kind.equals("2"))
                a.client.send("RMSG", from, chat, text, time() + ":1");
            else
                a.client.send("GMSG", from, chat, text, time() + ":1:" + (multi.containsKey(m) ? "3" : "1"));
        }
    }

    void enter(Account me, String id, String room, String kind)
    {
        Room r = rooms.get(room);
        if(r == null)
        {
            me.client.alert("Rum", "Rum " + room + " tidak ada");
            return;
        }
        r.members.add(id);
        me.favourites.remove(room);
        me.favourites.add(0, room);
        if(me.favourites.size() > 5)
            me.favourites.remove(5);
        me.client.send("OPEN", room, kind);
        roomInfo(room, id + " masuk, " + r.members.size() + " user", kind);
    }

    void kick(Account me, String id, String room, String user)
    {
        Room r = rooms.get(room);
        if(r == null || !r.members.contains(id) || !r.members.remove(user))
            return;
        Account a = owner(user);
        if(a != null && a.client != null)
        {
            a.client.alert("Rum", "Kamu ditendang dari " + room + " oleh " + id);
            a.client.send("CLOS", room);
        }
        roomInfo(room, user + " ditendang oleh " + id, "1");
    }

    void roomInfo(String room, String text, String kind)
    {
        for(String m : list(members(room)))
        {
            Account a = owner(m);
            if(a != null && a.client != null)
                a.client.send("GMSG", "info", room, text, time() + ":6:" + (multi.containsKey(m) ? "3" : "1"));
        }
    }

    void invite(String group, String id)
    {
        Account a = accounts.get(id);
        if(a == null || a.client == null)
            return;
        groups.get(group).add(id);
        a.client.send("PULL", group, id);
        for(String m : groups.get(group))
            if(accounts.get(m).client != null)
                accounts.get(m).client.send("RMSG", "info", group, id + " masuk grup", time() + ":6");
    }

    void receiveUpload(Socket s)
    {
        daemon(() -> {
            InputStream in = s.getInputStream();
            String slot = "";
            int c;
            while((c = in.read()) != '\n' && c != -1)
                slot += (char)c;
            byte data[] = in.readAllBytes();
            s.close();
            synchronized(this)
            {
                String to[] = slots.remove(slot);
                if(to == null)
                    return;
                files.put(slot, data);
                Account a = accounts.get(to[0]);
                String url = base() + "files/" + slot;
                if(a == null || a.client == null || a.blocked.contains(to[1]))
                    return;
                if(to[2].equals("3"))
                {
                    a.client.send("VWAI", url);
                    a.client.send("FILE", to[1], url, "Pesan suara dari " + to[1], "5");
                } else
                    a.client.send("FILE", to[1], url, "Gambar dari " + to[1], "6");
            }
        });
    }

    synchronized void upload(Account me, String to, String kind)
    {
        String slot = (kind.equals("3") ? "voice" : "pic") + ++counter + (kind.equals("3") ? ".wav" : ".png");
        slots.put(slot, new String[] { to, me.id, kind });
        me.client.send("FILE", to, "127.0.0.1:" + uploadPort, slot, kind);
    }

    /* ---------------- HTTP: web pages, files, multi login, SMS gateway ---------------- */

    Map<String, String> query(String q) throws Exception
    {
        Map<String, String> m = new HashMap<String, String>();
        if(q == null)
            return m;
        for(String p : q.split("&"))
        {
            int i = p.indexOf('=');
            if(i > 0)
                m.put(p.substring(0, i), URLDecoder.decode(p.substring(i + 1), "ISO-8859-1"));
        }
        return m;
    }

    /** The account whose session token starts s, and the rest of s after the token. */
    Object[] session(String s)
    {
        if(s != null)
            for(Account a : accounts.values())
                if(s.startsWith(token(a)))
                    return new Object[] { a, s.substring(token(a).length()) };
        return null;
    }

    void web(HttpExchange x)
    {
        try
        {
            String path = x.getRequestURI().getPath().substring(1);
            Map<String, String> q = query(x.getRequestURI().getRawQuery());
            Map<String, String> form = query(new String(x.getRequestBody().readAllBytes(), "ISO-8859-1"));
            byte body[];
            synchronized(this)
            {
                body = page(path, q, form);
            }
            int code = body == null ? 404 : 200;
            if(body == null)
                body = "<html><p>Tidak ada</p></html>".getBytes();
            x.sendResponseHeaders(code, body.length);
            x.getResponseBody().write(body);
        }
        catch(Exception e)
        {
            try { x.sendResponseHeaders(500, -1); } catch(Exception e2) { }
        }
        x.close();
    }

    byte[] page(String path, Map<String, String> q, Map<String, String> form) throws Exception
    {
        if(path.equals("iplist"))
            return html("<ip>127.0.0.1</ip><port>" + tcpPort + "</port>");
        if(path.equals("sms"))
            return sms(q.get("to"), q.get("text"));
        if(path.startsWith("files/"))
            return files.get(path.substring(6));
        if(path.startsWith("img/"))
            return avatar(path.substring(4));
        if(path.equals("forgot.php"))
        {
            Account a = accounts.get(("" + q.get("id")).trim().toLowerCase());
            if(a == null)
                return html("<title>Lupa password</title><p>ID " + q.get("id") + " tidak dikenal</p>");
            return html("<title>Lupa password</title><p>Password " + a.id + " sudah dikirim ke " + a.email + "</p>");
        }
        if(path.equals("multi.php"))
        {
            Account m = accounts.get(q.get("id"));
            Account owner = accounts.get(q.get("regid"));
            if(m == null || owner == null || !m.password.equals(form.get("pass")))
                return html("ERROR");
            multi.put(m.id, owner.id);
            if(owner.client != null)
                owner.client.send("OPEN", owner.favourites.isEmpty() ? rooms.keySet().iterator().next() : owner.favourites.get(0), "3");
            return html("OK " + m.id);
        }
        Object s[] = session(path.endsWith(".php") ? q.get("s") : path);
        if(s == null)
            return null;
        Account me = (Account)s[0];
        String rest = (String)s[1];
        if(path.equals("profiles.php"))
        {
            Account a = accounts.get(rest.endsWith(me.id) ? rest.substring(0, rest.length() - me.id.length()) : rest);
            if(a == null)
                return html("<title>Profil</title><p>Tidak ada</p>");
            String labels[] = { "Nama", "Umur", "Kota", "Hobi", "Tentang" };
            StringBuilder sb = new StringBuilder("<title>Profil " + a.id + "</title><img src=\"" + base() + "img/" + a.id + ".png\" /><b>" + a.name + "</b>");
            for(int i = 0; i < 5; i++)
                sb.append("<li>" + labels[i] + ": " + a.profile[i] + "</li>");
            return html(sb.toString());
        }
        if(path.equals("rename.php"))
        {
            if(q.get("name") != null && q.get("name").length() > 0)
                me.name = q.get("name");
            return account(me);
        }
        if(path.equals("accounts.php"))
            return account(me);
        if(path.equals("offline.php"))
        {
            StringBuilder sb = new StringBuilder("<title>Pesan oflen</title><p>" + me.offline.size() + " pesan menunggu</p>");
            for(String m[] : me.offline)
                sb.append("<li>" + m[0] + ": " + m[1] + "</li>");
            return html(sb.toString());
        }
        if(rest.equals(me.id))
            return html("<title>Home " + me.id + "</title><center>Halo " + me.name + "</center><font color=\"#008800\">" + me.contacts.size() + " teman, " + me.requests.size() + " permintaan</font>"
                + "<a href=\"" + base() + "accounts.php?s=" + token(me) + me.id + "\">Akun saya</a><a href=\"" + base() + "offline.php?s=" + token(me) + me.id + "\">Pesan oflen</a>");
        return null;
    }

    byte[] account(Account me) throws Exception
    {
        return html("<title>Akun " + me.id + "</title><img src=\"" + base() + "img/" + me.id + ".png\" /><p>Nama: " + me.name + "</p><font color=\"#0000FF\">Email: " + me.email + "</font>"
            + "<a href=\"" + base() + token(me) + me.id + "\">Home</a>"
            + "<form action=\"" + base() + "rename.php\"><input type=\"hidden\" name=\"s\" value=\"" + token(me) + me.id + "\" /><input type=\"text\" name=\"name\" value=\"" + me.name + "\" /><input type=\"submit\" value=\"Ganti nama\" /></form>");
    }

    static byte[] html(String s) throws Exception
    {
        return ("<html>\n" + s.replace("><", ">\n<") + "\n</html>").getBytes("ISO-8859-1");
    }

    /** A small picture for an id, drawn from its letters. */
    static byte[] avatar(String name) throws Exception
    {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(24, 24, java.awt.image.BufferedImage.TYPE_INT_RGB);
        int h = name.hashCode();
        for(int y = 0; y < 24; y++)
            for(int x = 0; x < 24; x++)
                img.setRGB(x, y, ((x / 6 + y / 6 * 4) & 1) == 0 ? (h & 0xFFFFFF) : 0xFFFFFF);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** The SMS gateway: an invitation is logged, an authentication code lets its account in. */
    byte[] sms(String to, String text) throws Exception
    {
        smsLog.add(to + ":" + text);
        String w[] = ("" + text).split(" ");
        if(smsNumber.equals(to) && w.length == 3 && w[0].equals("AUTH"))
        {
            Account a = accounts.get(w[1]);
            if(a == null || !a.authCode.equals(w[2]))
                return html("WRONG CODE");
            a.authenticated = true;
            if(a.client != null)
            {
                a.client.alert("Autentikasi", "ID " + a.id + " sudah aktif");
                letIn(a);
            }
        }
        return html("OK");
    }
}
