package com.normetix.models;

/**
 * Stand-in for the SIP engine: a dialing rule of an account. No wizard here sets any.
 */
public class Filter {
}
