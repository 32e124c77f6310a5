/*
 * The canvas every screen is drawn on, and the listener of the text boxes. Each screen is a list
 * of rows (labels, text fields, check boxes, radio groups, buttons, list items) that build makes
 * from AppState; a row's command line goes to CommandHandler.dispatchCommand when the row is
 * picked. Screens 5, 6 and 7 have a left and a right soft-key menu, the right one in tabs
 * (tabMode). The header shows the title and the four blink marks, the bottom bar the notice or
 * the status text and the soft-key labels, and the alert lies over every screen until a soft key
 * closes it.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

/**
 * Rows live in the three parallel vectors below; build fills them, and paint, keyPressed and the
 * helpers read them by row index.
 */
public final class MainCanvas extends Canvas implements CommandListener
{
    /**
     * Emoticons and symbols offered on screen 21; a pick goes to command 47, like a quick text.
     */
    private static final String SYMBOLS[] = {
        ":)", ":(", ":D", ";)", ":P", ":O", "<3", "^_^", "T_T", "@", "#", "&", "$", "%", "?", "!", "~"
    };
    /**
     * Row i's label, command line and text colour; an empty command marks a row that cannot be
     * selected or highlighted.
     */
    Vector labels = new Vector();
    Vector commands = new Vector();
    private Vector colors = new Vector();
    private String title = "";
    /**
     * 0 when no soft-key menu is open, 1 for the left menu, 2 for the right.
     */
    int menuOpen = 0;
    /**
     * First row drawn by paintRows; paintedScreen lets it start again at 0 whenever the screen
     * changes.
     */
    private int firstVisible = 0;
    private int paintedScreen = -1;
    private Font font;

    public MainCanvas()
    {
        setFullScreenMode(true);
        // The default font gives a first line height; paint replaces it with the chosen size.
        font = Font.getDefaultFont();
        AppState.lineHeight = font.getHeight();
    }

    private void add(String label, String command)
    {
        add(label, command, 0);
    }

    private void add(String label, String command, int color)
    {
        labels.addElement(label);
        commands.addElement(command);
        colors.addElement(new Integer(color));
    }

    /**
     * Field rows carry the field index as the second "="-separated part, which keyPressed reads to
     * load the text box.
     */
    private void field(String label, int i)
    {
        String value = AppState.fields[i];
        // A set password shows as four stars whatever its length.
        if(i == 6 || i == 27 || i == 41)
            value = value.length() > 0 ? "****" : "";
        add(label + ": " + value, "-1=" + i + "=[textbox]=");
    }

    private void check(String label, int i)
    {
        // The setting index follows the [checkbox] tag.
        add((AppState.settings[i] == 1 ? "[x] " : "[ ] ") + label, "-1=0=[checkbox]=" + i + "=");
    }

    private void radio(String label, int sel, int from, int to)
    {
        // A radio row carries its own index and the first and last index of its group, e.g.
        // "[radio]=3=2=4=" for the medium font among sizes 2 to 4.
        add((AppState.radioValues[sel] == 1 ? "(o) " : "( ) ") + label, "[radio]=" + sel + "=" + from + "=" + to + "=");
    }

