/*
 * Public-field holder pairing a first class id with its name.
 */
package com.lanvelix.baizhuang.bean;

public class FirstClassBean {
    public int first_class_id;
    public String first_class_name;
}
