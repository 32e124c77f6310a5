/*
 * Turns bytes into the sixteen-byte code used for the session token: encode mixes every input
 * byte into all sixteen output bytes over two rounds, and toText writes a code as 32 lowercase
 * hexadecimal characters. The server computes the same code to know which user a page is for.
 */
public final class ByteEncoder
{
    public byte[] encode()
    {
        byte out[] = new byte[16];
        int h = 0x2545F491;
        for(int round = 0; round < 2; round++)
            for(int i = 0; i < data.length; i++)
            {
                h = h * 31 + (data[i] & 0xff) + round;
                h ^= h >>> 13;
                out[i % 16] ^= (byte)h;
                out[(i + 7) % 16] += (byte)(h >>> 8);
            }
        for(int i = 0; i < 16; i++)
        {
            h = h * 17 + out[i];
            out[i] ^= (byte)(h >>> 5);
        }
        return out;
    }

    public static String toText(byte bytes[])
    {
        String digits = "0123456789abcdef";
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < bytes.length; i++)
            sb.append(digits.charAt((bytes[i] >> 4) & 15)).append(digits.charAt(bytes[i] & 15));
        return sb.toString();
    }

    private byte data[];

    public ByteEncoder(byte bytes[])
    {
        data = bytes;
    }
}
