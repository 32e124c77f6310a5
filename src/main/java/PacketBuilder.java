/*
 * Builds the packets the client sends. A packet is a four-character type, a two-character length
 * (high, low) that counts the whole packet with its header, then its fields. Each field is the
 * four-character marker of its number, a two-character size (high, low) and the value, which is
 * how CommandHandler.extractField reads the server's packets back.
 */
public final class PacketBuilder
{
    /**
     * Appends the four-character field marker (char 254, '#', the field number as a char, char
     * 255) to sb and returns the same buffer; build numbers fields from 1, so field 1 is char 1.
     */
    public static StringBuffer buildMarker(char n, StringBuffer sb)
    {
        return sb.append((char)254).append('#').append(n).append((char)255);
    }

    /**
     * Each value is written as marker, two size chars (length / 256, then length % 256) and the
     * text, in array order, so a value's position fixes its field number on the server. A null
     * element throws NullPointerException at the length call.
     */
    public static String build(String type, String values[])
    {
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < values.length; i++)
        {
            buildMarker((char)(i + 1), sb);
            sb.append((char)(values[i].length() / 256)).append((char)(values[i].length() % 256)).append(values[i]);
        }
        // The 6 covers the four-character type and the two length chars, so the type must be four
        // characters. For example, one value "ab" gives a body of 4 + 2 + 2 = 8 chars and a size
        // of 14, sent as chars 0 and 14.
        int size = sb.length() + 6;
        return type + (char)(size / 256) + (char)(size % 256) + sb.toString();
    }

    /**
     * Shorthand for a packet with a single field.
     */
    private static String build(String type, String a)
    {
        return build(type, new String[] { a });
    }

    /**
     * Shorthand for a packet with two fields, a as field 1 and b as field 2.
     */
    private static String build(String type, String a, String b)
    {
        return build(type, new String[] { a, b });
    }

    /**
     * With no fields the body is empty, so buildRaw("WAIT") gives "WAIT" followed by chars 0 and
     * 6.
     */
    public static String buildRaw(String type)
    {
        return build(type, new String[0]);
    }

    /**
     * Ids are trimmed and lower-cased in these builders before they are sent; passwords, texts and
     * the other fields are sent unchanged.
     */
    public static String buildReconnect(String id)
    {
        return build("RCON", id.trim().toLowerCase());
    }

    public static String buildLogin(String id, String answer, String status)
    {
        // The field order is id, answer, status.
        return build("LOGN", new String[] { id.trim().toLowerCase(), answer, status });
    }

    public static String buildSignUp(String id, String password, String name, String email, String phone)
    {
        return build("SIGN", new String[] { id.trim().toLowerCase(), password, name, email, phone });
    }

    public static String buildSmsAuth(String id, String password, String key)
    {
        return build("SMSA", new String[] { id.trim().toLowerCase(), password, key });
    }

    public static String buildWaitingList()
    {
        return buildRaw("WAIT");
    }

    public static String buildLogout()
    {
        return buildRaw("LOUT");
    }

    public static String buildPage(String page)
    {
        return build("PAGE", page);
    }

    public static String buildRefresh()
    {
        return buildRaw("FREF");
    }

    public static String buildOnlineList()
    {
        return buildRaw("ONLN");
    }

    public static String buildOfflineList()
    {
        return buildRaw("OFFL");
    }

    public static String buildJoin(String room)
    {
        return build("JOIN", room.trim().toLowerCase());
    }

    public static String buildRelation(String id, String code)
    {
        // Neither value is trimmed or lower-cased here, unlike the id in buildBlock or
        // buildAddContact.
        return build("RELN", id, code);
    }

    public static String buildAction(String chat, String action)
    {
        return build("ACTN", chat, action);
    }

    public static String buildUserList(String room)
    {
        return build("USRS", room);
    }

    public static String buildRoomRefresh()
    {
        return buildRaw("RREF");
    }

    public static String buildMemberList(String group)
    {
        return build("MEMB", group);
    }

    public static String buildMultiCommand(String command, String multiId)
    {
        return build("MULT", command, multiId);
    }

    public static String buildAddContact(String id, String text, String mode)
    {
        // Field 3 is the mode. The tests send "0" when a peer accepts and "1" when it makes a
        // request.
        return build("ADDC", new String[] { id.trim().toLowerCase(), text, mode });
    }

    public static String buildProfile(String name, String age, String city, String hobby, String about)
    {
        return build("PROF", new String[] { name, age, city, hobby, about });
    }

    public static String buildBlock(String id)
    {
        return build("BLCK", id.trim().toLowerCase());
    }

    public static String buildUnblock(String id)
    {
        return build("UNBL", id.trim().toLowerCase());
    }

    public static String buildOfflineMessage(String id, String text)
    {
        return build("OMSG", id.trim().toLowerCase(), text);
    }

    public static String buildKick(String room, String user)
    {
        return build("KICK", room, user);
    }

    public static String buildMute(String room, String user)
    {
        return build("MUTE", room, user);
    }

    public static String buildNewGroup(String friend, String chat)
    {
        return build("GRUP", friend, chat);
    }

    public static String buildGroupInvite(String group, String friend)
    {
        return build("GINV", group, friend);
    }

    public static String buildDelete(String id)
    {
        return build("DELC", id);
    }

    /**
     * Fields are chat, text and kind. The tests send text messages with kind "0".
     */
    public static String buildText(String chat, String text, String kind)
    {
        return build("TEXT", new String[] { chat, text, kind });
    }

    public static String buildUpload(String to, String kind, int size)
    {
        // The byte count goes as a decimal string in field 3. VoiceSender asks for a voice slot
        // with kind "3".
        return build("UPLD", new String[] { to, kind, "" + size });
    }
}
