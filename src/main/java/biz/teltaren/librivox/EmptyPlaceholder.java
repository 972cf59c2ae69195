/*
 * Declares a class with no fields or methods.
 */
package biz.teltaren.librivox;

class EmptyPlaceholder {
}
