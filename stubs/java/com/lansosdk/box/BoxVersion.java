/*
 * Stands in for the native video SDK (LanSong): the version record of its native box library, which
 * is not here.
 */
package com.lansosdk.box;

public class BoxVersion {
    public static final String version = "stand-in";
}
