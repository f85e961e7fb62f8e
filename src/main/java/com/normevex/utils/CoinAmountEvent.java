/*
 * An immutable carrier for one int amount, set once in the constructor.
 */
package com.normevex.utils;

/**
 * 用户金币数量
 */
public class CoinAmountEvent {

    private final int amount;

    public CoinAmountEvent(int amount) {
        this.amount = amount;
    }

    public int getAmount() {
        return amount;
    }
}
