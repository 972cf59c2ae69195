/*
 * Declares a public class with no fields or methods.
 */
package com.sdk.settings;

public class EmptyHolder { }
