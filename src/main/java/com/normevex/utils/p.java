/*
 * Thin aliases over TextUtil: a is the empty check and c its negation, so null counts as empty.
 */
package com.normevex.utils;

/**
 * 文本判断
 */
public class p {

    //文本为空
    public static boolean a(String text) {
        return TextUtil.isEmpty(text);
    }

    //文本不为空
    public static boolean c(String text) {
        return TextUtil.isNotEmpty(text);
    }
}
