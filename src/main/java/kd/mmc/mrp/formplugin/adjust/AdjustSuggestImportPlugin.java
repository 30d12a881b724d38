/*
 * Plug-in of the adjustment-suggestion import dialog mrp_adjustimport, attached by
 * AdjustSuggestPlugin by class name.
 */
package kd.mmc.mrp.formplugin.adjust;

import kd.bos.form.plugin.AbstractFormPlugin;

public class AdjustSuggestImportPlugin extends AbstractFormPlugin {
}
