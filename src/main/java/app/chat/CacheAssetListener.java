/*
 * Adds to AudioCache one callback that takes an asset type and a path.
 */
package app.chat;

import com.quanevan.tyty.common.provider.table.eCacheAssetType;

public interface CacheAssetListener extends AudioCache {
    void onAssetCached(eCacheAssetType type, String path);
}
