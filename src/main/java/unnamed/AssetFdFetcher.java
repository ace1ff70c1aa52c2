package unnamed;

import android.content.res.AssetManager;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

/**
 * Serves an asset as a ParcelFileDescriptor. cleanup closes whatever loadData returned.
 */
public class AssetFdFetcher extends DataFetcher {
    @Override
    protected void cleanup(Object data) throws IOException {
        // The cast holds for data produced by loadData in this class.
        closeDescriptor((ParcelFileDescriptor) data);
    }

    @Override
    protected Object loadData(AssetManager assetManager, String assetPath) throws IOException {
        return openDescriptor(assetManager, assetPath);
    }

    public AssetFdFetcher(AssetManager assetManager, String assetPath) {
        super(assetManager, assetPath);
    }

    protected ParcelFileDescriptor openDescriptor(AssetManager assetManager, String assetPath) throws IOException {
        // openFd works only for assets stored uncompressed in the package; compressed ones throw.
        return assetManager.openFd(assetPath).getParcelFileDescriptor();
    }

    protected void closeDescriptor(ParcelFileDescriptor data) throws IOException {
        data.close();
    }
}
