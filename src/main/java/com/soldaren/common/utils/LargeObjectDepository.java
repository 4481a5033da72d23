/*
 * Keeps objects in a static table under increasing int ids so they can be passed around by id.
 * Entries are held through SoftReference, so the garbage collector may clear one under memory
 * pressure, and its id then yields null.
 */
package com.soldaren.common.utils;

import android.util.SparseArray;

import com.soldaren.common.log.DDLog;

import java.lang.ref.SoftReference;
import java.util.concurrent.atomic.AtomicInteger;

public class LargeObjectDepository {
    private static final String logTag = LargeObjectDepository.class.getSimpleName();

    /**
     * Starts at 1, so the first save returns 1 and the next returns 2.
     */
    private static AtomicInteger idGenerator = new AtomicInteger(1);
    private static SparseArray<SoftReference<Object>> objects = new SparseArray<>();

    public static <T> T check(int identify) {
        SoftReference<Object> object = objects.get(identify);
        if (object != null && object.get() != null) {
            try {
                return (T) object.get();
            } catch (Exception e) {
                DDLog.e(logTag, "take: Incorrect object identify! " + identify);
                return null;
            }
        }
        return null;
    }

    public static <T> int save(T object) {
        int id = idGenerator.getAndIncrement();
        objects.put(id, new SoftReference<>(object));
        return id;
    }

    /**
     * Removes the entry only while it still holds an object. If save(a) returned 1, take(1) gives
     * a and a later check(1) gives null.
     */
    public static <T> T take(int identify) {
        T object = check(identify);
        if (object != null) {
            objects.remove(identify);
        }
        return object;
    }


}
