/*
 * Declares one operation mapping a path to another path; CachingPathResolver implements it.
 */
package me.belvaro.diskinfo.reader;

public interface PathResolver {
    public abstract String resolve(String path);
}
