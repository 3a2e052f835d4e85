// Stand-in for the TalkingData analytics SDK's order record: keeps what the app adds, sends nothing.
package com.tendcloud.tenddata;

import java.util.ArrayList;
import java.util.List;

public class Order {
    public static class Item {
        public final String id;
        public final String category;
        public final String name;
        public final int unitPrice;
        public final int amount;

        Item(String id, String category, String name, int unitPrice, int amount) {
            this.id = id;
            this.category = category;
            this.name = name;
            this.unitPrice = unitPrice;
            this.amount = amount;
        }
    }

    public final String orderId;
    public final int total;
    public final String currency;
    public final List<Item> items = new ArrayList<Item>();

    private Order(String orderId, int total, String currency) {
        this.orderId = orderId;
        this.total = total;
        this.currency = currency;
    }

    public static Order createOrder(String orderId, int total, String currency) {
        return new Order(orderId, total, currency);
    }

    public Order addItem(String id, String category, String name, int unitPrice, int amount) {
        items.add(new Item(id, category, name, unitPrice, amount));
        return this;
    }
}
