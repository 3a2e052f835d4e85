/*
 * Holds a name and a bubble text for one item, set by the constructor and read or replaced through
 * plain getters and setters.
 */
package com.lanvelix.baizhuang.fragment;

class UserItem {
    String itemName, itemBubble;

    UserItem(String itemName, String itemBubble) {
        this.itemName = itemName;
        this.itemBubble = itemBubble;
    }

    public void setName(String itemName) {
        this.itemName = itemName;
    }

    public String getName() {
        return itemName;
    }

    public void setBubble(String itemBubble) {
        this.itemBubble = itemBubble;
    }

    public String getBubble() {
        return itemBubble;
    }
}
