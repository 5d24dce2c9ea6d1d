package com.norvarel.qukan.event;

/**
 * The app's general EventBus event, which views subscribe to.
 */
public class BusEvent {
}
