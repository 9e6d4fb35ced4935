/*
 * Lists sort orders, each with a fixed integer code from 1 to 4 that getValue returns.
 */
package com.fenbenex.constants;

public enum SortType {
	TIME(1),
	LIKE(2),
	PRICE(3),
	ALPHABET(4);
    private int value;
    
    private SortType(int value) {
        this.value = value;
    }
    
    public int getValue() {
        return value;
    }
}
