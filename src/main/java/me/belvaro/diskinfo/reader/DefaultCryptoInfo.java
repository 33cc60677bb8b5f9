/*
 * Queries Android system properties through getprop once, in the constructor, to learn the
 * encryption state and crypto block device names, then caches them; both name getters return null
 * when the device is not encrypted.
 */
package me.belvaro.diskinfo.reader;

/**
 * A class that reads encryption info.
 */
public class DefaultCryptoInfo implements CryptoInfo {
    private boolean encrypted;

    private String blockName;

    private String realBlockName;

    public DefaultCryptoInfo() {
        // Block names are read only when encrypted; otherwise blockName stays null and the name
        // getters return null.
        this.encrypted = checkEncrypted();
        if (this.encrypted) {
            this.readBlockName();
            this.readRealBlockName();
        }
    }

    /**
     * Checks whether this device was encrypted.
     */
    private boolean checkEncrypted() {
        String output = CommandExecutor.execute("getprop ro.crypto.state").trim();
        // Only the exact value "encrypted" counts, so empty output from a failed command or an
        // unset property means not encrypted.
        return output.equals("encrypted");
    }

    private void readBlockName() {
        String output = CommandExecutor.execute("getprop ro.crypto.fs_crypto_blkdev").trim();
        this.blockName = output;

        // An empty property falls back to dm-0, which getDiskName then returns unchanged.
        if (this.blockName.length() == 0) {
            this.blockName = "dm-0";
        }
    }

    private void readRealBlockName() {
        String output = CommandExecutor.execute("getprop ro.crypto.fs_real_blkdev").trim();
        this.realBlockName = output;
    }

    @Override
    public boolean isEncrypted() {
        return this.encrypted;
    }

    @Override
    public String getDiskName() {
        if (!this.encrypted) {
            return null;
        }

        // Strips the device prefix, e.g. /dev/block/dm-0 becomes dm-0.
        return this.blockName.replace("/dev/block/", "");
    }

    @Override
    public String getBlockName() {
        if (!this.encrypted) {
            return null;
        }

        return this.blockName;
    }
}
