/*
 * Holds the state that the MIDlet, the canvas, the network threads and CommandHandler share: the
 * form fields and settings, the contact list, the open chats with their messages, the menus, the
 * alert, the timers and the preference store. load reads every saved slot back at start-up.
 */
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Every member is static, so one copy serves the whole program; the arrays and vectors are changed
 * in place by the canvas, the network threads and CommandHandler rather than passed around.
 */
public final class AppState
{
    public static max99 midlet;
    public static PrefStore prefStore = new PrefStore("max99");
    /**
     * Form values by field index, each edited through the text box at the same index in textBoxes;
     * they stay null until load fills them. Indices 6, 27 and 41 are passwords, 30 to 39 the quick
     * texts, 43 and 44 the soft-key codes, and from 50 up the text inputs of a web page.
     */
    public static String fields[] = new String[70];
    public static String profileFields[] = { "", "", "", "", "" };
    /**
     * Check-box values, 1 for ticked: 0 and 1 belong to the login screen, 2 to 7 to the settings
     * screen (7 turns on typing straight into the chat).
     */
    public static int settings[] = new int[8];
    /**
     * Radio values, 1 for chosen: 0 and 1 are the blue and black themes, 2 to 4 the small, medium
     * and large fonts, so the start value picks blue and small.
     */
    public static int radioValues[] = { 1, 0, 1, 0, 0 };
    /**
     * A 1 folds the online (0) or offline (1) group of the contact list down to its header row.
     */
    public static int groupFlags[] = new int[2];
    public static int blinkStates[] = new int[4];
    public static int blinkEnabled[] = new int[4];
    /**
     * Selected row of each screen, indexed by screen number.
     */
    public static int scrollPositions[] = new int[30];
    public static int screenHeights[] = new int[30];
    public static int screen = 2;
    /**
     * Screen that the back key returns to from screens 14 and 20, whose entries in MainCanvas's
     * back table are 0.
     */
    public static int previousScreen = 2;
    public static int lineHeight = 14;
    public static int viewWidth = 176;
    /**
     * Top of the bottom bar; paint sets it to the canvas height less one line and 2, e.g. 208 - 14
     * - 2 = 192.
     */
    public static int viewY = 208;
    public static int paintLocked = 1;
    /**
     * A missing property makes this the text "null", since string concatenation turns null into
     * that word.
     */
    public static String ipListUrl = "" + System.getProperty("max99.iplist");
    public static String commandLine = "";
    public static int alertVisible = 0;
    public static String alertTitle = "";
    public static String alertText = "";
    public static String alertLeft = "";
    public static String alertRight = "";
    public static String notifyText = "";
    public static String statusText = "";
    public static int msgCounter = 0;
    public static String contactList = "";
    /**
     * Each entry ends in a separator character and a status digit, e.g. "abc,1" for name abc with
     * status 1, as buildContacts cuts them.
     */
    public static String onlineContacts[] = new String[0];
    public static String offlineContacts[] = new String[0];
    /**
     * groupNames, groupKinds, senders, texts, stamps, extraLists and unreadFlags are parallel, one
     * entry per open chat, all indexed by selectedIndex; senders, texts, stamps and extraLists
     * hold per-chat vectors whose entries line up message by message.
     */
    public static Vector groupNames = new Vector();
    public static Vector groupKinds = new Vector();
    public static Vector senders = new Vector();
    public static Vector texts = new Vector();
    public static Vector stamps = new Vector();
    public static Vector extraLists = new Vector();
    public static Vector unreadFlags = new Vector();
    public static Vector rowHeights = new Vector();
    public static Vector scrollStates = new Vector();
    public static Vector badges = new Vector();
    public static int selectedIndex = 0;
    public static int hasSelection = 0;
    public static int multipleGroups = 0;
    public static String selectedName = "";
    /**
     * The popup list of screen 20: menuItems are its rows and menuAction the command number each
     * pick carries, e.g. 47 puts the pick into the chat input.
     */
    public static String menuItems[] = new String[0];
    public static String menuTitle = "";
    public static String menuAction = "";
    public static int menuCursor = 0;
    /**
     * When 1, the canvas opens the right soft-key menu at its next command run or paint and sets
     * this back to 0.
     */
    public static int menuRequested = 0;
    public static int scrollOffset = 0;
    /**
     * Selects which right-menu list MainCanvas.menu shows.
     */
    public static int tabMode = 0;
    public static Vector pendingIds = new Vector();
    public static Vector pendingTexts = new Vector();
    public static String favourites[] = { "", "", "", "", "" };
    public static String baseUrl = ipListUrl.substring(0, ipListUrl.lastIndexOf('/') + 1);
    public static String smsNumber = "";
    public static String extraKey = "";
    public static String loginUrl = "";
    public static String authCode = "";
    public static String sessionToken = "";
    public static String smsRecipient = "";
    public static String pendingVoice = "";
    public static String imageName = "";
    public static String imageTitle = "";
    public static String voiceName = "";
    public static String voiceTitle = "";
    /**
     * Pictures by key: a page's IMG entry index as text, or "-1" for the picture of screen 24.
     */
    public static Hashtable pageImages = new Hashtable();
    public static int awaitingAuth = 0;
    public static int useAlternate = 0;
    /**
     * 1 while the chat screen takes keys as typed characters into inputBuffer instead of opening
     * inputBox.
     */
    public static int editing = 0;
    /**
     * 1 to put "@" and the selected chat's last sender in front of the next line sent;
     * appendToInput clears it.
     */
    public static int replyMode = 0;
    public static String inputBuffer = "";
    public static String leftSoftKey = "";
    public static String rightSoftKey = "";
    /**
     * Field index that the open text box writes back to when OK is chosen.
     */
    public static int textIndex = 0;
    public static TextBox textBoxes[] = new TextBox[70];
    public static TextBox inputBox;
    public static Command okCommand = new Command("OK", Command.OK, 1);
    public static Command backCommand = new Command("Kembali", Command.BACK, 2);
    public static Command sendCommand = new Command("Kirim", Command.OK, 1);
    public static Command emoticonCommand = new Command("Emoticon", Command.SCREEN, 3);
    public static Command qtextCommand = new Command("QText", Command.SCREEN, 4);
    public static Timer blinkTimer = new Timer();
    public static Timer noticeTimer = new Timer();
    public static TimerTask blinkTask = new BlinkTask();
    public static TimerTask noticeTask = new NoticeTask();

