package biz.teltaren.librivox.resources;

/**
 * Animation resource IDs. No value is fixed for them, so each one is taken from the generated R
 * class; it is still a compile-time constant.
 */
public final class AnimIds {
    public static final int rotate_slow = biz.teltaren.librivox.R.anim.rotate_slow;
}
