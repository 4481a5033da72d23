/*
 * Adds a ring to the favourite user list through the module manager, checks that it is contained
 * and counted, then finds its position and deletes it by that position. The test expects the list
 * size to return to its starting value.
 */
package com.soldaren.mod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.soldaren.RingtoneEntry;
import com.soldaren.TestLooper;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.RingData;
import com.soldaren.core.modulemgr.ModMgr;
import com.soldaren.mod.userlist.IUserListMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FavoriteListTest {

    /** A liked ring lands in the user's favourite list, and deleting it by position removes it. */
    @Test
    public void likedRingIsKeptInFavoritesAndDeleted() throws Exception {
        RingtoneEntry.init();
        IUserListMgr mgr = ModMgr.getUserListMgr();
        // The list manager must report ready before its lists are read; the test fails if it never
        // does.
        assertTrue(TestLooper.waitFor(mgr::isReady));
        DDList favorites = mgr.getRingList(IUserListMgr.favorite);
        int before = favorites.size();

        RingData ring = new RingData();
        ring.rid = "4002";
        ring.name = "海浪声";
        ring.artist = "自然之声";
        assertTrue(mgr.addRing(ring, IUserListMgr.favorite));
        assertTrue(mgr.containRing(IUserListMgr.favorite, "4002"));
        assertEquals(before + 1, favorites.size());

        // Stays -1 if the ring is absent, and the loop keeps the last matching position.
        int index = -1;
        for (int i = 0; i < favorites.size(); i++) {
            if ("4002".equals(((RingData) favorites.get(i)).rid)) {
                index = i;
            }
        }
        assertTrue(mgr.delRing(IUserListMgr.favorite, index));
        assertEquals(before, favorites.size());
    }
}
