/*
 * Categories a storage device can be placed in; DeviceItem starts each device at INTERNAL.
 */
package me.belvaro.diskinfo.types;

public enum DiskCategory {
    INTERNAL,
    SD_CARD,
    DM,
    USB,
    EXTERNAL,
    UNKNOWN
}
