/*
 * Keeps a list of observers and calls onDataChanged on each one with this event and the data.
 * Registering an observer twice adds it once, and the copy-on-write list lets an observer
 * unregister during a notification without breaking the loop.
 */
package com.evralio.market.data;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 数据变化的观察者列表；子类在主线程上通知
 */
public class DataEvent {
    private final List<DataObserver> observers = new CopyOnWriteArrayList<>();

    public void registerObserver(DataObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void unregisterObserver(DataObserver observer) {
        observers.remove(observer);
    }

    protected void notifyObservers(Object data) {
        for (DataObserver observer : observers) {
            observer.onDataChanged(this, data);
        }
    }
}
