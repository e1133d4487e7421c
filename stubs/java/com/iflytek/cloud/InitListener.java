// Stand-in for the speech SDK's InitListener (no registry serves it).
package com.iflytek.cloud;

public interface InitListener {
    /**
     * @param code 0 on success
     */
    void onInit(int code);
}
