/*
 * Empty subclass of the support-library FileProvider that adds no behaviour of its own.
 */
package com.soldaren.common.engine;

import android.support.v4.content.FileProvider;

public class TTFileProvider extends FileProvider {
}
