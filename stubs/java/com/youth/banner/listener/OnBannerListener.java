// Stand-in for the banner library's page-tap listener (no registry serves it), under the library's name.
package com.youth.banner.listener;

public interface OnBannerListener {
    /**
     * @param position index of the tapped page in the banner's items
     */
    void OnBannerClick(int position);
}
