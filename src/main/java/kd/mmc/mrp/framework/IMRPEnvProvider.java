/*
 * The environment of one MRP or assessment run, built from its calculation log.
 */
package kd.mmc.mrp.framework;

public interface IMRPEnvProvider {
}
