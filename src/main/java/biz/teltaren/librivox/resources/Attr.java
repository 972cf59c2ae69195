/*
 * An empty final class: it declares no constants, so nothing can be read from it.
 */
package biz.teltaren.librivox.resources;

public final class Attr {
}
