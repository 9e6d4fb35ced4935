/*
 * Declares a logging interface of five method names, each in two overloads: one taking a prefix
 * and message, one also taking a Throwable cause; every method returns an int.
 */
package com.fenbenex.image.photoview.log;

public interface Logger {

	int v(String prefix, String message);

	int v(String prefix, String message, Throwable cause);

	int d(String prefix, String message);

	int d(String prefix, String message, Throwable cause);

	int i(String prefix, String message);

	int i(String prefix, String message, Throwable cause);

	int w(String prefix, String message);

	int w(String prefix, String message, Throwable cause);

	int e(String prefix, String message);

	int e(String prefix, String message, Throwable cause);
}
