// Stand-in for the Mob SMS SDK (cn.smssdk): only the members the app calls.
package cn.smssdk;

/**
 * Callback for SDK results. The app subclasses it anonymously and forwards each result to a
 * main-thread Handler, because afterEvent is called from the SDK's own thread.
 */
public class EventHandler {

    /**
     * @param event  SMSSDK.EVENT_* of the finished request
     * @param result SMSSDK.RESULT_COMPLETE or SMSSDK.RESULT_ERROR
     * @param data   on RESULT_ERROR a Throwable; otherwise event-specific data
     */
    public void afterEvent(int event, int result, Object data) {
    }
}
