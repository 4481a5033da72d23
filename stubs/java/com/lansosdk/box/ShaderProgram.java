/*
 * Stands in for the native video SDK (LanSong): the GPU drawing this class does in the SDK is not
 * available here, so it keeps only the state its callers read and draws nothing.
 */
package com.lansosdk.box;

/**
 * The shader that draws a layer's texture.
 */
public class ShaderProgram {
}
