/*
 * Empty class with no fields or methods, so it carries no state.
 */
package com.fenbenex.bean;

public class Some {
}
