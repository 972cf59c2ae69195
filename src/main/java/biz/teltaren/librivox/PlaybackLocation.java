/*
 * Whether audio plays on this device or through a cast session; RemoteSessionListener sets it as
 * the service's player mode.
 */
package biz.teltaren.librivox;

enum PlaybackLocation {
    LOCAL,
    REMOTE,
}
