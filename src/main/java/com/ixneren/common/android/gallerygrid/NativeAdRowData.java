package com.ixneren.common.android.gallerygrid;

/**
 * Gives you a native ad row.
 */
public abstract class NativeAdRowData extends RowData {
    /**
     * Protected, so only subclasses or code in this package can create it.
     */
    protected NativeAdRowData() {
        super(0);
    }

}
