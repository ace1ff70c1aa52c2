package unnamed;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Narrows each builder setter's return type so chained calls keep centerCrop, fitCenter and
 * crossFade. Each override only delegates to super and returns this.
 */
public class ImageRequestBuilder<ModelType> extends RequestBuilder<ModelType, StreamData, BitmapData, DrawableResult> {
    @Override
    public Object clone() throws CloneNotSupportedException {
        // clone, copyRequest and copy all produce the same copy.
        return copy();
    }

    @Override
    public RequestBuilder copyRequest() {
        return copy();
    }

    ImageRequestBuilder(Context context, Class<ModelType> modelClass, LoadProvider<ModelType, StreamData, BitmapData, DrawableResult> streamProvider, Engine engine, RequestTracker requestTracker, ImageCache imageCache) {
        super(context, modelClass, streamProvider, DrawableResult.class, engine, requestTracker, imageCache);
        // Cross-fade is on by default. crossFade is final, so this constructor call cannot reach a
        // subclass override.
        crossFade();
    }

    @Override
    public ImageRequestBuilder<ModelType> transform(ResourceTransformation<StreamData, BitmapData> firstTransformation) {
        super.transform(firstTransformation);
        return this;
    }

    public ImageRequestBuilder<ModelType> centerCrop() {
        return transforms(TransformationProvider.getCenterCrop());
    }

    public ImageRequestBuilder<ModelType> fitCenter() {
        return transforms(TransformationProvider.getFitCenter());
    }

    @Override
    public ImageRequestBuilder<ModelType> transforms(ImageTransformation<BitmapData>... firstTransformation) {
        super.transforms(firstTransformation);
        return this;
    }

    public final ImageRequestBuilder<ModelType> crossFade() {
        super.setCrossFadeFactory(new CrossFadeFactory());
        return this;
    }

    @Override
    public ImageRequestBuilder<ModelType> placeholder(int resourceId) {
        super.placeholder(resourceId);
        return this;
    }

    @Override
    public ImageRequestBuilder<ModelType> diskCacheStrategy(DiskCacheStrategy strategy) {
        super.diskCacheStrategy(strategy);
        return this;
    }

    @Override
    public ImageRequestBuilder<ModelType> skipMemoryCache(boolean skip) {
        super.skipMemoryCache(skip);
        return this;
    }

    @Override
    public ImageRequestBuilder<ModelType> overrideSize(int width, int height) {
        super.overrideSize(width, height);
        return this;
    }

    @Override
    public ImageRequestBuilder<ModelType> decoder(ResourceDecoder<StreamData> decoder) {
        super.decoder(decoder);
        return this;
    }

    @Override
    public ImageRequestBuilder<ModelType> encoder(ResourceEncoder encoder) {
        super.encoder(encoder);
        return this;
    }

    @Override
    public ImageRequestBuilder<ModelType> load(ModelType model) {
        super.load(model);
        return this;
    }

    public ImageRequestBuilder<ModelType> copy() {
        // The cast holds only if the parent's copy has this class at runtime; otherwise it throws
        // ClassCastException.
        return (ImageRequestBuilder) super.copyRequest();
    }

    @Override
    public ImageTarget<DrawableResult> into(ImageView view) {
        return super.into(view);
    }

    /**
     * The default fit and crop hooks map to the shared transformation providers.
     */
    @Override
    void applyDefaultFitCenter() {
        fitCenter();
    }

    @Override
    void applyDefaultCenterCrop() {
        centerCrop();
    }
}
