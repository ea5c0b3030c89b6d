// Stand-in for the SMS verification SDK's event callback (cn.smssdk.EventHandler).
// SMSSDK calls onEvent on the main thread with one of its EVENT_ and RESULT_ constants; data is
// the phone number on success and a Throwable on error. The default does nothing.
package cn.smssdk;

public class EventHandler {

    public void onEvent(int event, int result, Object data) {
    }
}
