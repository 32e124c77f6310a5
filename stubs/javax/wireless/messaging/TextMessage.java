/* Stand-in for the JSR-120 API (not served for MicroEmulator): a text message. */
package javax.wireless.messaging;

public interface TextMessage extends Message
{
    void setPayloadText(String text);

    String getPayloadText();
}
