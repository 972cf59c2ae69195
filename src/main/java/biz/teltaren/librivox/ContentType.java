/*
 * Three content kinds: text, image and install.
 */
package biz.teltaren.librivox;

enum ContentType {
	TEXT, IMAGE, INSTALL;
}
