/*
 * Turns user commands and server packets into changes of the shared AppState and into network,
 * HTTP, file and media actions. dispatchCommand reads AppState.commandLine, splits it into a form
 * id, an item id and arguments, and branches on them. handlePacket reads a four-character packet
 * tag and pulls numbered fields out with extractField. Both paths meet in the conversation
 * helpers, which keep ten parallel Vectors in AppState (names, kinds, per-conversation message
 * lists, flags, heights) at equal length, one slot per conversation. Most branches end by
 * requesting a repaint of the shared canvas, and every send goes through the single static
 * networkThread.
 */
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.AlertType;

/**
 * Has only static members apart from the empty constructor, and every method reads and writes
 * static state here and in AppState.
 */
public final class CommandHandler
{
    /**
     * The one connection used for every send. dispatchCommand replaces it with a new SocketThread
     * when starting the current one throws.
     */
    public static SocketThread networkThread = new SocketThread();
    /**
     * Set to 1 after the first successful login, so the two AppState timers are scheduled only
     * once. A java.util TimerTask cannot be scheduled a second time.
     */
    public static int timersStarted = 0;
    /**
     * Created by the picture-sending commands and later used by the [picture] command to upload.
     * It stays null until one of those commands has run.
     */
    public static ImageSender imageSender;
    /**
     * Time in milliseconds of the last status notice stored by updateStatus. addMessage clears
     * AppState.notifyText once more than 4000 ms have passed and then sets this field to -1, so
     * the clearing happens once per notice.
     */
    public static long lastNotifyTime = 0;
    /**
     * Filled during the CHAL handshake with part of an encoded string built from the password, the
     * own id and the server's session value.
     */
    public static String pendingText = "";
    
    public CommandHandler()
    {
    }
    
    /**
     * Thin wrapper over String.indexOf that returns the first position of p in s, or -1 when p is
     * absent. Callers test for == 0 to match a prefix.
     */
    public static int indexOfString(String s, String p)
    {
    	return s.indexOf(p);
    }
    
    /**
     * Builds a file-name stem from Date.toString() text, whose standard layout is weekday, month,
     * day, time, zone and year separated by spaces. The month, the day and the three parts of the
     * hh:mm:ss time are joined with underscores, giving month_day_hh_mm_ss. The space and the
     * colon appended before each split keep the last piece inside the array that split returns.
     */
    public static String dateFileName(String date){
    	String words[] = split(date + " ", ' ');
    	String name = words[1]+"_"+words[2];
    	String time[] = split(words[3] + ":", ':');
    	name += "_" + time[0] + "_" + time[1] + "_" + time[2];
    	System.out.println(name);
    	return name;
    }
    
    /**
     * Passes the string's bytes, in the platform default encoding, to a ByteEncoder and turns its
     * encode() result into text with ByteEncoder.toText. CHAL handling and transformText type 7
     * rely on it.
     */
    private static String encodeText(String s)
    {
        return ByteEncoder.toText(new ByteEncoder(s.getBytes()).encode());
    }
    
    /**
     * Publishes an alert through AppState instead of a native Alert. The title, the body and the
     * left and right soft-key labels are stored, alertVisible is raised, and a repaint is
     * requested so the canvas draws the alert.
     */
    public static void showAlert(String title, String text, String lcmd, String rcmd){
        AppState.alertVisible = 1;
        AppState.alertTitle = title;
        AppState.alertText = text;
        AppState.alertLeft = lcmd;
        AppState.alertRight = rcmd;
        max99.canv.repaint();
    }
    
    /**
     * Sorts in ascending String.compareTo order, which goes by character code, so upper-case names
     * come before lower-case ones. It uses an exchange sort: each position i is compared with
     * every later j and the two are swapped when i is larger. The array is sorted in place and the
     * same array is returned; n items take n(n-1)/2 comparisons.
     */
    private static String[] sortStrings(String items[])
    {
        for(int i = 0; i < items.length - 1; i++)
        {
            for(int j = i + 1; j < items.length; j++)
            {
                if(items[i].compareTo(items[j]) > 0)
                {
                    String temp = items[j];
                    items[j] = items[i];
                    items[i] = temp;
                }
            }

        }

        return items;
    }
    
    /**
     * Deletes the conversation at AppState.selectedIndex from all ten parallel Vectors, which must
     * stay in step with the additions made by findOrAddGroup, and then repairs the selection. With
     * no conversation left it returns to screen 5 with both flags cleared, and with one left it
     * selects index 0. If the deleted slot was the last one, the selection steps back one: with
     * three conversations and index 2 selected, two remain and index 1 is selected.
     */
    private static void removeCurrentItem()
    {
        AppState.rowHeights.removeElementAt(AppState.selectedIndex);
        AppState.scrollStates.removeElementAt(AppState.selectedIndex);
        AppState.badges.removeElementAt(AppState.selectedIndex);
        AppState.groupKinds.removeElementAt(AppState.selectedIndex);
        AppState.groupNames.removeElementAt(AppState.selectedIndex);
        AppState.extraLists.removeElementAt(AppState.selectedIndex);
        AppState.stamps.removeElementAt(AppState.selectedIndex);
        AppState.senders.removeElementAt(AppState.selectedIndex);
        AppState.texts.removeElementAt(AppState.selectedIndex);
        AppState.unreadFlags.removeElementAt(AppState.selectedIndex);
        if(AppState.groupNames.size() == 0)
        {
            AppState.selectedIndex = 0;
            AppState.screen = 5;
            AppState.hasSelection = 0;
            AppState.multipleGroups = 0;
            return;
        }
        if(AppState.groupNames.size() == 1)
        {
            AppState.selectedIndex = 0;
            AppState.hasSelection = 0;
            AppState.multipleGroups = 0;
            return;
        }
        if(AppState.selectedIndex == AppState.groupNames.size())
        {
            AppState.selectedIndex--;
            return;
        }
        // Otherwise, with the hasSelection flag clear and a non-zero index, the selection moves to
        // the previous conversation.
        if(AppState.groupNames.size() > 1 && AppState.selectedIndex != 0 && AppState.hasSelection == 0)
            AppState.selectedIndex--;
    }
    
    /**
     * Points the selection at a conversation. Index 0 selects the first and clears hasSelection,
     * and -1 selects the last, setting hasSelection unless only one conversation exists. Any other
     * value is used as given, with no range check. When showScreen is 1, chat screen 7 is shown
     * and repainted.
     */
    private static void setSelection(int index, int showScreen)
    {
        if(AppState.groupNames.size() == 0)
        {
            AppState.hasSelection = 0;
            AppState.multipleGroups = 0;
        } else
        if(AppState.groupNames.size() > 0)
        {
            if(index == 0)
            {
                AppState.hasSelection = 0;
                AppState.selectedIndex = 0;
            } else
            if(index == -1)
            {
                AppState.hasSelection = 1;
                if(AppState.groupNames.size() == 1)
                    AppState.hasSelection = 0;
                AppState.selectedIndex = AppState.groupNames.size() - 1;
            } else
            {
                AppState.hasSelection = 1;
                AppState.selectedIndex = index;
            }
        }
        if(showScreen == 1)
        {
            AppState.screen = 7;
            max99.canv.repaint();
        }
    }
    
    /**
     * Linear search for a conversation that matches both the name and the kind. The kind is read
     * from AppState.groupKinds at the same index, so list must be parallel to groupKinds. Kinds
     * outside 0 to 3 never match and give -1. The name comparison is exact and case-sensitive, and
     * because the scan starts at 0 the earliest matching slot wins.
     */
    private static int findIndex(String name, Vector list, int kind)
    {
        for(int i = 0; i < list.size(); i++)
        {
            // Elements are turned into text by concatenation, so entries that are not Strings
            // compare by their toString value.
            String item = "" + list.elementAt(i);
            if(kind == 1 && (item.compareTo(name) == 0 & ("" + AppState.groupKinds.elementAt(i)).compareTo("1") == 0))
                return i;
            if(kind == 0 && (item.compareTo(name) == 0 & ("" + AppState.groupKinds.elementAt(i)).compareTo("0") == 0))
                return i;
            if(kind == 2 && (item.compareTo(name) == 0 & ("" + AppState.groupKinds.elementAt(i)).compareTo("2") == 0))
                return i;
            if(kind == 3 && (item.compareTo(name) == 0 & ("" + AppState.groupKinds.elementAt(i)).compareTo("3") == 0))
                return i;
        }

        return -1;
    }
    
    /**
     * Returns the index of the conversation with this name and kind, creating it when it is
     * absent. Creation appends one entry to every parallel Vector: the kind as a digit string,
     * four empty per-message Vectors, the name, unread flag 0, the starting row height, scroll
     * state 0 and badge 0. The new index is therefore the last one.
     */
    public static int findOrAddGroup(String name, int kind)
    {
        int index = findIndex(name, AppState.groupNames, kind);
        if(index == -1)
        {
            if(kind == 1)
                AppState.groupKinds.addElement("1");
            else
            if(kind == 0)
                AppState.groupKinds.addElement("0");
            else
            if(kind == 2)
                AppState.groupKinds.addElement("2");
            else
            if(kind == 3)
                AppState.groupKinds.addElement("3");
            Vector s = new Vector();
            Vector t = new Vector();
            Vector ex = new Vector();
            Vector st = new Vector();
            Vector ti = new Vector();
            AppState.senders.addElement(s);
            AppState.texts.addElement(t);
            AppState.extraLists.addElement(ex);
            AppState.stamps.addElement(st);
            AppState.groupNames.addElement(name);
            AppState.unreadFlags.addElement("0");
            // The starting row height is two text lines plus 12; with a line height of 14 that
            // gives 40. addMessage and clearMessages reset the row to the same value.
            AppState.rowHeights.addElement("" + (2 * AppState.lineHeight + 12));
            AppState.scrollStates.addElement("0");
            AppState.badges.addElement("0");
            index = AppState.groupNames.size() - 1;
        }
        // multipleGroups turns on as soon as two or more conversations exist. removeCurrentItem
        // and setSelection are the methods that turn it off.
        if(AppState.groupNames.size() > 1)
            AppState.multipleGroups = 1;
        return index;
    }
    
    /**
     * Called only from addMessage when a conversation holds 46 messages, so the ten removals from
     * the front always find elements. The four per-message Vectors shrink together and stay
     * aligned by position.
     */
    private static void clearMessages(int group)
    {
        // drop the ten oldest messages of the group
        for(int i = 0; i < 10; i++)
        {
            ((Vector)AppState.senders.elementAt(group)).removeElementAt(0);
            ((Vector)AppState.texts.elementAt(group)).removeElementAt(0);
            ((Vector)AppState.extraLists.elementAt(group)).removeElementAt(0);
            ((Vector)AppState.stamps.elementAt(group)).removeElementAt(0);
        }

        // Row height and scroll state go back to their starting values, so the trimmed list is
        // drawn from its start.
        AppState.rowHeights.setElementAt("" + (2 * AppState.lineHeight + 12), group);
        AppState.scrollStates.setElementAt("0", group);
    }
    
