/*
 * Returns a new AEZipParserV3, which covers template versions up to 3.
 */
package com.soldaren.template.ui.aetemp;

public class AEZipParserManager {
    public static IAEZipParser getAEZipParser(){
        return new AEZipParserV3();
    }
}