    /** Fills the fields and text boxes, then reads every preference slot into its place. */
    public static void load()
    {
        // The boxes are made before any slot is read, so every field index has a box even when no
        // preference is saved.
        for(int i = 0; i < fields.length; i++)
        {
            fields[i] = "";
            // These three indices match the ones MainCanvas.field shows as stars.
            int type = i == 6 || i == 27 || i == 41 ? TextField.PASSWORD : TextField.ANY;
            textBoxes[i] = new TextBox("Isi", "", 160, type);
            textBoxes[i].addCommand(okCommand);
            textBoxes[i].addCommand(backCommand);
        }
        inputBox = new TextBox("Pesan", "", 500, TextField.ANY);
        inputBox.addCommand(sendCommand);
        inputBox.addCommand(emoticonCommand);
        inputBox.addCommand(qtextCommand);
        inputBox.addCommand(backCommand);
        // begin and commit bracket all the reads below.
        prefStore.begin();
        fields[5] = prefStore.read(1);
        settings[0] = readInt(3, settings[0]);
        settings[1] = readInt(4, settings[1]);
        // The password slot is read only when the just-read "save password" setting is 1;
        // otherwise field 6 stays empty.
        if(settings[0] == 1)
            fields[6] = prefStore.read(2);
        // Slots 5 to 8 feed settings 2 to 5 and slots 11 to 14 radio values 0 to 3; settings 6 and
        // 7 and radio value 4 come from slots 17, 29 and 18.
        for(int i = 0; i < 4; i++)
        {
            settings[2 + i] = readInt(5 + i, settings[2 + i]);
            radioValues[i] = readInt(11 + i, radioValues[i]);
        }
        fields[7] = prefStore.read(9);
        fields[8] = prefStore.read(10);
        fields[26] = prefStore.read(15);
        fields[27] = prefStore.read(16);
        settings[6] = readInt(17, settings[6]);
        radioValues[4] = readInt(18, radioValues[4]);
        for(int i = 0; i < 10; i++)
            fields[30 + i] = prefStore.read(19 + i);
        settings[7] = readInt(29, settings[7]);
        fields[43] = prefStore.read(30);
        fields[44] = prefStore.read(31);
        // Copied so that the canvas's soft-key tests use the saved codes from the start.
        leftSoftKey = fields[43];
        rightSoftKey = fields[44];
        fields[46] = prefStore.read(32);
        prefStore.commit();
    }

