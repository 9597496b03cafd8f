/*
 * Holds an FtpFragment reference under the Marker interface and declares no methods of its own.
 */
package app.ui.hosts;

import app.transfer.listener.Marker;

public final class FtpHolderCallback implements Marker {

    public final FtpFragment fragment;

    public FtpHolderCallback(FtpFragment fragment) {
        this.fragment = fragment;
    }
}
