// Stand-in for the IM SDK's TIMGroupTipsElem (no registry serves it): only named as a listener parameter; no group events occur here.
package com.tencent.imsdk;

public class TIMGroupTipsElem {
}
