/*
 * Public-field holder for one Tuishou record; orderNum is an int, failure is a boolean and the
 * rest are Strings.
 */
package com.lanvelix.baizhuang.bean;

public class TuishouBean {
 public  boolean failure;
 public  String failureTime;
 public  int orderNum;
 public   String allGet;
 public  String fansImg;
 public  String fansName;
 public  String fansTime;
}
