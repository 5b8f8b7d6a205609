/*
 * Declares an empty public class with no fields or methods.
 */
package com.belderen.data;

public class CallDataSource {
}
