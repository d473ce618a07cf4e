package it.obvedor.eventbus;

/**
 * EventBus event by which a background service tells the open screens to refresh; the message is
 * the service's JSON text.
 */
public class RefreshUIEvent {

    private final String message;

    public RefreshUIEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
