/*
 * A single callback that hands an implementer an updated list of Call entries.
 */
package com.belrolia.mengliao.im.interfaces;

import com.belrolia.mengliao.entities.Call;

import java.util.List;

public interface RecvCallListView {
    void onRecvCallListUpdate(List<Call> callList);
}
