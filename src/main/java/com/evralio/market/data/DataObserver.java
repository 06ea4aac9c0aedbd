package com.evralio.market.data;

public interface DataObserver {

    /**
     * Data is either a key String or a Pair built from a key and a value. AppDataManager delivers it
     * on the main thread.
     */
    void onDataChanged(DataEvent observable, Object data);

}
