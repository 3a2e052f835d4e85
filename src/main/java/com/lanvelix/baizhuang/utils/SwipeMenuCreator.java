/*
 * Single-method callback that is given a SwipeMenu through create.
 */
package com.lanvelix.baizhuang.utils;

public interface SwipeMenuCreator {
    public abstract void create(SwipeMenu swipemenu);
}
