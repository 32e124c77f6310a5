/*
 * The presence codes the server and the contact list use, and the status the user has chosen
 * (settings[1] at login), which SocketThread records with each packet it sends.
 */
public final class StatusCodes
{
    public static final int ONLINE = 1;
    public static final int OFFLINE = 2;
    public static final int AWAY = 3;
    public static final int BUSY = 4;
    public static final int NOT_AVAILABLE = 5;
    public static int status = ONLINE;
}
