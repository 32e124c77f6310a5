/* Stand-in for the JSR-120 API (not served for MicroEmulator): a message with an address. */
package javax.wireless.messaging;

public interface Message
{
    String getAddress();
}
