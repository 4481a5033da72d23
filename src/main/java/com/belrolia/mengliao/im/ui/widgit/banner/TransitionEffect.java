/*
 * Lists the two banner page transition choices: Default and Accordion.
 */
package com.belrolia.mengliao.im.ui.widgit.banner;

public enum TransitionEffect {
    Default,
    Accordion
}
