// Stand-in for the banner library's page-tap listener (no registry serves it), under the obfuscated name the code calls.
package com.youth.banner.g;

public interface b_2 {
    /**
     * @param position index of the tapped page in the banner's items
     */
    void a(int position);
}
