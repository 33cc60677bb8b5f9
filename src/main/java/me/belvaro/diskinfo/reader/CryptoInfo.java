/*
 * Reports whether device storage is encrypted, and its block-device names.
 */
package me.belvaro.diskinfo.reader;

public interface CryptoInfo {
    public boolean isEncrypted();
    public String getDiskName();
    public String getBlockName();
}
