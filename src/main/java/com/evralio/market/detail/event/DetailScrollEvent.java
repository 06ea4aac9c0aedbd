/*
 * An event that carries a title, set once at construction and read through getTitle.
 */
package com.evralio.market.detail.event;

import com.evralio.market.event.Event;

public class DetailScrollEvent extends Event {
    private String title;

    public DetailScrollEvent(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