    /** Makes the rows of the current screen. */
    synchronized void build()
    {
        // Rows are rebuilt from scratch on each call, so state changed elsewhere shows at the next
        // paint.
        labels.removeAllElements();
        commands.removeAllElements();
        colors.removeAllElements();
        int s = AppState.screen;
        title = "max99";
        // Keeps selectedName in step with selectedIndex; an index past the end leaves the old
        // name.
        if(AppState.selectedIndex < AppState.groupNames.size())
            AppState.selectedName = "" + AppState.groupNames.elementAt(AppState.selectedIndex);
        // Button commands are "screen=button=", so CommandHandler tells screens and buttons apart
        // by the first two parts. Screens with no branch here, such as 12 and 19, get no rows and
        // the title max99.
        if(s == 2)
        {
            title = "Masuk";
            field("ID", 5);
            field("Password", 6);
            check("Simpan password", 0);
            check("Masuk tersembunyi", 1);
            add("Masuk", "2=0=");
            add("Daftar", "2=1=");
            add("Server", "2=2=");
            add("Lupa password", "2=3=");
            add("Autentikasi SMS", "2=4=");
        } else
        if(s == 0)
        {
            title = "Daftar";
            field("ID", 0);
            field("Password", 1);
            field("Nama", 2);
            field("Email", 3);
            field("No HP", 4);
            add("Daftar", "0=0=");
        } else
        if(s == 1)
        {
            title = "Autentikasi";
            // Without the alternate login the auth code is shown as a row with an empty command,
            // so the cursor skips it.
            if(AppState.useAlternate == 1)
            {
                field("ID", 40);
                field("Password", 41);
            } else
                add("Kode: " + AppState.authCode, "");
            add("Autentikasi aku", "1=0=");
            add("Kembali", "1=1=");
            add("Bantuan", "1=2=");
        } else
        if(s == 3)
        {
            title = "Server";
            field("IP", 7);
            field("Port", 8);
            add("Simpan", "3=0=");
            add("Cari IP", "3=1=");
        } else
        if(s == 4)
        {
            title = "Lupa password";
            field("ID", 9);
            add("Kirim", "4=0=");
        } else
        if(s == 5)
            buildContacts();
        else
        if(s == 6)
        {
            title = "Rum";
            // Favourite rooms use 1 as their third part, the mark that lets the pound key send
            // them again with 2.
            for(int i = 0; i < 5; i++)
                if(AppState.favourites[i].length() > 0)
                    add(AppState.favourites[i], "6=" + i + "=1=" + AppState.favourites[i] + "=");
            add("Onlen list", "6=0=0=");
            add("Oflen list", "6=1=0=");
        } else
        if(s == 7)
            title = AppState.groupNames.size() == 0 ? "Chat" : "" + AppState.groupNames.elementAt(AppState.selectedIndex);
        else
        if(s == 8)
        {
            title = "Settings";
            check("Bunyi pesan baru", 2);
            check("Tampilkan jam", 3);
            check("Tampilkan status", 4);
            check("Notis kontak", 5);
            check("Sembunyikan oflen", 6);
            check("Ketik langsung", 7);
            radio("Tema biru", 0, 0, 1);
            radio("Tema hitam", 1, 0, 1);
            radio("Huruf kecil", 2, 2, 4);
            radio("Huruf sedang", 3, 2, 4);
            radio("Huruf besar", 4, 2, 4);
            add("Simpan", "8=0=");
            add("QText", "8=1=");
            add("Key map", "8=2=");
            add("Sapaan", "8=3=");
        } else
        if(s == 9)
        {
            title = "Undang via SMS";
            field("No HP", 12);
            field("Nama kamu", 22);
            add("Undang", "9=0=");
        } else
        if(s == 10)
        {
            title = "Permintaan teman";
            int n = AppState.pendingIds.size();
            if(n > 0)
            {
                add("Dari: " + AppState.pendingIds.elementAt(n - 1) + " (" + n + ")", "");
                add("" + AppState.pendingTexts.elementAt(n - 1), "");
            }
            add("Terima", "10=0=");
            add("Tolak", "10=1=");
            add("Nanti", "10=2=");
            add("Hapus semua", "10=3=");
            add("Terima semua", "10=4=");
        } else
        if(s == 11)
        {
            title = "Profil";
            field("Nama", 17);
            field("Umur", 18);
            field("Kota", 19);
            field("Hobi", 20);
            field("Tentang", 21);
            add("Simpan", "11=0=");
        } else
        if(s == 13)
        {
            title = "Tambah kontak";
            field("ID", 10);
            field("Pesan", 11);
            add("Tambah", "13=0=");
        } else
        if(s == 14)
            buildPage();
        else
        if(s == 15 || s == 16 || s == 17)
        {
            title = s == 15 ? "Join rum" : s == 16 ? "Blokir" : "Unblokir";
            // Each of these three screens edits its own field: 15 uses 23, 16 uses 24, 17 uses 25.
            field(s == 15 ? "Rum" : "ID", 8 + s);
            add(title, s + "=0=");
        } else
        if(s == 18)
        {
            title = "Multi";
            field("ID multi", 26);
            field("Password", 27);
            add("Simpan", "18=0=");
            add("Login", "18=1=");
            add("Logout", "18=2=");
            add("Bantuan", "18=3=");
        } else
        if(s == 20)
        {
            title = AppState.menuTitle;
            // Each row repeats the item text in its command, so the handler needs no index into
            // menuItems.
            for(int i = 0; i < AppState.menuItems.length; i++)
                add(AppState.menuItems[i], "-1=" + AppState.menuAction + "=[list]=" + AppState.menuItems[i] + "=");
        } else
        if(s == 21)
        {
            title = "Emoticon";
            for(int i = 0; i < SYMBOLS.length; i++)
                add(SYMBOLS[i], "-1=47=[list]=" + SYMBOLS[i] + "=");
        } else
        if(s == 22)
        {
            title = "Pesan oflen";
            field("Ke", 28);
            field("Pesan", 29);
            add("Kirim", "22=0=");
        } else
        if(s == 23)
        {
            title = "QText";
            for(int i = 0; i < 10; i++)
                field("QText " + (i + 1), 30 + i);
            add("Simpan", "23=0=");
        } else
        if(s == 24)
        {
            title = "Gambar";
            add(AppState.imageTitle, "");
            // The \001 mark makes paintRows draw the picture stored under key "-1" instead of
            // text.
            add("\001-1", "");
            // A named picture offers view and save; otherwise Kirim appears only once the camera
            // has taken a picture.
            if(AppState.imageName.length() > 0)
            {
                add("Lihat", "24=0=" + AppState.imageName + "=");
                add("Simpan", "24=1=" + AppState.imageName + "=");
            } else
            if(ImageSender.picture != null)
                add("Kirim", "[picture]=0=");
            add("Kembali", "24=2=");
        } else
        if(s == 25)
        {
            title = "Pesan suara";
            add(AppState.voiceTitle, "");
            add("Putar", "25=0=" + AppState.voiceName + "=");
            add("Kembali", "25=1=");
        } else
        if(s == 26)
        {
            title = "Key map";
            field("Soft kiri", 43);
            field("Soft kanan", 44);
            add("Simpan", "26=0=");
            add("Kembali", "26=1=");
        } else
        if(s == 27)
        {
            title = "Chat dgn ID";
            field("ID", 45);
            add("Chat", "27=0=");
        } else
        if(s == 28)
        {
            title = "Sapaan";
            field("Sapaan", 46);
            add("Simpan", "28=0=");
        }
    }

