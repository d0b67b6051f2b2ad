/*
 * Stand-in for SuperToasts' Style, which no registry here serves. The app passes a default one;
 * SuperActivityToast's setters carry the looks.
 */
package com.github.johnpersano.supertoasts.library;

public class Style {
}
