/*
 * Wraps one string and returns it from toString, so the string becomes the item's displayed text;
 * data starts as "" rather than null.
 */
package com.ralridor.spinner;

/**
 * @ClassName: CustemObject
 * @Description: 自定义对象类，要显示的数据，请在重写toString方法中返回
 */
public class CustemObject {
    public String data = "";

    @Override
    public String toString() {
        return data;
    }
}
