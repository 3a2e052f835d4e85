// Stand-in for the TalkingData analytics SDK's order record: takes what the app adds, keeps and sends nothing.
package com.tendcloud.tenddata;

public class Order {
    private Order() {
    }

    public static Order createOrder(String orderId, int total, String currency) {
        return new Order();
    }

    public Order addItem(String id, String category, String name, int unitPrice, int amount) {
        return this;
    }
}
