/*
 * Holds two string values of a money entry; its only constructor takes both, so no instance exists
 * without them being passed, though null is accepted.
 */
package com.belrolia.mengliao.meinfo.model;

public class Money {
    public String getMoneyNumber() {
        return moneyNumber;
    }

    public Money(String moneyNumber, String moneyNumber$) {
        this.moneyNumber = moneyNumber;
        this.moneyNumber$ = moneyNumber$;
    }

    public void setMoneyNumber(String moneyNumber) {
        this.moneyNumber = moneyNumber;
    }

    private String moneyNumber;

    public String getMoneyNumber$() {
        return moneyNumber$;
    }

    public void setMoneyNumber$(String moneyNumber$) {
        this.moneyNumber$ = moneyNumber$;
    }

    /**
     * The trailing $ is a legal Java identifier character, and the field is distinct from
     * moneyNumber.
     */
    private String moneyNumber$;

    @Override
    public String toString() {
        return "Money{" +
                "moneyNumber='" + moneyNumber + '\'' +
                ", moneyNumber$='" + moneyNumber$ + '\'' +
                '}';
    }
}
