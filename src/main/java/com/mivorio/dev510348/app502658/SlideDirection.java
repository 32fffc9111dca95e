/*
 * The directions passed to slideIn: none, down or up.
 */
package com.mivorio.dev510348.app502658;

public enum SlideDirection {NONE, DOWN, UP}
