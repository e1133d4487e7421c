package cn.alteza.stzsdk.client;

import cn.alteza.stzsdk.entity.AssetEntity;

/**
 * The host app's listener for the whole SDK. Callbacks arrive on the main thread.
 */
public interface STZClientListener {
    void onError(STZClientError error);

    void onEvent(STZClientEvent event);

    void onUserAssetChanged(AssetEntity assetEntity);
}
