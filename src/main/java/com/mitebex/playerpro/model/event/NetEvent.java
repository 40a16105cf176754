package com.mitebex.playerpro.model.event;

/**
 * Posted on the EventBus when connectivity changes: state 1 when a network is available, 0 when not.
 */
public class NetEvent {
    /**
     * NetworkReceiver only ever posts 1 or 0 here.
     */
    public int state;

    public NetEvent(int state) {
        this.state = state;
    }
}
