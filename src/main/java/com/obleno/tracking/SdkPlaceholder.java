/*
 * Empty package-private class with no members or behavior.
 */
package com.obleno.tracking;

class SdkPlaceholder {
}
