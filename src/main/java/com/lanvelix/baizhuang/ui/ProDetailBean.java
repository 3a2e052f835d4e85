/*
 * Holds one promotion entry's display and lookup fields as public strings.
 */
package com.lanvelix.baizhuang.ui;

public class ProDetailBean {
   public String saleTagName;
   public String tagName;
   public String address;
   public String promotionId;
}
