package event;

/**
 * An event handed to app.listener.EventListener. It declares nothing: no caller asks anything of
 * it.
 */
public interface Event {
}
