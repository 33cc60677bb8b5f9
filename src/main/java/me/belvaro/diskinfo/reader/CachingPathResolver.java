/*
 * Maps a device path to the target of its symbolic link. Each answer is kept in a map shared by
 * all instances, so repeated lookups for the same path skip the file system.
 */
package me.belvaro.diskinfo.reader;

import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import me.belvaro.diskinfo.util.FileUtils;

public class CachingPathResolver implements PathResolver {
    
    /**
     * Static, so constructing a new resolver replaces the map that every existing instance reads
     * and writes.
     */
    private static Map<String, String> cache;
    
    public CachingPathResolver() {
        super();
        cache = new HashMap<String, String>();
        this.clearCache();
    }

    @Override
    public String resolve(String path) {
        String resolvedPath = path;
        if (path.startsWith("/dev/block/dm-")) {
            // device-mapper paths are returned unchanged
        } else if (cache.containsKey(path)) {
            resolvedPath = cache.get(path);
        } else {
            // A null, empty or failed resolution falls back to the input path, and that fallback
            // is cached as well, so a failing path is not retried until clearCache runs.
            try {
                resolvedPath = FileUtils.resolveSymlink(new File(path), false);
                if ((resolvedPath == null) || (resolvedPath.length() <= 0)) {
                    resolvedPath = path;
                }
            } catch (Exception e) {
                Log.e("PathResolvere", "resolveSymlink(path="+ path + ")\n " + e.getMessage());
                resolvedPath = path;
            }
            if (!cache.containsKey(path)) {
                cache.put(path, resolvedPath);
            }
        }
        return resolvedPath;
    }
    
    public void clearCache() {
        cache.clear();
    }

}
