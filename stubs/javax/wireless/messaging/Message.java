// Stand-in interface for JSR-120 (Wireless Messaging API), with only the members this project calls.
package javax.wireless.messaging;

public interface Message {
}