    private void buildContacts()
    {
        // Own ID, trimmed and in lower case, as title.
        title = AppState.fields[5].trim().toLowerCase();
        String groups[][] = { AppState.onlineContacts, AppState.offlineContacts };
        String names[] = { "Onlen", "Oflen" };
        int row = 0;
        for(int g = 0; g < 2; g++)
        {
            // With "hide offline" ticked, the offline group loses even its header row.
            if(g == 1 && AppState.settings[6] == 1)
                break;
            // Header rows carry a command that toggles their group; "+" marks a folded one.
            add((AppState.groupFlags[g] == 1 ? "+ " : "- ") + names[g] + " (" + groups[g].length + ")", "-1=0=[group]=" + g + "=", 0x003399);
            if(AppState.groupFlags[g] == 1)
                continue;
            // row counts contact rows across both groups, so offline rows continue the numbering:
            // with 3 online contacts the first offline row is 3; a folded group adds nothing.
            for(int i = 0; i < groups[g].length; i++)
            {
                // The last two characters are a separator and the status digit: "abc,1" gives name
                // abc and status 1, drawn green; any other digit is grey.
                String name = groups[g][i].substring(0, groups[g][i].length() - 2);
                String status = groups[g][i].substring(groups[g][i].length() - 1);
                add("  " + name + " [" + status + "]", "5=" + row++ + "=1=" + name + "=", status.equals("1") ? 0x008800 : 0x888888);
            }
        }
        // Page rows use 0 as third part, unlike contacts' 1, so the pound key ignores them.
        String pages[] = { "Profil", "Akun", "Home", "Pesan oflen", "Halaman saya", "Settings" };
        for(int i = 0; i < pages.length; i++)
            add(pages[i], "5=" + i + "=0=");
    }

    /** Rows of the web page on screen 14, from HtmlParser's parallel lists. */
    private void buildPage()
    {
        String action = "";
        int form = 0;
        // Text inputs take fields from 50 up, in page order; formQuery counts them the same way.
        int input = 50;
        int n = HtmlParser.texts.size();
        // IMG rows are keyed by their entry index, the same key ImageLoader stores the picture
        // under.
        for(int i = 0; i < n; i++)
        {
            String text = "" + HtmlParser.texts.elementAt(i);
            String tag = "" + HtmlParser.tags.elementAt(i);
            if(tag.equals("TITLE"))
                title = text;
            else
            if(tag.equals("A"))
            {
                // An A entry holds the href and the next entry its link text, so i steps past
                // both. Row commands use '*' separators, with 0 for full http addresses and 1 for
                // others.
                String href = text;
                text = "" + HtmlParser.texts.elementAt(++i);
                add(text, (href.startsWith("http") ? "-2*0*" : "-2*1*") + href + "*", 0x0000CC);
            } else
            if(tag.equals("FONT"))
            {
                // A FONT entry is a hex colour, e.g. "CC0000", for the text in the next entry.
                int color = Integer.parseInt(text, 16);
                add("" + HtmlParser.texts.elementAt(++i), "", color);
            } else
            if(tag.equals("IMG"))
                add("\001" + i, "");
            else
            if(tag.equals("FORM"))
            {
                // Only the latest form start is kept; buttons after it build their query from it.
                action = text;
                form = i;
            } else
            if(tag.equals("INPUT_TXT"))
            {
                // The page's default value fills the field only while it is empty, so typed text
                // survives rebuilds.
                if(AppState.fields[input].length() == 0)
                    AppState.fields[input] = "" + HtmlParser.texts.elementAt(i + 1);
                field(text, input++);
                // The default value sits in the next entry and is stepped over here; HIDDEN
                // entries likewise skip their value and make no row.
                i++;
            } else
            if(tag.equals("HIDDEN"))
                i++;
            else
            if(tag.equals("INPUT_BTN"))
                add("[" + text + "]", "-2*0*" + action + "?" + formQuery(form, i) + "*");
            else
                add(tag.equals("LI") ? "- " + text : text, "", tag.equals("B") || tag.equals("TITLE") ? 0x000066 : 0);
        }
    }

