/*
 * Callback contract: implementations receive an int code alongside an Event.
 */
package app.listener;

import event.Event;

public interface EventListener {

    void onEvent(int code, Event event);
}
