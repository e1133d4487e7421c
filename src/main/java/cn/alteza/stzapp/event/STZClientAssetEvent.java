package cn.alteza.stzapp.event;

import cn.alteza.stzsdk.entity.AssetEntity;

/**
 * The user's remaining call time changed, as reported by the SDK client.
 */
public class STZClientAssetEvent extends BaseEvent {
    public final AssetEntity assetEntity;

    public STZClientAssetEvent(AssetEntity assetEntity) {
        this.assetEntity = assetEntity;
    }
}
