/*
 * Plug-in of the adjustment-suggestion export dialog mrp_adjustexport, attached by
 * AdjustSuggestPlugin by class name.
 */
package kd.mmc.mrp.formplugin.adjust;

import kd.bos.form.plugin.AbstractFormPlugin;

public class AdjustSuggestExportPlugin extends AbstractFormPlugin {
}
