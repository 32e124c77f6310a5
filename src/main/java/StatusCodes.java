/*
 * The presence status that SocketThread records in sentStatus after each packet it sends. Nothing
 * assigns it, so it keeps its start value, 1 (online).
 */
public final class StatusCodes
{
    public static int status = 1;
}