    /**
     * An empty slot keeps the given default, e.g. a fresh store leaves radioValues[0] at 1; any
     * other text must be a decimal number, since Integer.parseInt throws otherwise.
     */
    private static int readInt(int slot, int value)
    {
        String s = prefStore.read(slot);
        return s.length() == 0 ? value : Integer.parseInt(s);
    }

    /** Sends the typed line (inputBuffer when inline is 1, else inputBox) to the open chat. */
    public static void appendToInput(int inline)
    {
        String line = inline == 1 ? inputBuffer : inputBox.getString();
        // Nothing is sent for a blank line or while no chat is open, and the typed text is then
        // kept.
        if(line.trim().length() == 0 || groupNames.size() == 0)
            return;
        if(replyMode == 1)
        {
            // The last entry of the chat's senders is the author of its latest message.
            Vector from = (Vector)senders.elementAt(selectedIndex);
            if(from.size() > 0)
                line = "@" + from.elementAt(from.size() - 1) + " " + line;
            replyMode = 0;
        }
        String name = "" + groupNames.elementAt(selectedIndex);
        // Chat name, text and the chat's kind go out in one packet; the line is then echoed
        // locally under the own ID in lower case with extra value "0", which paintChat tints blue.
        CommandHandler.networkThread.send(PacketBuilder.buildText(name, line, "" + groupKinds.elementAt(selectedIndex)));
        CommandHandler.addMessage(fields[5].trim().toLowerCase(), line, clock(), "0", selectedIndex, 0);
        inputBuffer = "";
        inputBox.setString("");
    }

    /**
     * Hour without padding, minute with two digits: 9:05 gives "9.05".
     */
    public static String clock()
    {
        Calendar c = Calendar.getInstance();
        int m = c.get(Calendar.MINUTE);
        return c.get(Calendar.HOUR_OF_DAY) + "." + (m < 10 ? "0" : "") + m;
    }

    /** Offers the saved quick texts in the popup list; a pick goes into the chat input (47). */
    public static void addQText()
    {
        Vector v = new Vector();
        // Empty quick-text slots are left out, so the list has no blank rows.
        for(int i = 30; i < 40; i++)
            if(fields[i].length() > 0)
                v.addElement(fields[i]);
        String items[] = new String[v.size()];
        v.copyInto(items);
        menuItems = items;
        menuTitle = "QText";
        menuAction = "47";
        // Back from the list returns to the chat, and the list's selection starts at the top.
        previousScreen = 7;
        scrollPositions[20] = 0;
        screen = 20;
    }

    /** Empties the messages of every open chat. */
    public static void clearScreen()
    {
        // Only the message vectors are emptied; the chats and their parallel entries stay, so
        // selectedIndex remains valid.
        for(int i = 0; i < groupNames.size(); i++)
        {
            ((Vector)senders.elementAt(i)).removeAllElements();
            ((Vector)texts.elementAt(i)).removeAllElements();
            ((Vector)stamps.elementAt(i)).removeAllElements();
            ((Vector)extraLists.elementAt(i)).removeAllElements();
        }
        msgCounter = 0;
        statusText = "";
    }
}