    /**
     * Appends one message to a conversation and updates the counters, the unread flag, the
     * optional sound and the repaint. sender, text, time and extra go into the four per-message
     * Vectors at the same position, so position q in each Vector describes one message. group must
     * be a valid index, normally one returned by findOrAddGroup. A sound value of 1 allows the
     * INFO sound when setting 2 is on.
     */
    public static void addMessage(String sender, String text, String time, String extra, int group, int sound)
    {
        // paintLocked stays set for the whole update. The partial repaints below clear it only
        // around their repaint request.
        AppState.paintLocked = 1;
        // Once more than 4000 ms have passed since updateStatus stored a notice, the notice text
        // is cleared. The value -1 marks that nothing is left to expire, which also stops this
        // test from passing again.
        if(System.currentTimeMillis() > 4000L + lastNotifyTime & lastNotifyTime != -1)
        {
            lastNotifyTime = -1;
            AppState.notifyText = "";
        }
        // msgCounter counts every added message, status notices included, and feeds the status
        // line text.
        AppState.msgCounter++;
        AppState.statusText = AppState.msgCounter + " new msg(s)";
        // This is the size before the append. At 45 the conversation reaches 46 messages and
        // clearMessages trims it to 36, so once a conversation first fills it keeps between 36 and
        // 46 entries.
        int count = ((Vector)AppState.senders.elementAt(group)).size();
        ((Vector)AppState.senders.elementAt(group)).addElement(sender);
        ((Vector)AppState.texts.elementAt(group)).addElement(text);
        ((Vector)AppState.stamps.elementAt(group)).addElement(time);
        ((Vector)AppState.extraLists.elementAt(group)).addElement(extra);
        // The sound plays only when settings[2] is 1 and the caller passed sound 1. playSound uses
        // the application's Display object.
        if(AppState.settings[2] == 1 & sound == 1)
            AlertType.INFO.playSound(max99.dsp);
        AppState.rowHeights.setElementAt("" + (2 * AppState.lineHeight + 12), group);
        AppState.scrollStates.setElementAt("0", group);
        // Only conversations other than the selected one are marked unread. The flag is stored as
        // the String "1", not as a boolean.
        if(AppState.selectedIndex != group)
            AppState.unreadFlags.setElementAt("1", group);
        if(count == 45)
            clearMessages(group);
        // The selected conversation gets a full repaint. For any other conversation only a strip
        // one line plus 8 tall is repainted: just above viewY on the list screens, or at the top
        // edge on chat screen 7.
        if(group == AppState.selectedIndex)
        {
            max99.canv.repaint();
            return;
        }
        if(AppState.screen != 7)
        {
            AppState.paintLocked = 0;
            max99.canv.repaint(0, AppState.viewY - AppState.lineHeight - 1, AppState.viewWidth, AppState.lineHeight + 8);
            AppState.paintLocked = 1;
        } else
        {
            AppState.paintLocked = 0;
            max99.canv.repaint(0, 0, AppState.viewWidth, AppState.lineHeight + 8);
            AppState.paintLocked = 1;
        }
    }
    
    /**
     * Applies a contact status change from a STAT packet to AppState.contactList, a ';'-separated
     * text of name%digit entries. Type 1 replaces the status digit of an existing entry, type 2
     * deletes the entry and type 3 appends a new one, and each rebuilds the sorted lists through
     * parseContacts. A non-numeric status throws NumberFormatException, which handlePacket
     * catches. Any value outside 1 to 5 is treated as 1.
     */
    private static void updateStatus(String name, String status, int type)
    {
        int s = Integer.parseInt(status);
        if(s > 5 || s < 1)
            status = "1";
        // Searching for ';name%' anchors the match on entry boundaries, so 'bob' does not match
        // 'bobby'. A match at position 0 is ignored because the test is index > 0.
        int index = indexOfString(AppState.contactList, ";" + name + "%");
        if(index > 0)
        {
            // left keeps everything up to and including the ';' before the entry. right starts
            // after ';', the name, '%', one status digit and ';', which is name.length() + 4
            // characters from index. For example, in 'a;b;bob%1;amy%2;' the match is at 3, left is
            // 'a;b;' and right begins at 10 with 'amy%2;'. This relies on the stored status being
            // a single digit.
            String left = AppState.contactList.substring(0, index + 1);
            String right = AppState.contactList.substring(index + name.length() + 4);
            if(type == 1)
            {
                // The time is recorded so that addMessage clears the notice 4 seconds later.
                lastNotifyTime = System.currentTimeMillis();
                AppState.contactList = left + name + "%" + status + ";" + right;
                parseContacts(AppState.contactList);
                if(status.equals("1"))
                    AppState.notifyText = name + " lg onlen";
                else
                if(status.equals("2"))
                    AppState.notifyText = name + " lg oflen";
                else
                if(status.equals("3"))
                    AppState.notifyText = name + " lg pergi";
                else
                if(status.equals("4"))
                    AppState.notifyText = name + " lg sibuk";
                else
                if(status.equals("5"))
                    AppState.notifyText = name + " is not available";
                // The same notice is also posted into the private conversation (kind 0) with this
                // contact if one exists, with time '2' and extra '6'. The name lookup is exact, so
                // a differently cased name finds no conversation.
                int group = findIndex(name, AppState.groupNames, 0);
                if(group != -1)
                    if(status.equals("1"))
                        addMessage("info", name + " lg onlen", "2", "6", group, 1);
                    else
                    if(status.equals("2"))
                        addMessage("info", name + " lg oflen", "2", "6", group, 1);
                    else
                    if(status.equals("3"))
                        addMessage("info", name + " lg pergi", "2", "6", group, 1);
                    else
                    if(status.equals("4"))
                        addMessage("info", name + " lg sibuk", "2", "6", group, 1);
                    else
                    if(status.equals("5"))
                        addMessage("info", name + " is not available", "2", "6", group, 1);
            } else
            if(type == 2)
            {
                AppState.contactList = left + right;
                parseContacts(AppState.contactList);
                // Scroll position slot 5 is decremented by one to match the removed row.
                AppState.scrollPositions[5]--;
            }
        }
        // Type 3 sits outside the found check, so an add always appends, even when the name is
        // already listed.
        if(type == 3)
        {
            AppState.contactList += name + "%" + status + ";";
            parseContacts(AppState.contactList);
        }
    }
    
    /**
     * Rebuilds the sorted online and offline arrays from a contact list text. The text is split on
     * ';', so it must end with ';', and the first two pieces are skipped as a header. Every other
     * piece must end in a status digit: 2 means offline and any other digit means online. Entries
     * keep their '%digit' suffix, which is why the menu builders strip the last two characters.
     */
    private static void parseContacts(String data)
    {
        Vector online = new Vector();
        Vector offline = new Vector();
        String[] result = split(data, ';');
        // resultList holds the same pieces as result. The entries are taken from it and turned
        // back into Strings below.
        Vector resultList = new Vector();
        int numItems = result.length;
        for(int i = 0; i < numItems; i++)
            resultList.addElement(result[i]);
        for(int i = 2; i < numItems; i++)
        {
            // Integer.valueOf of the last character throws for an empty or non-digit piece, such
            // as the empty piece produced by two adjacent ';'.
            Integer k = Integer.valueOf(result[i].substring(result[i].length() - 1));
            if(k.intValue() == 2)
                offline.addElement(resultList.elementAt(i));
            else
                online.addElement(resultList.elementAt(i));
        }
        int onlineSize = online.size();
        int offlineSize = offline.size();
        String temp1[] = new String[onlineSize];
        String temp2[] = new String[offlineSize];
        for(int i = 0; i < onlineSize; i++)
            temp1[i] = online.elementAt(i).toString();
        for(int i = 0; i < offlineSize; i++)
            temp2[i] = offline.elementAt(i).toString();
        // Each array is sorted on its own by the full 'name%digit' text, so online and offline
        // contacts stay in separate lists.
        AppState.onlineContacts = sortStrings(temp1);
        AppState.offlineContacts = sortStrings(temp2);
        max99.canv.repaint();
    }
    
    private static int hashOf(String name)
    {
        return name.hashCode();
    }
    
    /**
     * Replaces every non-overlapping occurrence of pattern, scanning left to right and continuing
     * after each replacement, so text inserted from replacement is never examined again. For
     * example, source 'aaa' with pattern 'aa' and replacement 'b' gives 'ba'.
     */
    public static String replaceAll(String source, String pattern, String replacement)
    {
        StringBuffer sbuf = new StringBuffer();
        int i;
        while((i = source.indexOf(pattern)) != -1)
        {
            sbuf.append(source.substring(0, i)).append(replacement);
            source = source.substring(i + pattern.length());
        }

        sbuf.append(source);
        return sbuf.toString();
    }
    
    /**
     * Produces the login answer from a text and a shift value sent by the server. Type 7 returns
     * encodeText of the text. Any other type shifts each character by the type plus its position,
     * and every position from 25 on uses 6 instead. For example, 'ab' with type 1 becomes 'b'
     * (a+1+0) and 'd' (b+1+1), giving 'bd'.
     */
    public static String transformText(String name, int type)
    {
        String temp = "";
        if(type == 7)
            return encodeText(name);
        // shift each character by the type plus its position (capped after 25 characters)
        for(int i = 0; i < name.length(); i++)
        {
            int letter = 0;
            if(i < 25)
                letter = i;
            else
                letter = 6;
            // The char cast keeps the shifted value in 16 bits, so codes past 0xFFFF wrap around.
            temp = temp + (char)(name.charAt(i) + type + letter);
        }

        // Both hash codes are added as ints first, wrapping on overflow, and only then is the sum
        // written as decimal text ahead of temp, because Java evaluates + from left to right.
        if(type == 6)
            temp = hashOf(temp) + hashOf(name) + temp;
        return temp;
    }
    
    /**
     * Splits on a single character without regular expressions. The first pass counts separators,
     * and the result has exactly that many slots, so the text after the last separator has no
     * slot. Input must therefore end with the separator; a non-empty tail raises
     * ArrayIndexOutOfBoundsException. Adjacent separators give empty strings, and text with no
     * separator gives an empty array. For example, 'a==b=' split on '=' gives 'a', '' and 'b'.
     */
    public static String[] split(String string, char c)
    {
        int count = 0;
        for(int i = 0; i < string.length(); i++)
            if(string.charAt(i) == c)
                count++;

        if(count == 0)
        {
            String strings[] = new String[0];
            return strings;
        }
        String strings[] = new String[count];
        for(int i = 0; i < strings.length; i++)
            strings[i] = "";

        int k = 0;
        for(int i = 0; i < string.length(); i++)
            if(string.charAt(i) == c)
                k++;
            else
                strings[k] = strings[k] + string.charAt(i);

        return strings;
    }
    
    /**
     * Reads one numbered value from a packet. The first four characters, the packet tag, are
     * dropped, and the marker built by PacketBuilder.buildMarker for this field number is searched
     * for. The value follows the marker and has a two-character big-endian length. For example,
     * length characters with codes 0 and 5 give 0*256+5 = 5, so the next five characters are
     * returned. The earliest occurrence of the marker is used.
     */
    private static String extractField(String packet, int index)
    {
        packet = packet.substring(4);
        String key = PacketBuilder.buildMarker((char)index, new StringBuffer()).toString();
        int start = indexOfString(packet, key);
        // the marker is followed by a two-character length and then the value
        int size = packet.charAt(start + 4) * 256 + packet.charAt(start + 5);
        packet = packet.substring(start + 6, start + 6 + size);
        return packet;
    }
    
