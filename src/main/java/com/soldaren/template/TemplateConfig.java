/*
 * Shared string constant, named for enabling the AE template.
 */
package com.soldaren.template;

public class TemplateConfig {
    public static final String AETEMP_ENABLE                = "aetemp_enable";
}
