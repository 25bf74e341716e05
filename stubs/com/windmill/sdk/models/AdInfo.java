package com.windmill.sdk.models;

import java.util.Map;

/**
 * Stand-in for the WindMill ad SDK's description of a shown ad (the ad service is not rebuilt
 * here): the request's placement id and options, and the network that filled it.
 */
public class AdInfo {
    private final String mPlacementId;
    private final Map<String, Object> mOptions;
    private final int mNetworkId;
    private final String mNetworkName;
    private final String mNetworkPlacementId;
    private final String mNetWorkOptions;
    private final String mECPM;
    private final boolean mHeaderBidding;

    public AdInfo(String placementId, Map<String, Object> options, int networkId, String networkName,
                  String networkPlacementId, String netWorkOptions, String eCPM, boolean headerBidding) {
        mPlacementId = placementId;
        mOptions = options;
        mNetworkId = networkId;
        mNetworkName = networkName;
        mNetworkPlacementId = networkPlacementId;
        mNetWorkOptions = netWorkOptions;
        mECPM = eCPM;
        mHeaderBidding = headerBidding;
    }

    public String getPlacementId() {
        return mPlacementId;
    }

    public Map<String, Object> getOptions() {
        return mOptions;
    }

    public int getNetworkId() {
        return mNetworkId;
    }

    public String getNetworkName() {
        return mNetworkName;
    }

    public String getNetworkPlacementId() {
        return mNetworkPlacementId;
    }

    public String getNetWorkOptions() {
        return mNetWorkOptions;
    }

    public String geteCPM() {
        return mECPM;
    }

    public boolean isHeaderBidding() {
        return mHeaderBidding;
    }

    @Override
    public String toString() {
        return "AdInfo{placementId=" + mPlacementId + ", network=" + mNetworkName + "(" + mNetworkId
                + "), networkPlacementId=" + mNetworkPlacementId + ", eCPM=" + mECPM + "}";
    }
}