    /**
     * Runs the action for the command text in AppState.commandLine. Piece 0 picks the screen or
     * form, piece 1 usually the chosen item or button, piece 2 a key or widget type, and piece 3
     * an argument such as a name. Every comparison is an exact string match. A command with too
     * few pieces throws ArrayIndexOutOfBoundsException out of this method, because no catch here
     * covers the branch tests.
     */
    public static void dispatchCommand()
    {
        String split[] = null;
        // Commands beginning with '-2' carry an address in piece 2 and are split on '*'; all other
        // commands are split on '='. In either case the text must end with its separator, as split
        // requires.
        if(AppState.commandLine.substring(0, 2).equals("-2"))
            split = split(AppState.commandLine, '*');
        else
            split = split(AppState.commandLine, '=');
        // Form 0, item 0 starts the connection in mode 0 and shows a waiting alert. Screen 2 is
        // set whatever the outcome.
        if(split[0].compareTo("0") == 0)
        {
            if(split[1].compareTo("0") == 0)
            {
                try
                {
                    // If start throws, for instance because this thread object has already run, a
                    // fresh SocketThread is created and started once more. A second failure only
                    // shows its message in an alert.
                    networkThread.mode = 0;
                    networkThread.start();
                    showAlert("Daftar", "disambungkan...", "Kembali", "");
                }
                catch(Exception e)
                {
                    try
                    {
                        networkThread = new SocketThread();
                        networkThread.mode = 0;
                        networkThread.start();
                        showAlert("Daftar", "disambungkan...", "Kembali", "");
                    }
                    catch(Exception ee)
                    {
                        showAlert("Erooorrr", "Error while sign up piye ta, reason : " + ee.getMessage(), "Kembali", "");
                    }
                }
                AppState.screen = 2;
            }
        } else
        if(split[0].compareTo("2") == 0)
        {
            if(split[1].compareTo("0") == 0)
            {
                // Login writes the two credential fields and settings 0 and 1 to preference slots
                // 1 to 4 in one begin/commit batch, before the connection starts in mode 1.
                AppState.prefStore.begin();
                AppState.prefStore.write(AppState.fields[5], 1);
                AppState.prefStore.write(AppState.fields[6], 2);
                AppState.prefStore.write("" + AppState.settings[0], 3);
                AppState.prefStore.write("" + AppState.settings[1], 4);
                AppState.prefStore.commit();
                try
                {
                    networkThread.mode = 1;
                    networkThread.start();
                }
                catch(Exception e)
                {
                    try
                    {
                        networkThread = new SocketThread();
                        networkThread.mode = 1;
                        networkThread.start();
                    }
                    catch(Exception ee)
                    {
                        showAlert("Erooorrr", ee.getMessage(), "Kembali", "");
                    }
                }
            } else
            if(split[1].compareTo("1") == 0)
            {
                // Items 1 to 4 only change the screen. Item 4 also sets useAlternate, so the SMS
                // authentication form uses fields 40 and 41 instead of the login fields.
                AppState.screen = 0;
                max99.canv.repaint();
            } else
            if(split[1].compareTo("2") == 0)
            {
                AppState.screen = 3;
                max99.canv.repaint();
            } else
            if(split[1].compareTo("3") == 0)
            {
                AppState.screen = 4;
                max99.canv.repaint();
            } else
            if(split[1].compareTo("4") == 0)
            {
                AppState.useAlternate = 1;
                AppState.screen = 1;
                max99.canv.repaint();
            }
        } else
        if(split[0].compareTo("1") == 0)
        {
            if(split[1].compareTo("0") == 0)
            {
                // The SMS authentication request takes the id and password from fields 40 and 41
                // when useAlternate is 1, and from login fields 5 and 6 otherwise. Field 42 holds
                // the key received in the CONF packet.
                if(AppState.useAlternate == 1)
                    networkThread.send(PacketBuilder.buildSmsAuth(AppState.fields[40], AppState.fields[41], AppState.fields[42]));
                else
                    networkThread.send(PacketBuilder.buildSmsAuth(AppState.fields[5], AppState.fields[6], AppState.fields[42]));
                showAlert("Info", "Mohon tunggu ...", "", "Kembali");
            } else
            if(split[1].compareTo("1") == 0)
            {
                // Back goes to screen 5, or to screen 2 when authentication was reached through
                // the alternate form.
                AppState.screen = 5;
                if(AppState.useAlternate == 1)
                    AppState.screen = 2;
                max99.canv.repaint();
            } else
            if(split[1].compareTo("2") == 0)
                showAlert("Tulung", "An sms will be sent from your sim card when you press 'Authenticate me' button, we will verify and authenticate your ID if no other ID is registered at the number." + "If you want to authenticate manually then send your authentication code to " + AppState.smsNumber + " Your authentication code is :" + "     " + AppState.authCode + "", "", "Kembali");
            // awaitingAuth is cleared for every item of form 1, including help and back.
            AppState.awaitingAuth = 0;
        } else
        if(split[0].compareTo("3") == 0)
        {
            if(split[1].compareTo("0") == 0)
            {
                // Saves the two server address fields to slots 9 and 10. Item 1 instead downloads
                // a list from AppState.ipListUrl with fetch mode 0.
                AppState.prefStore.begin();
                AppState.prefStore.write(AppState.fields[7], 9);
                AppState.prefStore.write(AppState.fields[8], 10);
                AppState.prefStore.commit();
                showAlert("Info", "IP Tersimpan!", "", "Kembali");
                AppState.screen = 2;
            } else
            if(split[1].compareTo("1") == 0)
            {
                HttpFetchThread fetchThread = new HttpFetchThread(AppState.ipListUrl, 0);
                fetchThread.start();
            }
        } else
        if(split[0].compareTo("4") == 0)
        {
            if(split[1].compareTo("0") == 0)
            {
                // Requests the forgotten-password page for the id in field 9, using fetch mode 1.
                HttpFetchThread fetchThread = new HttpFetchThread(AppState.baseUrl + "forgot.php?id=" + AppState.fields[9], 1);
                fetchThread.start();
            }
        } else
        if(split[0].compareTo("5") == 0)
        {
            // Form 5 uses piece 2 as the key or widget type. Key 0 is an item choice, 1 opens a
            // chat, 2 opens the per-contact menu, and 3 and 4 are menus whose meaning for key 4
            // depends on AppState.tabMode.
            if(split[2].compareTo("0") == 0)
            {
                if(split[1].compareTo("0") == 0)
                {
                    // Each item fetches a page with mode 1. The URL appends the session token and
                    // the lower-cased, trimmed own id directly after the query key, and the
                    // profile URL adds the own id a second time.
                    HttpFetchThread fetchThread = new HttpFetchThread(AppState.baseUrl + "profiles.php?s=" + AppState.sessionToken + "" + AppState.fields[5].trim().toLowerCase() + "" + AppState.fields[5].trim().toLowerCase(), 1);
                    fetchThread.start();
                } else
                if(split[1].compareTo("1") == 0)
                {
                    HttpFetchThread fetchThread = new HttpFetchThread(AppState.baseUrl + "accounts.php?s=" + AppState.sessionToken + "" + AppState.fields[5].trim().toLowerCase(), 1);
                    fetchThread.start();
                } else
                if(split[1].compareTo("2") == 0)
                {
                    HttpFetchThread fetchThread = new HttpFetchThread(AppState.baseUrl + "" + AppState.sessionToken + "" + AppState.fields[5].trim().toLowerCase(), 1);
                    fetchThread.start();
                } else
                if(split[1].compareTo("3") == 0)
                {
                    HttpFetchThread fetchThread = new HttpFetchThread(AppState.baseUrl + "offline.php?s=" + AppState.sessionToken + "" + AppState.fields[5].trim().toLowerCase(), 1);
                    fetchThread.start();
                } else
                if(split[1].compareTo("4") == 0)
                {
                    HttpFetchThread fetchThread = new HttpFetchThread(AppState.baseUrl + "" + AppState.sessionToken + "" + AppState.fields[5].trim().toLowerCase(), 1);
                    fetchThread.start();
                } else
                if(split[1].compareTo("5") == 0)
                {
                    AppState.screen = 8;
                    max99.canv.repaint();
                }
            } else
            if(split[2].compareTo("1") == 0)
            {
                // Opens or creates the private conversation (kind 0) named in piece 3 and shows
                // it.
                int index = findOrAddGroup(split[3], 0);
                setSelection(index, 1);
            } else
            if(split[2].compareTo("2") == 0)
            {
                // Contact menu shown on list screen 20. Action code 46 is stored so that the
                // [list] handler under form -1 runs the chosen entry, matching the same labels.
                String menu[] = {
                    "Kirim pesan oflen", "Hapus kontak", "Cek profil"
                };
                AppState.menuItems = menu;
                AppState.menuTitle = split[3];
                AppState.menuAction = "46";
                // Screen 20 starts one line plus 12 tall with its scroll position reset, and the
                // current screen is kept in previousScreen.
                AppState.screenHeights[20] = AppState.lineHeight + 12;
                AppState.scrollPositions[20] = 0;
                AppState.previousScreen = AppState.screen;
                AppState.screen = 20;
                max99.canv.repaint();
            } else
            if(split[2].compareTo("3") == 0)
            {
                if(split[1].compareTo("0") == 0)
                {
                    AppState.screen = 13;
                    AppState.menuCursor = 0;
                    max99.canv.repaint();
                } else
                if(split[1].compareTo("3") == 0)
                {
                    AppState.menuCursor = 0;
                    AppState.screen = 8;
                    max99.canv.repaint();
                } else
                if(split[1].compareTo("5") == 0)
                {
                    // Logout sets closed on the connection before the logout packet is sent.
                    AppState.menuCursor = 0;
                    CommandHandler.networkThread.closed = 1;
                    networkThread.send(PacketBuilder.buildLogout());
                } else
                if(split[1].compareTo("6") == 0)
                {
                    AppState.midlet.exitMIDlet();
                } else
                {
                    // Any other item raises menuRequested and resets scrollOffset.
                    AppState.menuRequested = 1;
                    AppState.scrollOffset = 0;
                    max99.canv.repaint();
                }
            } else
            if(split[2].compareTo("4") == 0 & AppState.tabMode == 1)
            {
                // With tabMode 1, key 4 repeats the page fetches of key 0. The cursor is reset
                // after any item, even one that has no action.
                if(split[1].compareTo("0") == 0)
                {
                    HttpFetchThread fetchThread = new HttpFetchThread(AppState.baseUrl + "profiles.php?s=" + AppState.sessionToken + "" + AppState.fields[5].trim().toLowerCase() + "" + AppState.fields[5].trim().toLowerCase(), 1);
                    fetchThread.start();
                } else
                if(split[1].compareTo("1") == 0)
                {
                    HttpFetchThread fetchThread = new HttpFetchThread(AppState.baseUrl + "accounts.php?s=" + AppState.sessionToken + "" + AppState.fields[5].trim().toLowerCase(), 1);
                    fetchThread.start();
                } else
                if(split[1].compareTo("2") == 0)
                {
                    HttpFetchThread fetchThread = new HttpFetchThread(AppState.baseUrl + "" + AppState.sessionToken + "" + AppState.fields[5].trim().toLowerCase(), 1);
                    fetchThread.start();
                } else
                if(split[1].compareTo("3") == 0)
                {
                    HttpFetchThread fetchThread = new HttpFetchThread(AppState.baseUrl + "offline.php?s=" + AppState.sessionToken + "" + AppState.fields[5].trim().toLowerCase(), 1);
                    fetchThread.start();
                } else
                if(split[1].compareTo("4") == 0)
                {
                    HttpFetchThread fetchThread = new HttpFetchThread(AppState.baseUrl + "" + AppState.sessionToken + "" + AppState.fields[5].trim().toLowerCase(), 1);
                    fetchThread.start();
                }
                AppState.menuCursor = 0;
            } else
            if(split[2].compareTo("4") == 0 & AppState.tabMode == 2)
            {
                // With tabMode 2, item n requests page n+1, sent as text. A non-numeric item
                // throws NumberFormatException.
                int page = Integer.parseInt(split[1]);
                networkThread.send(PacketBuilder.buildPage(page + 1 + ""));
                AppState.menuCursor = 0;
                max99.canv.repaint();
            } else
            if(split[2].compareTo("4") == 0 & AppState.tabMode == 4)
            {
                if(split[1].compareTo("0") == 0)
                {
                    AppState.menuCursor = 0;
                    AppState.screen = 9;
                    max99.canv.repaint();
                } else
                if(split[1].compareTo("1") == 0)
                {
                    networkThread.send(PacketBuilder.buildRefresh());
                    AppState.menuCursor = 0;
                    max99.canv.repaint();
                } else
                if(split[1].compareTo("2") == 0)
                {
                    // Item 2 clears the screen through AppState.clearScreen(). Item 4 sets the
                    // current displayable to null, which in MIDP 2.0 is a request to move the
                    // application to the background.
                    AppState.clearScreen();
                    max99.canv.repaint();
                } else
                if(split[1].compareTo("3") == 0)
                {
                    AppState.menuCursor = 0;
                    AppState.screen = 27;
                    max99.canv.repaint();
                } else
                if(split[1].compareTo("4") == 0)
                    max99.dsp.setCurrent(null);
            }
        } else
        if(split[0].compareTo("6") == 0)
        {
            // Form 6 works as follows: key 0 asks for the online or offline list, keys 1 and 2
            // both send a join for the name in piece 3, and key 3 runs the menu items.
            if(split[2].compareTo("0") == 0)
            {
                if(split[1].compareTo("0") == 0)
                    networkThread.send(PacketBuilder.buildOnlineList());
                else
                if(split[1].compareTo("1") == 0)
                    networkThread.send(PacketBuilder.buildOfflineList());
            } else
            if(split[2].compareTo("1") == 0)
            {
                networkThread.send(PacketBuilder.buildJoin(split[3]));
            } else
            if(split[2].compareTo("2") == 0)
            {
                networkThread.send(PacketBuilder.buildJoin(split[3]));
            } else
            if(split[2].compareTo("3") == 0)
            {
                if(split[1].compareTo("1") == 0)
                {
                    // Profile editing copies the five stored profile values into form fields 17 to
                    // 21, which form 11 later sends with buildProfile.
                    AppState.fields[17] = AppState.profileFields[0];
                    AppState.fields[18] = AppState.profileFields[1];
                    AppState.fields[19] = AppState.profileFields[2];
                    AppState.fields[20] = AppState.profileFields[3];
                    AppState.fields[21] = AppState.profileFields[4];
                    AppState.screen = 11;
                    AppState.menuCursor = 0;
                    max99.canv.repaint();
                } else
                if(split[1].compareTo("2") == 0)
                {
                    networkThread.send(PacketBuilder.buildWaitingList());
                    AppState.menuCursor = 0;
                    max99.canv.repaint();
                } else
                if(split[1].compareTo("3") == 0)
                {
                    networkThread.send(PacketBuilder.buildOnlineList());
                    AppState.menuCursor = 0;
                    max99.canv.repaint();
                } else
                if(split[1].compareTo("4") == 0)
                {
                    networkThread.send(PacketBuilder.buildOfflineList());
                    AppState.menuCursor = 0;
                    max99.canv.repaint();
                } else
                if(split[1].compareTo("5") == 0)
                {
                    AppState.screen = 18;
                    AppState.menuCursor = 0;
                    max99.canv.repaint();
                } else
                {
                    AppState.menuRequested = 1;
                    AppState.scrollOffset = 0;
                    max99.canv.repaint();
                }
            } else
            if(split[2].compareTo("4") == 0 & AppState.tabMode == 0)
                if(split[1].compareTo("0") == 0)
                {
                    AppState.screen = 15;
                    AppState.menuCursor = 0;
                    max99.canv.repaint();
                } else
                if(split[1].compareTo("1") == 0)
                {
                    AppState.screen = 16;
                    AppState.menuCursor = 0;
                    max99.canv.repaint();
                } else
                if(split[1].compareTo("2") == 0)
                {
                    AppState.screen = 17;
                    AppState.menuCursor = 0;
                    max99.canv.repaint();
                }
        } else
        if(split[0].compareTo("7") == 0)
        {
            // Form 7 acts on the selected conversation and branches on its kind digit in
            // groupKinds. Each kind gives piece 1 its own meaning under keys 3 and 4.
            // selectedIndex must be a valid index, or elementAt throws.
            if(("" + AppState.groupKinds.elementAt(AppState.selectedIndex)).compareTo("0") == 0)
            {
                if(split[2].compareTo("3") == 0)
                {
                    if(split[1].compareTo("1") == 0)
                    {
                        // Fetches the profile of the selected contact. The URL puts the viewed
                        // name and then the own id after the session token.
                        HttpFetchThread fetchThread = new HttpFetchThread(AppState.baseUrl + "profiles.php?s=" + AppState.sessionToken + "" + AppState.selectedName.trim().toLowerCase() + "" + AppState.fields[5].trim().toLowerCase(), 1);
                        fetchThread.start();
                        AppState.menuCursor = 0;
                    } else
                    if(split[1].compareTo("2") == 0)
                    {
                        // Picture sending and voice sending each start their own thread.
                        // imageSender is kept for the later [picture] upload command.
                        imageSender = new ImageSender();
                        imageSender.start();
                        AppState.menuCursor = 0;
                    } else
                    if(split[1].compareTo("3") == 0)
                    {
                        VoiceSender.voiceMode = 1;
                        VoiceSender sender = new VoiceSender(AppState.selectedName);
                        Thread thread = new Thread(sender);
                        thread.start();
                        AppState.menuCursor = 0;
                    } else
                    if(split[1].compareTo("4") == 0)
                    {
                        // Group creation lists the online contacts with their two-character
                        // '%digit' suffix removed and uses action code 45. With nobody online, an
                        // alert is shown on chat screen 7 instead.
                        int onlineLength = AppState.onlineContacts.length;
                        String menuItems[] = new String[onlineLength];
                        if(onlineLength > 0)
                        {
                            for(int i = 0; i < onlineLength; i++)
                                menuItems[i] = AppState.onlineContacts[i].substring(0, AppState.onlineContacts[i].length() - 2);

                            AppState.menuItems = menuItems;
                            AppState.menuTitle = "Bikin grup";
                            AppState.menuCursor = 0;
                            AppState.menuAction = "45";
                            AppState.previousScreen = AppState.screen;
                            AppState.scrollPositions[20] = 0;
                            AppState.screen = 20;
                            max99.canv.repaint();
                        } else
                        {
                            AppState.menuCursor = 0;
                            AppState.scrollOffset = 0;
                            AppState.screen = 7;
                            showAlert("Erooorrr", "You can't create group chat, None of your contacts is online", "", "Lanjut");
                        }
                    } else
                    if(split[1].compareTo("6") == 0)
                    {
                        // Closes the current conversation locally through removeCurrentItem;
                        // nothing is sent.
                        removeCurrentItem();
                        AppState.menuCursor = 0;
                        max99.canv.repaint();
                    } else
                    {
                        AppState.menuRequested = 1;
                        AppState.scrollOffset = 0;
                        max99.canv.repaint();
                    }
                } else
                if(split[2].compareTo("4") == 0 & AppState.tabMode == 0)
                    if(split[1].compareTo("0") == 0)
                    {
                        // Add-contact form 13 opens with the selected name already in field 10.
                        AppState.screen = 13;
                        AppState.menuCursor = 0;
                        AppState.fields[10] = AppState.selectedName;
                        max99.canv.repaint();
                    } else
                    if(split[1].compareTo("1") == 0)
                    {
                        networkThread.send(PacketBuilder.buildRelation(AppState.selectedName, "0"));
                        AppState.menuCursor = 0;
                        max99.canv.repaint();
                    }
                // This test is a separate statement, not part of the else chain above, so it is
                // also evaluated after the key 3 and tabMode 0 branches. Only tabMode 5 passes it.
                if(split[2].compareTo("4") == 0 & AppState.tabMode == 5)
                    if(split[1].compareTo("0") == 0)
                    {
                    	// Saves the transcript. Each message becomes 'sender : text' followed by
                    	// '\n\r', built from the parallel sender and text Vectors of the selected
                    	// conversation. A FileSaver thread then writes the bytes, in the default
                    	// encoding, to a file named by dateFileName plus '.txt'. Two saves within
                    	// the same second get the same name.
                    	int size = ((Vector)AppState.texts.elementAt(AppState.selectedIndex)).size();
                    	String buffer = "";
                    	for(int q = 0; q < size; q++){
                    		buffer += ((Vector)AppState.senders.elementAt(AppState.selectedIndex)).elementAt(q).toString() + " : ";
                    		buffer += ((Vector)AppState.texts.elementAt(AppState.selectedIndex)).elementAt(q).toString();
                    		buffer += "\n\r";
                    	}
                    	String name = dateFileName(new Date(System.currentTimeMillis()).toString());
                    	new FileSaver(buffer.getBytes(), name + ".txt").start();
                        AppState.menuCursor = 0;
                        max99.canv.repaint();
                    } else
                    if(split[1].compareTo("1") == 0)
                    {
                        // Copies the last message text into the input box, which becomes current
                        // with the canvas as its command listener. An empty conversation shows an
                        // alert instead.
                        AppState.menuCursor = 0;
                        int size = ((Vector)AppState.texts.elementAt(AppState.selectedIndex)).size();
                        if(size > 0)
                        {
                            AppState.inputBox.setString(((Vector)AppState.texts.elementAt(AppState.selectedIndex)).elementAt(size - 1).toString());
                            max99.curr = AppState.inputBox;
                            max99.dsp.setCurrent(AppState.inputBox);
                            AppState.inputBox.setCommandListener(max99.canv);
                        } else
                        {
                            showAlert("Erooorrr", "No text found on the current chat screen", "", "Lanjut");
                        }
                    }
            } else
            if(("" + AppState.groupKinds.elementAt(AppState.selectedIndex)).compareTo("1") == 0)
            {
                // For kind 1, items 0 to 3 send actions 40, 41, 43 and 42 for the selected name.
                // Item 5 shows a waiting alert and requests the user list.
                if(split[2].compareTo("3") == 0)
                {
                    if(split[1].compareTo("0") == 0)
                    {
                        networkThread.send(PacketBuilder.buildAction(AppState.selectedName, "40"));
                        AppState.menuCursor = 0;
                        max99.canv.repaint();
                    } else
                    if(split[1].compareTo("1") == 0)
                    {
                        networkThread.send(PacketBuilder.buildAction(AppState.selectedName, "41"));
                        AppState.menuCursor = 0;
                        max99.canv.repaint();
                    } else
                    if(split[1].compareTo("2") == 0)
                    {
                        networkThread.send(PacketBuilder.buildAction(AppState.selectedName, "43"));
                        AppState.menuCursor = 0;
                        max99.canv.repaint();
                    } else
                    if(split[1].compareTo("3") == 0)
                    {
                        networkThread.send(PacketBuilder.buildAction(AppState.selectedName, "42"));
                        AppState.menuCursor = 0;
                        max99.canv.repaint();
                    } else
                    if(split[1].compareTo("5") == 0)
                    {
                        showAlert("Leeeep..", "Tunggu coy..", "", "Lanjut");
                        networkThread.send(PacketBuilder.buildUserList(AppState.selectedName));
                        AppState.menuCursor = 0;
                        max99.canv.repaint();
                    } else
                    {
                        AppState.menuRequested = 1;
                        AppState.scrollOffset = 0;
                        max99.canv.repaint();
                    }
                } else
                if(split[2].compareTo("4") == 0)
                {
                    if(split[1].compareTo("0") == 0)
                    {
                    	int size = ((Vector)AppState.texts.elementAt(AppState.selectedIndex)).size();
                    	String buffer = "";
                    	for(int q = 0; q < size; q++){
                    		buffer += ((Vector)AppState.senders.elementAt(AppState.selectedIndex)).elementAt(q).toString() + " : ";
                    		buffer += ((Vector)AppState.texts.elementAt(AppState.selectedIndex)).elementAt(q).toString();
                    		buffer += "\n\r";
                    	}
                    	String name = dateFileName(new Date(System.currentTimeMillis()).toString());
                    	new FileSaver(buffer.getBytes(), name + ".txt").start();
                        AppState.menuCursor = 0;
                        max99.canv.repaint();
                    } else
                    if(split[1].compareTo("1") == 0)
                    {
                        AppState.menuCursor = 0;
                        int size = ((Vector)AppState.texts.elementAt(AppState.selectedIndex)).size();
                        if(size > 0)
                        {
                            AppState.inputBox.setString(((Vector)AppState.texts.elementAt(AppState.selectedIndex)).elementAt(size - 1).toString());
                            max99.curr = AppState.inputBox;
                            max99.dsp.setCurrent(AppState.inputBox);
                            AppState.inputBox.setCommandListener(max99.canv);
                        } else
                        {
                            showAlert("Erooorrr", "No text found on the current chat screen", "", "Lanjut");
                        }
                    } else
                    if(split[1].compareTo("2") == 0)
                    {
                        AppState.menuCursor = 0;
                        max99.canv.repaint();
                        networkThread.send(PacketBuilder.buildRoomRefresh());
                    }
                }
                // For kind 1, any key 4 command also raises menuRequested after the branch above,
                // whichever item ran.
                if(split[2].compareTo("4") == 0)
                {
                    AppState.menuRequested = 1;
                    max99.canv.repaint();
                }
            } else
            if(("" + AppState.groupKinds.elementAt(AppState.selectedIndex)).compareTo("2") == 0)
            {
                // For kind 2, item 0 builds an invite list of online contacts with action code 49,
                // items 1 and 2 send actions 42 and 41, and item 4 asks for the member list.
                if(split[2].compareTo("3") == 0)
                {
                    if(split[1].compareTo("0") == 0)
                    {
                        int onlineLength = AppState.onlineContacts.length;
                        String menuItems[] = new String[onlineLength];
                        if(onlineLength <= 0)
                        {
                            AppState.menuCursor = 0;
                            AppState.scrollOffset = 0;
                            AppState.screen = 7;
                            showAlert("Erooorrr", "You can't invite this time, None of your contacts is online", "", "Lanjut");
                        } else
                        {
                            for(int i = 0; i < onlineLength; i++)
                                menuItems[i] = AppState.onlineContacts[i].substring(0, AppState.onlineContacts[i].length() - 2);

                            AppState.menuItems = menuItems;
                            AppState.menuTitle = "Undang teman";
                            AppState.menuCursor = 0;
                            AppState.menuAction = "49";
                            AppState.previousScreen = AppState.screen;
                            AppState.scrollPositions[20] = 0;
                            AppState.screen = 20;
                            max99.canv.repaint();
                        }
                    } else
                    if(split[1].compareTo("1") == 0)
                    {
                        networkThread.send(PacketBuilder.buildAction(AppState.selectedName, "42"));
                        AppState.menuCursor = 0;
                        max99.canv.repaint();
                    } else
                    if(split[1].compareTo("2") == 0)
                    {
                        networkThread.send(PacketBuilder.buildAction(AppState.selectedName, "41"));
                        AppState.menuCursor = 0;
                        max99.canv.repaint();
                    } else
                    if(split[1].compareTo("4") == 0)
                    {
                        showAlert("Leeeep..", "Tunggu coy..", "", "Lanjut");
                        networkThread.send(PacketBuilder.buildMemberList(AppState.selectedName));
                        AppState.menuCursor = 0;
                        max99.canv.repaint();
                    } else
                    {
                        AppState.menuRequested = 1;
                        AppState.scrollOffset = 0;
                        max99.canv.repaint();
                    }
                } else
                if(split[2].compareTo("4") == 0 & AppState.tabMode == 3)
                    if(split[1].compareTo("0") == 0)
                    {
                    	int size = ((Vector)AppState.texts.elementAt(AppState.selectedIndex)).size();
                    	String buffer = "";
                    	for(int q = 0; q < size; q++){
                    		buffer += ((Vector)AppState.senders.elementAt(AppState.selectedIndex)).elementAt(q).toString() + " : ";
                    		buffer += ((Vector)AppState.texts.elementAt(AppState.selectedIndex)).elementAt(q).toString();
                    		buffer += "\n\r";
                    	}
                    	String name = dateFileName(new Date(System.currentTimeMillis()).toString());
                    	new FileSaver(buffer.getBytes(), name + ".txt").start();
                        AppState.menuCursor = 0;
                        max99.canv.repaint();
                    } else
                    if(split[1].compareTo("1") == 0)
                    {
                        AppState.menuCursor = 0;
                        int size = ((Vector)AppState.texts.elementAt(AppState.selectedIndex)).size();
                        if(size > 0)
                        {
                            AppState.inputBox.setString(((Vector)AppState.texts.elementAt(AppState.selectedIndex)).elementAt(size - 1).toString());
                            max99.curr = AppState.inputBox;
                            max99.dsp.setCurrent(AppState.inputBox);
                            AppState.inputBox.setCommandListener(max99.canv);
                        } else
                        {
                            showAlert("Erooorrr", "No text found on the current chat screen", "", "Lanjut");
                        }
                    }
            } else
            if(("" + AppState.groupKinds.elementAt(AppState.selectedIndex)).compareTo("3") == 0)
            {
                // For kind 3, item 0 sends action 44, and items 3 and 5 send 'join#' or 'leave#'
                // plus the name, together with the id from field 26. Item 1 switches the input box
                // to reply mode.
                if(split[2].compareTo("3") == 0)
                {
                    if(split[1].compareTo("0") == 0)
                    {
                        networkThread.send(PacketBuilder.buildAction(AppState.selectedName, "44"));
                        AppState.menuCursor = 0;
                        max99.canv.repaint();
                    } else
                    if(split[1].compareTo("1") == 0)
                    {
                        AppState.replyMode = 1;
                        AppState.menuCursor = 0;
                        max99.curr = AppState.inputBox;
                        max99.dsp.setCurrent(AppState.inputBox);
                        AppState.inputBox.setCommandListener(max99.canv);
                    } else
                    if(split[1].compareTo("3") == 0)
                    {
                        networkThread.send(PacketBuilder.buildMultiCommand("join#" + AppState.selectedName, AppState.fields[26].toLowerCase().trim()));
                        AppState.menuCursor = 0;
                        max99.canv.repaint();
                    } else
                    if(split[1].compareTo("4") == 0)
                    {
                        AppState.screen = 18;
                        AppState.menuCursor = 0;
                        max99.canv.repaint();
                    } else
                    if(split[1].compareTo("5") == 0)
                    {
                        networkThread.send(PacketBuilder.buildMultiCommand("leave#" + AppState.selectedName, AppState.fields[26].toLowerCase().trim()));
                        AppState.menuCursor = 0;
                        max99.canv.repaint();
                    } else
                    {
                        AppState.menuRequested = 1;
                        AppState.scrollOffset = 0;
                        max99.canv.repaint();
                    }
                } else
                if(split[2].compareTo("4") == 0)
                    if(split[1].compareTo("0") == 0)
                    {
                        networkThread.send(PacketBuilder.buildAction(AppState.selectedName, "40"));
                        AppState.menuCursor = 0;
                        max99.canv.repaint();
                    } else
                    if(split[1].compareTo("1") == 0)
                    {
                        networkThread.send(PacketBuilder.buildAction(AppState.selectedName, "41"));
                        AppState.menuCursor = 0;
                        max99.canv.repaint();
                    } else
                    if(split[1].compareTo("2") == 0)
                    {
                        showAlert("Leeeep..", "Tunggu coy..", "", "Lanjut");
                        networkThread.send(PacketBuilder.buildUserList(AppState.selectedName));
                        AppState.menuCursor = 0;
                        max99.canv.repaint();
                    }
            }
        } else
        if(split[0].compareTo("8") == 0)
        {
            if(split[1].compareTo("0") == 0)
            {
                // Saves the display and sound settings as decimal text in one batch. Settings 2 to
                // 5 go to slots 5 to 8, radio values 0 to 3 to slots 11 to 14, setting 6 to slot
                // 17, radio value 4 to slot 18 and setting 7 to slot 29.
                AppState.prefStore.begin();
                AppState.prefStore.write("" + AppState.settings[2], 5);
                AppState.prefStore.write("" + AppState.settings[3], 6);
                AppState.prefStore.write("" + AppState.settings[4], 7);
                AppState.prefStore.write("" + AppState.settings[5], 8);
                AppState.prefStore.write("" + AppState.radioValues[0], 11);
                AppState.prefStore.write("" + AppState.radioValues[1], 12);
                AppState.prefStore.write("" + AppState.radioValues[2], 13);
                AppState.prefStore.write("" + AppState.radioValues[3], 14);
                AppState.prefStore.write("" + AppState.settings[6], 17);
                AppState.prefStore.write("" + AppState.radioValues[4], 18);
                AppState.prefStore.write("" + AppState.settings[7], 29);
                AppState.prefStore.commit();
                showAlert("Info", "Settings tersimpan!", "", "Lanjut");
                AppState.screen = 5;
                AppState.scrollPositions[5] = 0;
            } else
            if(split[1].compareTo("1") == 0)
            {
                AppState.screen = 23;
                max99.canv.repaint();
            } else
            if(split[1].compareTo("2") == 0)
            {
                AppState.screen = 26;
                max99.canv.repaint();
            } else
            if(split[1].compareTo("3") == 0)
            {
                AppState.screen = 28;
                max99.canv.repaint();
            }
        } else
        if(split[0].compareTo("9") == 0)
        {
            // Sends an invitation SMS, on its own thread, to the number in field 12, naming the
            // sender from field 22.
            SmsSender sender = new SmsSender(AppState.fields[12], AppState.fields[22] + " invites you to join max99 mobile instant messenger, you can" + " download max99 from www.messenger.example");
            sender.start();
        } else
        if(split[0].compareTo("10") == 0)
        {
            // Form 10 answers the newest pending contact request. The last elements of pendingIds
            // and pendingTexts, pushed together by the FREQ packet, are treated as a stack. Item 0
            // accepts, item 1 answers with relation 0, item 2 skips, item 3 drops them all and
            // item 4 sends relation 1 1. removeElement deletes the first equal entry, so if the
            // same id appears twice, the older copy is the one removed.
            if(split[1].compareTo("0") == 0)
            {
                networkThread.send(PacketBuilder.buildAddContact(AppState.pendingIds.elementAt(AppState.pendingIds.size() - 1) + "", "", "0"));
                AppState.pendingIds.removeElement(AppState.pendingIds.elementAt(AppState.pendingIds.size() - 1) + "");
                AppState.pendingTexts.removeElement(AppState.pendingTexts.elementAt(AppState.pendingTexts.size() - 1) + "");
                // The current screen's height resets to one line plus 12. Once no requests remain,
                // the screen becomes 1 while authentication is awaited and 5 otherwise.
                AppState.screenHeights[AppState.screen] = AppState.lineHeight + 12;
                showAlert("Message", "tunggu ya..", "Kembali", "");
                if(AppState.pendingIds.size() == 0)
                    AppState.screen = AppState.awaitingAuth != 0 ? 1 : 5;
            } else
            if(split[1].compareTo("1") == 0)
            {
                networkThread.send(PacketBuilder.buildRelation(AppState.pendingIds.elementAt(AppState.pendingIds.size() - 1) + "", "0"));
                AppState.pendingIds.removeElement(AppState.pendingIds.elementAt(AppState.pendingIds.size() - 1) + "");
                AppState.pendingTexts.removeElement(AppState.pendingTexts.elementAt(AppState.pendingTexts.size() - 1) + "");
                AppState.screenHeights[AppState.screen] = AppState.lineHeight + 12;
                showAlert("Message", "tunggu ya..", "Kembali", "");
                if(AppState.pendingIds.size() == 0)
                    AppState.screen = AppState.awaitingAuth != 0 ? 1 : 5;
            } else
            if(split[1].compareTo("2") == 0)
            {
                AppState.pendingIds.removeElement(AppState.pendingIds.elementAt(AppState.pendingIds.size() - 1) + "");
                AppState.pendingTexts.removeElement(AppState.pendingTexts.elementAt(AppState.pendingTexts.size() - 1) + "");
                AppState.screenHeights[AppState.screen] = AppState.lineHeight + 12;
                if(AppState.pendingIds.size() == 0)
                    AppState.screen = AppState.awaitingAuth != 0 ? 1 : 5;
            } else
            if(split[1].compareTo("3") == 0)
            {
                AppState.pendingIds.removeAllElements();
                AppState.pendingTexts.removeAllElements();
                AppState.screen = 5;
            } else
            if(split[1].compareTo("4") == 0)
            {
                showAlert("Message", "tunggu ya..", "Kembali", "");
                networkThread.send(PacketBuilder.buildRelation("1", "1"));
                AppState.screen = AppState.awaitingAuth != 0 ? 1 : 5;
            }
            // Every form 10 item ends with a repaint.
            max99.canv.repaint();
        } else
        if(split[0].compareTo("11") == 0)
        {
            // Sends the five profile fields 17 to 21.
            if(split[1].compareTo("0") == 0)
                networkThread.send(PacketBuilder.buildProfile(AppState.fields[17], AppState.fields[18], AppState.fields[19], AppState.fields[20], AppState.fields[21]));
        } else
        if(split[0].compareTo("13") == 0)
        {
            if(split[1].compareTo("0") == 0)
            {
                // Sends an add-contact request for the id in field 10 with the message in field
                // 11, then clears both fields.
                networkThread.send(PacketBuilder.buildAddContact(AppState.fields[10], AppState.fields[11], "1"));
                AppState.fields[10] = "";
                AppState.fields[11] = "";
                showAlert("Message", "Reques add terkirim...", "Kembali", "");
                AppState.screen = 5;
            }
        } else
        if(split[0].compareTo("15") == 0)
        {
            // Join, block and unblock send the name typed into fields 23, 24 and 25.
            if(split[1].compareTo("0") == 0)
                networkThread.send(PacketBuilder.buildJoin(AppState.fields[23]));
        } else
        if(split[0].compareTo("16") == 0)
        {
            if(split[1].compareTo("0") == 0)
                networkThread.send(PacketBuilder.buildBlock(AppState.fields[24]));
        } else
        if(split[0].compareTo("17") == 0)
        {
            if(split[1].compareTo("0") == 0)
                networkThread.send(PacketBuilder.buildUnblock(AppState.fields[25]));
        } else
        if(split[0].compareTo("18") == 0)
        {
            if(split[1].compareTo("0") == 0)
            {
                // Multi-login setup stores field 26 (the id) and field 27 (the password) in slots
                // 15 and 16.
                AppState.prefStore.begin();
                AppState.prefStore.write("" + AppState.fields[26], 15);
                AppState.prefStore.write("" + AppState.fields[27], 16);
                AppState.prefStore.commit();
                showAlert("Info", "Setup beres!", "", "Lanjut");
            } else
            if(split[1].compareTo("1") == 0)
            {
                // Multi login uses fetch mode 2 with a body of 'pass=' plus the trimmed password.
                // The URL adds the lower-cased multi id and the own id as regid. The next screen
                // is 6 when no conversation exists and 7 otherwise.
                HttpFetchThread fetchThread = new HttpFetchThread(AppState.loginUrl + "" + AppState.fields[26].toLowerCase().trim() + "&regid=" + AppState.fields[5].toLowerCase().trim(), 2);
                fetchThread.body = "pass=" + AppState.fields[27].trim();
                fetchThread.start();
                AppState.screen = AppState.senders.size() <= 0 ? 6 : 7;
                showAlert("Info", "Set login multi berhasil", "", "Lanjut");
            } else
            if(split[1].compareTo("2") == 0)
            {
                networkThread.send(PacketBuilder.buildMultiCommand("", AppState.fields[26].toLowerCase().trim()));
                AppState.screen = AppState.senders.size() <= 0 ? 6 : 7;
                showAlert("Info", "", "", "Lanjut");
            } else
            if(split[1].compareTo("3") == 0)
                showAlert("Tulung", "Bikin 12 ID , spt contoh1, contoh2, contoh3 ....contoh12, trs masukin id multi ke-1 spt contoh1 dan paswordnya, ingat pasword di semua multi harus sama, kamu dpt Login/Logout di menu setup multi. Msh blm jelas, kunjungi www.messenger.example", "Lanjut", "");
        } else
        if(split[0].compareTo("22") == 0)
        {
            if(split[1].compareTo("0") == 0)
            {
                // Sends an offline message to the recipient in field 28 with the text in field 29,
                // then clears both fields.
                networkThread.send(PacketBuilder.buildOfflineMessage(AppState.fields[28], AppState.fields[29]));
                AppState.fields[28] = "";
                AppState.fields[29] = "";
            }
        } else
        if(split[0].compareTo("23") == 0)
        {
            if(split[1].compareTo("0") == 0)
            {
                // QText setup stores fields 30 to 39 in slots 19 to 28.
                AppState.prefStore.begin();
                AppState.prefStore.write(AppState.fields[30], 19);
                AppState.prefStore.write(AppState.fields[31], 20);
                AppState.prefStore.write(AppState.fields[32], 21);
                AppState.prefStore.write(AppState.fields[33], 22);
                AppState.prefStore.write(AppState.fields[34], 23);
                AppState.prefStore.write(AppState.fields[35], 24);
                AppState.prefStore.write(AppState.fields[36], 25);
                AppState.prefStore.write(AppState.fields[37], 26);
                AppState.prefStore.write(AppState.fields[38], 27);
                AppState.prefStore.write(AppState.fields[39], 28);
                AppState.prefStore.commit();
                AppState.screen = 8;
                showAlert("Info", "QText Setup complete!", "", "Lanjut");
            }
        } else
        if(split[0].compareTo("24") == 0)
        {
            if(split[1].compareTo("0") == 0)
            {
                // Form 24 items 0 and 1 load the image at the path in piece 2 with modes -1 and
                // -2. Item 2 returns to screen 5.
                ImageLoader loader = new ImageLoader(split[2], -1);
                loader.start();
                showAlert("Message", "Gambar lg di upload tunggu ya.", "Kembali", "");
            } else
            if(split[1].compareTo("1") == 0)
            {
                ImageLoader loader = new ImageLoader(split[2], -2);
                loader.start();
                showAlert("Message", "Gambar lg di upload tunggu ya.", "Kembali", "");
            } else
            if(split[1].compareTo("2") == 0)
            {
                AppState.screen = 5;
                max99.canv.repaint();
            }
        } else
        if(split[0].compareTo("25") == 0)
        {
            if(split[1].compareTo("0") == 0)
            {
                // Voice playback uses voiceMode 0 with an empty recipient. The path is set on the
                // sender before the thread starts, so run already sees it.
                VoiceSender.voiceMode = 0;
                VoiceSender sender = new VoiceSender("");
                Thread thread = new Thread(sender);
                sender.path = split[2];
                thread.start();
                showAlert("Message", "Voice message is being loaded please wait.", "Kembali", "");
            } else
            if(split[1].compareTo("1") == 0)
            {
                AppState.screen = 5;
                max99.canv.repaint();
            }
        } else
        if(split[0].compareTo("26") == 0)
        {
            if(split[1].compareTo("0") == 0)
            {
                // The key mapping is saved and applied only when both fields 43 and 44 are
                // non-empty.
                if(AppState.fields[43].compareTo("") != 0 && AppState.fields[44].compareTo("") != 0)
                {
                    AppState.prefStore.begin();
                    AppState.prefStore.write("" + AppState.fields[43], 30);
                    AppState.prefStore.write("" + AppState.fields[44], 31);
                    AppState.prefStore.commit();
                    AppState.leftSoftKey = AppState.fields[43];
                    AppState.rightSoftKey = AppState.fields[44];
                    AppState.screen = 8;
                    showAlert("Message", "Key mapping complete", "Kembali", "");
                } else
                {
                    showAlert("Message", "Please fill complete details", "Kembali", "");
                }
            } else
            if(split[1].compareTo("1") == 0)
            {
                AppState.screen = 5;
                max99.canv.repaint();
            }
        } else
        if(split[0].compareTo("27") == 0)
        {
            if(split[1].compareTo("0") == 0)
            {
                // Opens a private conversation for the lower-cased, trimmed name in field 45.
                int index = findOrAddGroup(AppState.fields[45].toLowerCase().trim(), 0);
                setSelection(index, 1);
            }
        } else
        if(split[0].compareTo("28") == 0)
        {
            if(split[1].compareTo("0") == 0)
            {
                AppState.prefStore.begin();
                // Field 46 is stored in slot 32.
                AppState.prefStore.write("" + AppState.fields[46], 32);
                AppState.prefStore.commit();
                AppState.screen = 8;
                showAlert("Message", "Setting tersimpan", "Kembali", "");
            }
        } else
        if(split[0].compareTo("-1") == 0)
        {
            // Form -1 handles generic widgets named in piece 2. [checkbox] flips settings[n]
            // between 0 and 1 and [group] flips groupFlags[n], where n is piece 3. [textbox] shows
            // the text box at AppState.textIndex, and [list] runs the action code in piece 1 on
            // the entry in piece 3.
            if(split[2].compareTo("[checkbox]") == 0)
            {
                int i = Integer.parseInt(split[3]);
                if(AppState.settings[i] == 0)
                    AppState.settings[i] = 1;
                else
                    AppState.settings[i] = 0;
            } else
            if(split[2].compareTo("[group]") == 0)
            {
                int i = Integer.parseInt(split[3]);
                if(AppState.groupFlags[i] == 0)
                    AppState.groupFlags[i] = 1;
                else
                    AppState.groupFlags[i] = 0;
            } else
            if(split[2].compareTo("[textbox]") == 0)
            {
                max99.curr = AppState.textBoxes[AppState.textIndex];
                max99.dsp.setCurrent(AppState.textBoxes[AppState.textIndex]);
                AppState.textBoxes[AppState.textIndex].setCommandListener(max99.canv);
            } else
            if(split[2].compareTo("[list]") == 0)
            {
                // List results come back on chat screen 7 unless a branch below picks another
                // screen. Codes 45, 46 and 49 are the values this class stores in
                // AppState.menuAction when it opens list screen 20, and LIST packets store server
                // codes there.
                AppState.screen = 7;
                if(split[1].compareTo("40") == 0)
                    networkThread.send(PacketBuilder.buildKick(AppState.selectedName, split[3]));
                else
                if(split[1].compareTo("41") == 0)
                {
                    int index = findOrAddGroup(split[3], 0);
                    setSelection(index, 1);
                } else
                if(split[1].compareTo("42") == 0)
                {
                    HttpFetchThread fetchThread = new HttpFetchThread(AppState.baseUrl + "profiles.php?s=" + AppState.sessionToken + "" + split[3].trim().toLowerCase() + "" + AppState.fields[5].trim().toLowerCase(), 1);
                    fetchThread.start();
                    AppState.menuCursor = 0;
                } else
                if(split[1].compareTo("43") == 0)
                    networkThread.send(PacketBuilder.buildMute(AppState.selectedName, split[3]));
                else
                if(split[1].compareTo("44") == 0)
                    networkThread.send(PacketBuilder.buildMultiCommand("kick#" + AppState.selectedName + "%" + split[3], AppState.fields[26].toLowerCase().trim()));
                else
                if(split[1].compareTo("45") == 0)
                    networkThread.send(PacketBuilder.buildNewGroup(split[3], AppState.selectedName));
                else
                if(split[1].compareTo("46") == 0)
                {
                    // Code 46 entries are matched by their exact label text, the same labels that
                    // form 5 key 2 puts in the menu. AppState.menuTitle holds the contact the menu
                    // was opened for.
                    AppState.screen = 5;
                    if(split[3].compareTo("Chat") == 0)
                    {
                        int index = findOrAddGroup(AppState.menuTitle, 0);
                        setSelection(index, 1);
                    } else
                    if(split[3].compareTo("Kirim pesan oflen") == 0)
                    {
                        AppState.screen = 22;
                        AppState.fields[28] = AppState.menuTitle;
                    } else
                    if(split[3].compareTo("Kirim gambar") == 0)
                    {
                        imageSender = new ImageSender();
                        imageSender.start();
                        AppState.screen = 5;
                    } else
                    if(split[3].compareTo("Kirim pesan suara") == 0)
                    {
                        VoiceSender.voiceMode = 1;
                        VoiceSender sender = new VoiceSender(AppState.selectedName);
                        Thread thread = new Thread(sender);
                        thread.start();
                        AppState.screen = 5;
                    } else
                    if(split[3].compareTo("Hapus kontak") == 0)
                        networkThread.send(PacketBuilder.buildDelete(AppState.menuTitle));
                    else
                    if(split[3].compareTo("Cek profil") == 0)
                    {
                        HttpFetchThread fetchThread = new HttpFetchThread(AppState.baseUrl + "profiles.php?s=" + AppState.sessionToken + "" + AppState.menuTitle.trim().toLowerCase() + "" + AppState.fields[5].trim().toLowerCase(), 1);
                        fetchThread.start();
                    }
                } else
                if(split[1].compareTo("47") == 0)
                {
                    // Code 47 inserts the chosen entry. While editing with setting 7 on, it is
                    // appended to inputBuffer and the method returns straight away; otherwise it
                    // is appended to the input box text, which then becomes current.
                    if(AppState.editing == 1 & AppState.settings[7] == 1)
                    {
                        AppState.inputBuffer += split[3];
                        AppState.screen = 7;
                        max99.canv.repaint();
                        return;
                    }
                    String buffer = AppState.inputBox.getString();
                    AppState.inputBox.setString(buffer + split[3]);
                    max99.curr = AppState.inputBox;
                    max99.dsp.setCurrent(AppState.inputBox);
                    AppState.inputBox.setCommandListener(max99.canv);
                } else
                if(split[1].compareTo("48") == 0)
                {
                    // Code 48 entries have the form '[...] name'. The name starts two characters
                    // after the first ']', skipping the bracket and one space; for example, '[3]
                    // lobby' gives 'lobby'.
                    int index = split[3].indexOf("]");
                    String name = split[3].substring(index + 2);
                    networkThread.send(PacketBuilder.buildJoin(name));
                } else
                if(split[1].compareTo("49") == 0)
                    networkThread.send(PacketBuilder.buildGroupInvite(AppState.selectedName, split[3]));
                else
                if(split[1].compareTo("50") == 0)
                {
                    // Code 50 is the composer menu. 'Kirim' sends inputBuffer through
                    // AppState.appendToInput(1) only when inputBuffer is non-empty.
                    if(split[3].compareTo("Kirim") == 0)
                    {
                        if(AppState.inputBuffer.compareTo("") != 0)
                        {
                            AppState.appendToInput(1);
                            AppState.editing = 0;
                        }
                    } else
                    if(split[3].compareTo("Add emoticon") == 0)
                    {
                        AppState.screen = 21;
                        max99.canv.repaint();
                    } else
                    if(split[3].compareTo("Add QText") == 0)
                    {
                        AppState.addQText();
                        max99.canv.repaint();
                    } else
                    if(split[3].compareTo("Masukan simbol") == 0)
                    {
                        AppState.editing = 0;
                        AppState.inputBox.setString(AppState.inputBuffer);
                        max99.curr = AppState.inputBox;
                        max99.dsp.setCurrent(AppState.inputBox);
                        AppState.inputBox.setCommandListener(max99.canv);
                    }
                } else
                if(split[1].compareTo("51") == 0)
                    networkThread.send(PacketBuilder.buildRelation(split[3], "2"));
            }
            max99.canv.repaint();
        } else
        if(split[0].compareTo("[radio]") == 0)
        {
            // Radio group: piece 1 is the chosen index, and pieces 2 and 3 give the inclusive
            // range. Every slot in the range is set to 0 except the chosen one. For example,
            // '[radio]=2=0=3=' gives values 0, 0, 1, 0 for slots 0 to 3.
            int start = Integer.parseInt(split[2]);
            int end = Integer.parseInt(split[3]);
            int selected = Integer.parseInt(split[1]);
            for(int i = start; i < end + 1; i++)
                if(i == selected)
                    AppState.radioValues[i] = 1;
                else
                    AppState.radioValues[i] = 0;

            max99.canv.repaint();
        } else
        if(split[0].compareTo("[picture]") == 0)
        {
            // [picture] item 0 uploads through the ImageSender created earlier by a picture
            // command, so such a command must have run first.
            if(split[1].compareTo("0") == 0)
                imageSender.upload();
        } else
        if(split[0].compareTo("-2") == 0)
            if(split[1].compareTo("0") == 0)
            {
                // In '-2' commands, item 0 fetches the address in piece 2 with mode 1. Item 1
                // hands the address to the platform through platformRequest and reports any
                // exception in an alert.
                HttpFetchThread fetchThread = new HttpFetchThread(split[2], 1);
                fetchThread.start();
            } else
            if(split[1].compareTo("1") == 0)
                try
                {
                    AppState.midlet.platformRequest(split[2]);
                }
                catch(Exception e)
                {
                    showAlert("Erooorrr", "Error while opening browser wasuuu, reason : " + e.getMessage(), "", "Kembali");
                }
        
    }
    
