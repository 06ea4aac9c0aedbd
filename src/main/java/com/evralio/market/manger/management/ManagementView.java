/*
 * Screen callbacks RamCleanPresenter uses to draw usage, animate results and set prompt text.
 */
package com.evralio.market.manger.management;

public interface ManagementView {
    public void showProgress(int progress, float scale);

    public void animateCleanResult(int total, int target, String processSize);

    public void showRamText(String text, int backgroundRes);
}
