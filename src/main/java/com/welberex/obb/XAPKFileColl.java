/*
 * Wraps a fixed array of expansion-file entries and finds the first main or first patch entry.
 */
package com.welberex.obb;

public class XAPKFileColl {

    final private XAPKFile[] m_xAPKS;

    public XAPKFileColl(XAPKFile [] xApks) {
        m_xAPKS = xApks;
    }

    public XAPKFile [] GetXApksArray() {
        return m_xAPKS;
    }

    public XAPKFile GetXApk(boolean bMain) {
        for(XAPKFile xf : m_xAPKS) {
            if(bMain == xf.mIsMain) return xf;
        }
        // Returns null when no entry of the requested kind exists.
        return null;
    }
}
