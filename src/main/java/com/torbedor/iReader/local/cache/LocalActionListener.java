/*
 * onScanProgress has an empty default, so implementers need only provide startScan.
 */
package com.torbedor.iReader.local.cache;

/** The scan pop-up starts a scan for the chosen extensions; a scan reports its progress. */
public interface LocalActionListener
{
    void startScan(String[] extensions);

    default void onScanProgress(int found)
    {
    }
}
