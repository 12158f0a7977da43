/*
 * Callback NewContentHelper calls on its download thread with a code and byte count.
 */
package com.welberex.moregames.api;

public interface MoreGamesAction
{
    void processNewData(int what, int iDataSize);
}