    /** The query of the form that starts at entry from, with the values of its fields. */
    private String formQuery(int from, int to)
    {
        String query = "";
        int input = 50;
        // Scans from entry 0, not from the form, so the running field index counts every earlier
        // text input and matches buildPage's numbering; only entries after from join the query.
        for(int i = 0; i < to; i++)
        {
            String tag = "" + HtmlParser.tags.elementAt(i);
            boolean text = tag.equals("INPUT_TXT");
            if(!text && !tag.equals("HIDDEN"))
                continue;
            // Each input's name is in entry i and a hidden value in i + 1; i then steps past the
            // value.
            String value = text ? AppState.fields[input++] : "" + HtmlParser.texts.elementAt(i + 1);
            if(i > from)
                query += (query.length() > 0 ? "&" : "") + HtmlParser.texts.elementAt(i) + "=" + escape(value);
            i++;
        }
        return query;
    }

    private static String escape(String s)
    {
        // These characters would clash with query or row-command syntax ('*' splits the command),
        // so they become %XX.
        String special = "%&=*?# +";
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            // Adding 256 forces three hex digits before the first is cut: space (32) gives 288 =
            // 0x120, "120", then "%20".
            if(special.indexOf(c) >= 0)
                sb.append('%').append(Integer.toHexString(256 + c).substring(1).toUpperCase());
            else
                sb.append(c);
        }
        return sb.toString();
    }

    /** Items of the open soft-key menu: 1 the left one, 2 the right one in its tab. */
    private String[] menu(int which)
    {
        int s = AppState.screen;
        // kind is -1 off the chat screen, so the chat menus are only reached on screen 7.
        int kind = kind();
        if(which == 1)
        {
            if(s == 5)
                return new String[] { "Tambah kontak", "Halaman web", "Daftar rum", "Settings", "Lainnya", "Logout", "Exit" };
            if(s == 6)
                return new String[] { "Rum dan blokir", "Profil", "Yang nunggu", "Onlen", "Oflen", "Multi" };
            if(kind == 0)
                return new String[] { "Kontak", "Profil", "Kirim gambar", "Kirim suara", "Bikin grup", "Simpan", "Tutup" };
            if(kind == 1)
                return new String[] { "Tendang", "Chat", "Diamkan", "Profil", "Lainnya", "User list" };
            if(kind == 2)
                return new String[] { "Undang teman", "Profil", "Chat", "Lainnya", "Member" };
            // Any other chat kind, such as 3, gets this menu.
            return new String[] { "Tendang", "Balas", "Lainnya", "Join", "Setup multi", "Leave" };
        }
        // keyPressed sets tabMode when the right key opens this menu; a left-menu pick can set it
        // through tabOf, and if that command then requests a menu, run opens the right menu in
        // that tab.
        int tab = AppState.tabMode;
        if(s == 5 && tab == 1)
            return new String[] { "Profil", "Akun", "Home", "Pesan oflen", "Halaman saya" };
        if(s == 5 && tab == 2)
            return new String[] { "Hal 1", "Hal 2", "Hal 3", "Hal 4", "Hal 5" };
        if(s == 5)
            return new String[] { "Undang via SMS", "Refresh", "Bersihkan layar", "Chat dgn ID", "Sembunyi" };
        if(s == 6)
            return new String[] { "Join rum", "Blokir", "Unblokir" };
        // The right key gives a kind-0 chat tab 5, so this list shows only when tabMode is 0 by
        // other means, such as left item 0 through tabOf.
        if(kind == 0 && tab == 0)
            return new String[] { "Tambah kontak", "Tolak" };
        if(kind == 1)
            return new String[] { "Simpan chat", "Salin baris", "Refresh rum" };
        if(kind == 3)
            return new String[] { "Tendang", "Chat", "User list" };
        return new String[] { "Simpan chat", "Salin baris" };
    }

    /** The tab a left-menu item opens, or -1 when the item has its own action. */
    private int tabOf(int item)
    {
        int s = AppState.screen;
        int kind = kind();
        if(s == 5)
            return item == 1 || item == 2 || item == 4 ? item : -1;
        if(s == 6)
            return item == 0 ? 0 : -1;
        if(kind == 0)
            return item == 0 || item == 5 ? item : -1;
        if(kind == 2)
            return item == 3 ? 3 : -1;
        return -1;
    }

    private int kind()
    {
        if(AppState.screen != 7 || AppState.groupKinds.size() == 0)
            return -1;
        // The selected chat's kind, stored as decimal text.
        return Integer.parseInt("" + AppState.groupKinds.elementAt(AppState.selectedIndex));
    }

    private boolean isLeft(int key)
    {
        // With no mapping the left soft key is code -6 and the right one -7.
        return isKey(AppState.leftSoftKey, key, -6);
    }

    private boolean isRight(int key)
    {
        return isKey(AppState.rightSoftKey, key, -7);
    }

    /** A saved key code that is not a whole number (or none) maps nothing: the soft key stays. */
    private boolean isKey(String map, int key, int soft)
    {
        try
        {
            return key == Integer.parseInt(map);
        }
        catch(Exception exception)
        {
            return key == soft;
        }
    }

    private int action(int key)
    {
        try
        {
            // getGameAction throws for codes that are not keys; those count as no game action.
            return getGameAction(key);
        }
        catch(Exception exception)
        {
            return 0;
        }
    }

    private void run(String line)
    {
        // The line passes through AppState because dispatchCommand takes no arguments.
        AppState.commandLine = line;
        CommandHandler.dispatchCommand();
        // Rows are rebuilt at once, since the command may change screen or data.
        build();
        if(AppState.menuRequested == 1)
        {
            AppState.menuRequested = 0;
            AppState.menuCursor = 0;
            menuOpen = 2;
        }
        repaint();
    }

    private void select(int index)
    {
        if(AppState.groupNames.size() == 0)
            return;
        // Wraps both ways: with 3 chats, index -1 gives (-1 + 3) % 3 = 2 and index 3 gives 0.
        // Showing a chat marks it read.
        AppState.selectedIndex = (index + AppState.groupNames.size()) % AppState.groupNames.size();
        AppState.selectedName = "" + AppState.groupNames.elementAt(AppState.selectedIndex);
        AppState.unreadFlags.setElementAt("0", AppState.selectedIndex);
    }

    protected synchronized void keyPressed(int key)
    {
        int game = action(key);
        boolean left = isLeft(key);
        boolean right = isRight(key);
        int s = AppState.screen;
        // An open alert takes every key; only a soft key closes it.
        if(AppState.alertVisible == 1)
        {
            if(left || right)
                AppState.alertVisible = 0;
            repaint();
            return;
        }
        if(menuOpen != 0)
        {
            // The cursor wraps: up on item 0 of a 7-item menu moves to 6.
            int n = menu(menuOpen).length;
            if(right)
                menuOpen = 0;
            else
            if(game == UP)
                AppState.menuCursor = (AppState.menuCursor + n - 1) % n;
            else
            if(game == DOWN)
                AppState.menuCursor = (AppState.menuCursor + 1) % n;
            else
            if(left || game == FIRE)
            {
                int item = AppState.menuCursor;
                int which = menuOpen;
                // The menu is closed before run, so a command that requests a menu can open it
                // again.
                menuOpen = 0;
                if(which == 1 && tabOf(item) >= 0)
                    AppState.tabMode = tabOf(item);
                // The pick goes out as "screen=item=3=" for the left menu or "=4=" for the right,
                // e.g. "5=5=3=" for Logout on the contact list.
                run(s + "=" + item + "=" + (which == 1 ? 3 : 4) + "=");
                return;
            }
            repaint();
            return;
        }
        if(s == 7 && AppState.editing == 1)
        {
            // On phones where 5 also means FIRE, the key types a '5' instead of opening the list.
            if(game == FIRE && key != KEY_NUM5)
            {
                // Command 50 handles these picks; back from the list returns to the chat.
                AppState.menuItems = new String[] { "Kirim", "Add emoticon", "Add QText", "Masukan simbol" };
                AppState.menuTitle = "Ketik";
                AppState.menuAction = "50";
                AppState.previousScreen = 7;
                AppState.scrollPositions[20] = 0;
                AppState.screen = 20;
            } else
            if(key == 8 || key == -8)
            {
                // Codes 8 and -8 delete the last character; printable codes 32 to 255 are typed as
                // characters.
                if(AppState.inputBuffer.length() > 0)
                    AppState.inputBuffer = AppState.inputBuffer.substring(0, AppState.inputBuffer.length() - 1);
            } else
            if(key >= 32 && key < 256)
                AppState.inputBuffer += (char)key;
            else
            if(right)
                AppState.editing = 0;
            repaint();
            return;
        }
        if(s == 5 || s == 6 || s == 7)
        {
            if(left)
            {
                menuOpen = 1;
                AppState.menuCursor = 0;
                repaint();
                return;
            }
            if(right)
            {
                // The right key picks the tab: 4 on the contact list, 5 for kind-0 chats, 3 for
                // kind-2 chats, 0 otherwise.
                AppState.tabMode = s == 5 ? 4 : kind() == 0 ? 5 : kind() == 2 ? 3 : 0;
                menuOpen = 2;
                AppState.menuCursor = 0;
                repaint();
                return;
            }
            if(key == KEY_STAR)
            {
                // Star cycles contacts, rooms, chat and back to contacts; with no chat open, rooms
                // go straight to contacts.
                AppState.screen = s == 5 ? 6 : s == 6 && AppState.groupNames.size() > 0 ? 7 : 5;
                repaint();
                return;
            }
        }
        if(s == 7)
        {
            if(game == LEFT || game == RIGHT)
                select(AppState.selectedIndex + (game == LEFT ? -1 : 1));
            else
            if(game == FIRE && AppState.groupNames.size() > 0)
            {
                // With "typing straight" ticked, keys go to inputBuffer; otherwise the system text
                // box opens with this canvas as its listener.
                if(AppState.settings[7] == 1)
                    AppState.editing = 1;
                else
                {
                    max99.curr = AppState.inputBox;
                    max99.dsp.setCurrent(AppState.inputBox);
                    AppState.inputBox.setCommandListener(this);
                }
            }
            repaint();
            return;
        }
        // Rows must be current before the cursor and the row command are read.
        build();
        int n = labels.size();
        int sel = AppState.scrollPositions[s];
        if(game == UP || game == DOWN)
        {
            int step = game == UP ? -1 : 1;
            // Moves to the next row with a command in that direction, passing label rows; at
            // either end the cursor stays.
            for(int i = sel + step; i >= 0 && i < n; i += step)
                if(("" + commands.elementAt(i)).length() > 0)
                {
                    AppState.scrollPositions[s] = i;
                    break;
                }
            repaint();
            return;
        }
        if(right)
        {
            // Back target by screen number; 0 means previousScreen, but a screen that is its own
            // previous screen goes to the contact list. E.g. from screen 3 back goes to 2, from 21
            // to 7.
            int back[] = { 2, 5, 2, 2, 2, 5, 5, 5, 5, 5, 5, 6, 5, 5, 0, 6, 6, 6, 6, 5, 0, 7, 5, 8, 5, 5, 8, 5, 8 };
            // The authentication screen goes back through its own Kembali command.
            if(s == 1)
                run("1=1=");
            else
                AppState.screen = back[s] == 0 ? (AppState.previousScreen == s ? 5 : AppState.previousScreen) : back[s];
            repaint();
            return;
        }
        // A cursor past the end or on a label row moves to the first row with a command, or to the
        // last row.
        if(sel >= n || ("" + commands.elementAt(sel)).length() == 0)
            for(sel = 0; sel < n - 1 && ("" + commands.elementAt(sel)).length() == 0; sel++);
        if(n == 0 || ("" + commands.elementAt(sel)).length() == 0)
            return;
        String line = "" + commands.elementAt(sel);
        // A field row loads its box first: the index comes from the command, the value from
        // fields, and the title from the label up to ':', e.g. "Port: 5000" gives "Port".
        if((left || game == FIRE) && line.indexOf("[textbox]") > 0)
        {
            AppState.textIndex = Integer.parseInt(CommandHandler.split(line, '=')[1]);
            AppState.textBoxes[AppState.textIndex].setString(AppState.fields[AppState.textIndex]);
            AppState.textBoxes[AppState.textIndex].setTitle(("" + labels.elementAt(sel)).substring(0, ("" + labels.elementAt(sel)).indexOf(':')));
        }
        if(left || game == FIRE)
            run(line);
        else
        if(key == KEY_POUND && (s == 5 || s == 6))
        {
            // Pound on a contact or favourite row sends the same row with 2 as its third part:
            // "5=3=1=abc=" becomes "5=3=2=abc=".
            String part[] = CommandHandler.split(line, '=');
            if(part[2].equals("1"))
                run(part[0] + "=" + part[1] + "=2=" + part[3] + "=");
        }
    }

    protected void keyRepeated(int key)
    {
        // Held keys repeat as presses, so holding up or down keeps scrolling.
        keyPressed(key);
    }

    public void commandAction(Command c, Displayable d)
    {
        if(d == AppState.inputBox)
        {
            // Only the message box has these commands; its Kembali just returns to the canvas.
            if(c == AppState.sendCommand)
                AppState.appendToInput(0);
            else
            if(c == AppState.emoticonCommand)
                AppState.screen = 21;
            else
            if(c == AppState.qtextCommand)
                AppState.addQText();
        } else
        if(c == AppState.okCommand)
            AppState.fields[AppState.textIndex] = ((TextBox)d).getString();
        // Every command ends back on the canvas.
        max99.curr = this;
        max99.dsp.setCurrent(this);
        repaint();
    }

    protected synchronized void paint(Graphics g)
    {
        int w = getWidth();
        int h = getHeight();
        // Large wins over medium; with neither chosen the font is small.
        int size = AppState.radioValues[4] == 1 ? Font.SIZE_LARGE : AppState.radioValues[3] == 1 ? Font.SIZE_MEDIUM : Font.SIZE_SMALL;
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, size);
        int lh = font.getHeight();
        AppState.lineHeight = lh;
        AppState.viewWidth = w;
        AppState.viewY = h - lh - 2;
        // A menu requested from another thread opens here on the next paint.
        if(AppState.menuRequested == 1)
        {
            AppState.menuRequested = 0;
            menuOpen = 2;
        }
        build();
        int theme = AppState.radioValues[1] == 1 ? 0x000000 : 0x003366;
        g.setFont(font);
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, w, h);
        int y = lh + 10;
        if(AppState.screen == 7)
            y = paintChat(g, y, w, lh);
        else
            y = paintRows(g, y, w, lh);
        // The bar is drawn after the rows, so rows that run into it are covered.
        g.setColor(theme);
        g.fillRect(0, 0, w, lh + 8);
        g.setColor(0xFFFFFF);
        g.drawString(title, 2, 4, Graphics.TOP | Graphics.LEFT);
        int marks[] = { 0xFF3333, 0xFFFF00, 0x33FF33, 0x33CCFF };
        for(int i = 0; i < 4; i++)
        {
            g.setColor(AppState.blinkEnabled[i] != 0 && AppState.blinkStates[i] == 1 ? marks[i] : 0x666666);
            // Four 6-pixel marks 9 pixels apart at the right edge: with w = 176 at x 140, 149, 158
            // and 167.
            g.fillRect(w - 36 + 9 * i, 6, 6, 6);
        }
        g.setColor(theme);
        g.fillRect(0, AppState.viewY, w, h - AppState.viewY);
        g.setColor(0xFFFFFF);
        // The notice wins when notices are ticked and one is set; else the status text if ticked;
        // else nothing.
        String bar = AppState.notifyText.length() > 0 && AppState.settings[5] == 1 ? AppState.notifyText : AppState.settings[4] == 1 ? AppState.statusText : "";
        boolean tabs = AppState.screen == 5 || AppState.screen == 6 || AppState.screen == 7;
        g.drawString(menuOpen != 0 ? "Pilih" : tabs ? "Menu" : "Pilih", 2, AppState.viewY + 1, Graphics.TOP | Graphics.LEFT);
        g.drawString(menuOpen != 0 ? "Tutup" : tabs ? "Lainnya" : "Kembali", w - 2, AppState.viewY + 1, Graphics.TOP | Graphics.RIGHT);
        g.drawString(bar, w / 2, AppState.viewY + 1, Graphics.TOP | Graphics.HCENTER);
        if(menuOpen != 0)
        {
            String items[] = menu(menuOpen);
            // The menu sits directly above the bar, one line per item plus a 4-pixel margin.
            int top = AppState.viewY - items.length * lh - 4;
            // The left menu starts at the left edge, the right one a third in; both are two thirds
            // wide.
            int x = menuOpen == 1 ? 0 : w / 3;
            g.setColor(0xEEEEEE);
            g.fillRect(x, top, w - w / 3, items.length * lh + 4);
            for(int i = 0; i < items.length; i++)
            {
                g.setColor(i == AppState.menuCursor ? 0xCC0000 : 0x000000);
                g.drawString(items[i], x + 4, top + 2 + i * lh, Graphics.TOP | Graphics.LEFT);
            }
        }
        if(AppState.alertVisible == 1)
        {
            Vector lines = wrap(AppState.alertText, w - 16);
            int top = lh + 16;
            g.setColor(0xFFFFCC);
            // Box height holds the title, the wrapped lines and the soft-key line, plus 8 pixels.
            g.fillRect(4, top, w - 8, (lines.size() + 2) * lh + 8);
            g.setColor(0x000000);
            g.drawRect(4, top, w - 9, (lines.size() + 2) * lh + 8);
            g.drawString(AppState.alertTitle, 8, top + 2, Graphics.TOP | Graphics.LEFT);
            for(int i = 0; i < lines.size(); i++)
                g.drawString("" + lines.elementAt(i), 8, top + 4 + (i + 1) * lh, Graphics.TOP | Graphics.LEFT);
            int bottom = top + 6 + (lines.size() + 1) * lh;
            g.drawString(AppState.alertLeft, 8, bottom, Graphics.TOP | Graphics.LEFT);
            g.drawString(AppState.alertRight, w - 8, bottom, Graphics.TOP | Graphics.RIGHT);
        }
    }

    private int paintRows(Graphics g, int y, int w, int lh)
    {
        int s = AppState.screen;
        int sel = AppState.scrollPositions[s];
        if(s != paintedScreen)
            firstVisible = 0;
        paintedScreen = s;
        // Scrolling up: a selected row above the first visible one becomes the first.
        if(sel < firstVisible)
            firstVisible = sel;
        // One line above the bar is kept free.
        int bottom = AppState.viewY - lh;
        for(int i = firstVisible; i < labels.size(); i++)
        {
            String label = "" + labels.elementAt(i);
            // An image row's key follows the \001; until its picture is stored it draws as
            // "[gambar]".
            Image image = label.startsWith("\001") ? (Image)AppState.pageImages.get(label.substring(1)) : null;
            Vector lines = image != null ? new Vector() : wrap(label.startsWith("\001") ? "[gambar]" : label, w - 8);
            int height = image != null ? image.getHeight() + 2 : lines.size() * lh;
            // Scrolling down: when the selected row would pass bottom, one row is dropped from the
            // top and all is redrawn; each call drops one more until the row fits or is itself
            // first, so a row taller than the view still shows.
            if(i == sel && y + height > bottom && i > firstVisible)
            {
                firstVisible++;
                g.setColor(0xFFFFFF);
                g.fillRect(0, 0, w, AppState.viewY);
                return paintRows(g, lh + 10, w, lh);
            }
            // Label rows are never highlighted.
            if(i == sel && ("" + commands.elementAt(i)).length() > 0)
            {
                g.setColor(0xDDE8FF);
                g.fillRect(0, y, w, height);
            }
            if(image != null)
                g.drawImage(image, 4, y, Graphics.TOP | Graphics.LEFT);
            g.setColor(((Integer)colors.elementAt(i)).intValue());
            for(int j = 0; j < lines.size(); j++)
                g.drawString("" + lines.elementAt(j), 4, y + j * lh, Graphics.TOP | Graphics.LEFT);
            y += height;
        }
        return y;
    }

    private int paintChat(Graphics g, int y, int w, int lh)
    {
        int x = 2;
        for(int i = 0; i < AppState.groupNames.size(); i++)
        {
            // Unread chats get a "*" in their tab.
            String tab = AppState.groupNames.elementAt(i) + ("1".equals(AppState.unreadFlags.elementAt(i)) ? "*" : "");
            g.setColor(i == AppState.selectedIndex ? 0xCC0000 : 0x000000);
            g.drawString(tab, x, y, Graphics.TOP | Graphics.LEFT);
            // Tabs sit side by side 6 pixels apart and are not clipped.
            x += font.stringWidth(tab) + 6;
        }
        y += lh + 2;
        if(AppState.groupNames.size() == 0)
            return y;
        Vector from = (Vector)AppState.senders.elementAt(AppState.selectedIndex);
        Vector said = (Vector)AppState.texts.elementAt(AppState.selectedIndex);
        Vector time = (Vector)AppState.stamps.elementAt(AppState.selectedIndex);
        Vector extra = (Vector)AppState.extraLists.elementAt(AppState.selectedIndex);
        Vector lines = new Vector();
        Vector tints = new Vector();
        for(int i = 0; i < from.size(); i++)
        {
            String line = (AppState.settings[3] == 1 ? "[" + time.elementAt(i) + "] " : "") + from.elementAt(i) + ": " + said.elementAt(i);
            Vector part = wrap(line, w - 8);
            for(int j = 0; j < part.size(); j++)
            {
                lines.addElement(part.elementAt(j));
                // Extra value "6" is grey, "0" (own messages from appendToInput) blue, anything
                // else black.
                tints.addElement("6".equals(extra.elementAt(i)) ? "888888" : "0".equals(extra.elementAt(i)) ? "000099" : "000000");
            }
        }
        if(AppState.editing == 1)
        {
            lines.addElement("> " + AppState.inputBuffer + "_");
            tints.addElement("CC0000");
        }
        // Only the lines that fit are drawn, newest last: with viewY 192, y 40 and lh 14 that is
        // (192 - 40) / 14 = 10 lines.
        int fit = (AppState.viewY - y) / lh;
        for(int i = Math.max(0, lines.size() - fit); i < lines.size(); i++)
        {
            g.setColor(Integer.parseInt("" + tints.elementAt(i), 16));
            g.drawString("" + lines.elementAt(i), 4, y, Graphics.TOP | Graphics.LEFT);
            y += lh;
        }
        return y;
    }

    private Vector wrap(String text, int width)
    {
        Vector lines = new Vector();
        String line = "";
        for(int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            // A line breaks at a newline or when the next character would pass width; that
            // character starts the next line unless it is a newline or a space, which are dropped.
            if(c == '\n' || font.stringWidth(line + c) > width)
            {
                lines.addElement(line);
                line = "";
                if(c == '\n' || c == ' ')
                    continue;
            }
            // Carriage returns are never drawn.
            if(c != '\r')
                line += c;
        }
        // The last line is always added, so empty text still gives one empty line, the height of
        // one row.
        lines.addElement(line);
        return lines;
    }
}
