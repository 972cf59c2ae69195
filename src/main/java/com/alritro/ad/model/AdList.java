/*
 * Public raw list of ads; null until something assigns it.
 */
package com.alritro.ad.model;

import java.util.ArrayList;

public class AdList {
    public ArrayList ads;
}
