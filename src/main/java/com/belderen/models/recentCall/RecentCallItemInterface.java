/*
 * Declares no members and serves only as a shared type for the classes that implement it.
 */
package com.belderen.models.recentCall;

public interface RecentCallItemInterface {
}
