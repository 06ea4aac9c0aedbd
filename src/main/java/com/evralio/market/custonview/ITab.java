/*
 * Contract for a tab: its selected state, dot and red-badge indicators, a statistics click event,
 * a command string naming it and its view.
 */
package com.evralio.market.custonview;

import android.view.View;

import com.evralio.market.statistic.PushEvent;

public interface ITab {


    public static final String CMD_RECOMMEND = "recommend";
    public static final String CMD_SOFT = "soft";
    public static final String CMD_GAME = "game";
    public static final String CMD_RANKING = "ranking";
    public static final String CMD_MANAGE = "manage";
    boolean isSelected();

    void setSelected(boolean b);

    void changePoint(boolean show);

    void hideRedNotify(boolean show);

    void ifShowRedNotify(int count);

    /**
     * Returns an ITab, so the call can be chained at creation.
     */
    ITab addClickEvent(PushEvent bottomTabClickEvent);

    PushEvent getClickEvent();

    String getCMD();

    View inflateView();

    View getView();

}
