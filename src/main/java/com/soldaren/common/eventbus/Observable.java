package com.soldaren.common.eventbus;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Observers are kept in ten lists indexed by priority minus one, each created on first use.
 */
public class Observable {
    private final ArrayList<Observer>[] observerLists = new ArrayList[10];

    /**
     * Adds the specified observer to the list of observers. If it is already
     * registered, it is not added a second time.
     *
     * @param observer the Observer to add.
     * @param priority the priority of the Observer, 1~10.
     */
    public synchronized void addObserver(Observer observer, int priority) {
        if (observer == null) {
            throw new NullPointerException();
        }

        // Out-of-range priorities are clamped, e.g. 0 becomes 1 and 15 becomes 10.
        if (priority <= 0)
            priority = 1;
        if (priority > 10)
            priority = 10;

        // 优先级1-10对应下标0-9
        ArrayList<Observer> list = observerLists[priority - 1];
        if (list == null) {
            list = new ArrayList<>();
            observerLists[priority - 1] = list;
        }
        if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    /**
     * Returns the number of observers registered to this Observable.
     *
     * @return the number of observers.
     */
    public synchronized int countObservers() {
        int count = 0;

        for (ArrayList<Observer> observers : observerLists) {
            if (observers != null) {
                count += observers.size();
            }
        }

        return count;
    }

    /**
     * Removes the specified Observer from the list of observers.
     *
     * @param observer the Observers to remove
     */
    public synchronized void deleteObserver(Observer observer) {
        for (ArrayList<Observer> observers : observerLists) {
            if (observers != null) {
                observers.remove(observer);
            }
        }
    }

    /**
     * Removes all Observers from the list of observers.
     */
    public synchronized void deleteObservers() {
        // Clears the lists but keeps them allocated.
        for (ArrayList<Observer> observers : observerLists) {
            if (observers != null) {
                observers.clear();
            }
        }
    }

    /**
     * 通知具备某个能力的Observer对象
     */
    public void notifyObservers() {
        notifyObservers(null);
    }

    /**
     * 通知具备某个能力的Observer对象
     */
    public void notifyObservers(EventInfo info) {
        // The observers are copied under the lock and updated outside it, so an observer may
        // register or unregister on this Observable from inside update.
        ArrayList<Observer> snapshot = new ArrayList<>();
        synchronized (this) {
            for (ArrayList<Observer> observers : observerLists) {
                if (observers != null) {
                    snapshot.addAll(observers);
                }
            }
        }
        Iterator<Observer> iter = snapshot.iterator();
        while (iter.hasNext()) {
            Observer o = iter.next();
            o.update(this, info);
        }
    }
}