    /**
     * Handles one packet from the server. The first four characters name the packet, and each
     * value is read with extractField by its field number. Any exception during parsing or
     * handling, such as a non-numeric field or a short packet, is caught once at the end. The
     * catch sets the status text and repaints, so a bad packet stops handling without reaching the
     * caller.
     */
    public static void handlePacket(String packet)
    {
        try
        {
            if(indexOfString(packet, "ALRT") == 0)
            {
                String status = extractField(packet, 1);
                String title = extractField(packet, 2);
                String msg = extractField(packet, 3);
                // Status 15 and status 16 both start an ImageLoader for the path in field 4 before
                // the alert is shown.
                if(status.compareTo("15") == 0)
                {
                    String path = extractField(packet, 4);
                    ImageLoader loader = new ImageLoader(path, -1);
                    loader.start();
                } else
                if(status.compareTo("16") == 0)
                {
                    String path = extractField(packet, 4);
                    ImageLoader loader = new ImageLoader(path, -1);
                    loader.start();
                }
                // The status must be numeric: valueOf throws otherwise, and the error status text
                // then replaces the alert.
                Integer s = Integer.valueOf(status);
                showAlert(title, msg, "", "Lanjut");
            } else
            if(indexOfString(packet, "CHAL") == 0)
            {
                // For the login challenge, field 1 plus the password is transformed with the shift
                // in field 3 and sent back. The order matters: pendingText is built while
                // sessionToken still holds field 2, and only afterwards is sessionToken replaced
                // by the encoded password plus lower-cased id.
                String password = AppState.fields[6].trim();
                String snonce = extractField(packet, 1) + password;
                AppState.sessionToken = extractField(packet, 2);
                // substring(20) keeps the encoded text after its first 20 characters and throws if
                // the text is shorter than that.
                pendingText = encodeText(password + "max99" + AppState.fields[5].trim().toUpperCase() + AppState.sessionToken).substring(20);
                AppState.sessionToken = encodeText(password + AppState.fields[5].trim().toLowerCase());
                String answer = transformText(snonce, Integer.parseInt(extractField(packet, 3)));
                networkThread.send(PacketBuilder.buildLogin(AppState.fields[5], answer, AppState.settings[1] + ""));
            } else
            if(indexOfString(packet, "LGST") == 0)
            {
                String loginStatus = extractField(packet, 1);
                if(loginStatus.compareTo("1") == 0)
                {
                    showAlert("Login", "", "", "Kembali");
                    // After a successful login, a fixed raw packet is sent and the timers start:
                    // blink every 680 ms from now, and notice every second after one second.
                    // timersStarted keeps a later login from scheduling the same tasks again.
                    networkThread.send(PacketBuilder.buildRaw("dddd"));
                    if(timersStarted == 0)
                    {
                        AppState.blinkTimer.schedule(AppState.blinkTask, 0L, 680L);
                        AppState.noticeTimer.schedule(AppState.noticeTask, 1000L, 1000L);
                        timersStarted = 1;
                    }
                }
            } else
            if(indexOfString(packet, "CLST") == 0)
            {
                // The contact list is stored and parsed into the online and offline arrays. The
                // pending request list is then requested and list screen 5 is shown.
                AppState.contactList = extractField(packet, 1);
                parseContacts(AppState.contactList);
                networkThread.send(PacketBuilder.buildWaitingList());
                AppState.screen = 5;
                max99.canv.repaint();
            } else
            if(indexOfString(packet, "SMSR") == 0)
            {
                // When the server asks for an SMS, the recipient in field 1 is kept in AppState
                // and the text in field 2 is sent on an SmsSender thread.
                AppState.smsRecipient = extractField(packet, 1);
                String smsText = extractField(packet, 2);
                SmsSender sender = new SmsSender(AppState.smsRecipient, smsText);
                sender.start();
                AppState.screen = 5;
            } else
            if(indexOfString(packet, "VWAI") == 0)
            {
                AppState.pendingVoice = extractField(packet, 1);
                max99.canv.repaint();
            } else
            if(indexOfString(packet, "FAVS") == 0)
            {
                AppState.favourites[0] = extractField(packet, 1);
                AppState.favourites[1] = extractField(packet, 2);
                AppState.favourites[2] = extractField(packet, 3);
                AppState.favourites[3] = extractField(packet, 4);
                AppState.favourites[4] = extractField(packet, 5);
                showAlert("Info", "Rum favorit berhasil di updet", "", "Kembali");
                max99.canv.repaint();
            } else
            if(indexOfString(packet, "CONF") == 0)
            {
                // Configuration packet: base URL, SMS number, extra key and login URL. The key is
                // also copied into field 42 for SMS authentication.
                AppState.baseUrl = extractField(packet, 1);
                AppState.smsNumber = extractField(packet, 2);
                AppState.extraKey = extractField(packet, 3);
                AppState.loginUrl = extractField(packet, 4);
                AppState.fields[42] = AppState.extraKey;
            } else
            if(indexOfString(packet, "AUTH") == 0)
            {
                // When authentication is needed, the code is stored, screen 1 is shown,
                // awaitingAuth is set and the normal login fields are chosen.
                AppState.authCode = extractField(packet, 1);
                AppState.screen = 1;
                AppState.awaitingAuth = 1;
                AppState.useAlternate = 0;
                max99.canv.repaint();
            } else
            if(indexOfString(packet, "OPEN") == 0)
            {
                // Open packet: field 2 is the conversation kind, passed to findOrAddGroup, and the
                // result is selected.
                String name = extractField(packet, 1);
                String t = extractField(packet, 2);
                int type = Integer.parseInt(t);
                int index = findOrAddGroup(name, type);
                setSelection(index, 1);
            } else
            if(indexOfString(packet, "GMSG") == 0)
            {
                // Group message: sender in field 1, conversation in field 2, text in field 3, and
                // field 4 of the form 'time:extra:kind'. With ':' appended, the split must give
                // exactly three pieces, or the packet is dropped. A message from the own id whose
                // extra is '0' is dropped as well.
                String n = extractField(packet, 1);
                String text = extractField(packet, 3);
                String group = extractField(packet, 2);
                String[] extras = split(extractField(packet, 4) + ":", ':');
                int count = extras.length;
                if(count != 3)
                    return;
                // The kind decides which conversation the message joins; a kind outside 0 to 3
                // never matches in findIndex.
                int type = Integer.parseInt(extras[2]);
                String oName = AppState.fields[5].toLowerCase();
                if(oName.compareTo(n) == 0)
                {
                    String k = extras[1];
                    if(k.compareTo("0") == 0)
                        return;
                }
                int index = findOrAddGroup(group, type);
                addMessage(n, text, extras[0], extras[1], index, 1);
            } else
            if(indexOfString(packet, "RMSG") == 0)
            {
                // Works like the group message, except that field 4 is 'time:extra', which must
                // give exactly two pieces, and the conversation kind is 2.
                String n = extractField(packet, 1);
                String text = extractField(packet, 3);
                String group = extractField(packet, 2);
                String[] extras = split(extractField(packet, 4) + ":", ':');
                int count = extras.length;
                if(count != 2)
                    return;
                String oName = AppState.fields[5].toLowerCase();
                if(oName.compareTo(n) == 0)
                {
                    String k = extras[1];
                    if(k.compareTo("0") == 0)
                        return;
                }
                int index = findOrAddGroup(group, 2);
                addMessage(n, text, extras[0], extras[1], index, 1);
            } else
            if(indexOfString(packet, "PULL") == 0)
            {
                // A pull into the named conversation is acted on only when field 2 equals the own
                // lower-cased, trimmed id.
                String name = extractField(packet, 1);
                String room = extractField(packet, 2);
                if(room.equals(AppState.fields[5].toLowerCase().trim()))
                {
                    int index = findOrAddGroup(name, 2);
                    setSelection(index, 1);
                }
            } else
            if(indexOfString(packet, "CLOS") == 0)
            {
                // Close acts on the conversation at AppState.selectedIndex and also hides the
                // alert.
                String mid = extractField(packet, 1);
                removeCurrentItem();
                AppState.alertVisible = 0;
                max99.canv.repaint();
            } else
            if(indexOfString(packet, "FREQ") == 0)
            {
                // Contact request: the text in field 2 and the id in field 1 are pushed onto the
                // two pending Vectors in step, and form 10 takes them from the end.
                AppState.screen = 10;
                String text = extractField(packet, 2);
                AppState.pendingTexts.addElement(text + "");
                String mid = extractField(packet, 1);
                AppState.pendingIds.addElement(mid + "");
                max99.canv.repaint();
            } else
            if(indexOfString(packet, "PMSG") == 0)
            {
                // Private message: the conversation is keyed by the sender with kind 0. Field 3 is
                // 'time:extra' and must give two pieces.
                String n = extractField(packet, 1);
                String text = extractField(packet, 2);
                String[] extras = split(extractField(packet, 3) + ":", ':');
                int count = extras.length;
                if(count != 2)
                    return;
                String oName = AppState.fields[5].toLowerCase();
                if(oName.compareTo(n) == 0)
                {
                    String k = extras[1];
                    if(k.compareTo("0") == 0)
                        return;
                }
                int index = findOrAddGroup(n, 0);
                addMessage(n, text, extras[0], extras[1], index, 1);
            } else
            if(indexOfString(packet, "LIST") == 0)
            {
                // List packet: field 3 is the action code stored in menuAction and later run by
                // the [list] handler, and field 2 holds comma-separated entries, which must end
                // with ',' for split. Codes 40, 42, 43, 44, 48 and 51 set their own title and 41
                // clears it. Any other code keeps the previous title.
                String data = extractField(packet, 2);
                String n = extractField(packet, 1);
                AppState.menuAction = extractField(packet, 3);
                int action = Integer.parseInt(AppState.menuAction);
                String menuItems[] = split(data, ',');
                if(action == 41)
                    AppState.menuTitle = "";
                else
                if(action == 40)
                    AppState.menuTitle = "Tendang user";
                else
                if(action == 42)
                    AppState.menuTitle = "Cek profil";
                else
                if(action == 43)
                    AppState.menuTitle = "Diamkan user";
                else
                if(action == 44)
                    AppState.menuTitle = "Tendang user";
                else
                if(action == 48)
                    AppState.menuTitle = "Join Room";
                else
                if(action == 51)
                    AppState.menuTitle = "Unblock user";
                AppState.previousScreen = AppState.screen;
                AppState.menuCursor = 0;
                AppState.screenHeights[20] = AppState.lineHeight + 12;
                AppState.scrollPositions[20] = 0;
                AppState.screen = 20;
                AppState.menuItems = menuItems;
                max99.canv.repaint();
            } else
            if(indexOfString(packet, "DISC") == 0)
                try
                {
                    // Disconnect closes and clears the streams and the socket, then shows screen
                    // 2. If any close throws, the method returns at once, leaving the remaining
                    // fields and the screen unchanged.
                    networkThread.input.close();
                    networkThread.output.close();
                    networkThread.socket.close();
                    networkThread.input = null;
                    networkThread.output = null;
                    networkThread.socket = null;
                    AppState.screen = 2;
                    max99.canv.repaint();
                }
                catch(Exception e)
                {
                    return;
                }
            else
            if(indexOfString(packet, "FILE") == 0)
            {
                // File notice: field 4 selects the action. Type 1 uploads the picture held by
                // ImageSender and type 3 the recording held by VoiceSender, for the peer in field
                // 1, with upload modes 0 and 1. Type 5 opens voice screen 25 and type 6 image
                // screen 24, with fields 2 and 3 stored as the name and title.
                String peer = extractField(packet, 1);
                String fileUrl = extractField(packet, 2);
                String localPath = extractField(packet, 3);
                String type = extractField(packet, 4);
                if(type.compareTo("1") == 0)
                {
                    UploadThread thread = new UploadThread(ImageSender.picture, peer, localPath, fileUrl, 0);
                    thread.start();
                } else
                if(type.compareTo("3") == 0)
                {
                    UploadThread thread = new UploadThread(VoiceSender.recording, peer, localPath, fileUrl, 1);
                    thread.start();
                } else
                if(type.compareTo("5") == 0)
                {
                    AppState.screen = 25;
                    AppState.voiceName = fileUrl;
                    AppState.voiceTitle = localPath;
                } else
                if(type.compareTo("6") == 0)
                {
                    // The cached entry under key '-1' is removed before image screen 24 is shown.
                    AppState.pageImages.remove("-1");
                    AppState.screen = 24;
                    AppState.imageName = fileUrl;
                    AppState.imageTitle = localPath;
                }
                max99.canv.repaint();
            } else
            if(indexOfString(packet, "STAT") == 0)
            {
                // Status change: the name, the status digit and the change type 1, 2 or 3 go to
                // updateStatus. A non-numeric type throws and is caught below.
                String name = extractField(packet, 1);
                String status = extractField(packet, 2);
                String type = extractField(packet, 3);
                updateStatus(name, status, Integer.parseInt(type));
            } else
            if(indexOfString(packet, "NOOP") == 0)
                return;
            else
            if(indexOfString(packet, "OURL") == 0)
            {
                // Open URL: the address in field 1 is fetched with mode 1.
                String path = extractField(packet, 1);
                HttpFetchThread fetchThread = new HttpFetchThread(path, 1);
                fetchThread.start();
            } else
            if(indexOfString(packet, "SCRN") == 0)
            {
                // The screen number comes from field 1 of the packet, and a non-numeric value
                // throws.
                AppState.screen = Integer.parseInt(extractField(packet, 1));
                max99.canv.repaint();
            }
        }
        catch(Exception ex)
        {
            AppState.statusText = "Incorrect data packet";
            max99.canv.repaint();
            System.out.println("error" + ex.toString());
        }
        return;
    }
}
