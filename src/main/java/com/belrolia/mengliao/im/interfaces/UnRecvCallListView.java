/*
 * A single callback that delivers a separate updated list of Call entries.
 */
package com.belrolia.mengliao.im.interfaces;

import com.belrolia.mengliao.entities.Call;

import java.util.List;

public interface UnRecvCallListView {
    void onUnRecvCallListUpdate(List<Call> callList);
}
