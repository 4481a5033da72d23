/*
 * Supplies Glide request options whose chained setters keep the GlideOptions type, so a built
 * chain can be handed to ImageLoader.bindImage without casting. Most static factories start from a
 * fresh instance and call the matching instance method. Six of them instead hand out one lazily
 * built instance locked with autoClone, so later changes made on it land on a copy. Each instance
 * override calls the RequestOptions method and casts the result back.
 * GlideRequests.setRequestOptions converts a plain RequestOptions into this type through apply.
 */
package com.soldaren.common.imageloader;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.FloatRange;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Extension of {@link RequestOptions} whose option methods return {@link GlideOptions}.
 *
 * @see RequestOptions
 */
public final class GlideOptions extends RequestOptions implements Cloneable {

    /**
     * A new instance per call, so the result shares no state with other callers. Unlike the
     * optionalTransform overrides, this marks the transformation as required.
     */
    @NonNull
    @CheckResult
    public static GlideOptions bitmapTransform(
            @NonNull Transformation<Bitmap> transformation
    ) {
        return new GlideOptions().transform(transformation);
    }

    /**
     * Cached result of centerCropTransform. It is null until the first call and is then reused by
     * every later call.
     */
    private static GlideOptions centerCropOptions;

    @NonNull
    @CheckResult
    public static GlideOptions centerCropTransform() {
        // Built lazily and locked by autoClone. A caller who chains more options onto the shared
        // instance gets a modified copy, and the cached object stays center-crop only.
        if (centerCropOptions == null) {
            centerCropOptions = new GlideOptions().centerCrop().autoClone();
        }
        return centerCropOptions;
    }

    /**
     * Same lazy, shared pattern as centerCropOptions, holding center-inside scaling.
     */
    private static GlideOptions centerInsideOptions;

    @NonNull
    @CheckResult
    public static GlideOptions centerInsideTransform() {
        if (centerInsideOptions == null) {
            centerInsideOptions = new GlideOptions().centerInside().autoClone();
        }
        return centerInsideOptions;
    }

    /**
     * Same lazy, shared pattern, holding circle cropping.
     */
    private static GlideOptions circleCropOptions;

    @NonNull
    @CheckResult
    public static GlideOptions circleCropTransform() {
        if (circleCropOptions == null) {
            circleCropOptions = new GlideOptions().circleCrop().autoClone();
        }
        return circleCropOptions;
    }

    @NonNull
    @CheckResult
    public static GlideOptions decodeTypeOf(@NonNull Class<?> value) {
        return new GlideOptions().decode(value);
    }

    @NonNull
    @CheckResult
    public static GlideOptions diskCacheStrategyOf(
            @NonNull DiskCacheStrategy value
    ) {
        return new GlideOptions().diskCacheStrategy(value);
    }

    @NonNull
    @CheckResult
    public static GlideOptions downsampleOf(
            @NonNull DownsampleStrategy value
    ) {
        return new GlideOptions().downsample(value);
    }

    @NonNull
    @CheckResult
    public static GlideOptions encodeFormatOf(
            @NonNull Bitmap.CompressFormat value
    ) {
        return new GlideOptions().encodeFormat(value);
    }

    @NonNull
    @CheckResult
    public static GlideOptions encodeQualityOf(
            @IntRange(from = 0, to = 100) int value
    ) {
        return new GlideOptions().encodeQuality(value);
    }

    /**
     * This overload and the next let the error image be a Drawable instance or a resource id.
     */
    @NonNull
    @CheckResult
    public static GlideOptions errorOf(@Nullable Drawable value) {
        return new GlideOptions().error(value);
    }

    @NonNull
    @CheckResult
    public static GlideOptions errorOf(@DrawableRes int value) {
        return new GlideOptions().error(value);
    }

    /**
     * Same lazy, shared pattern, holding fit-center scaling.
     */
    private static GlideOptions fitCenterOptions;

    @NonNull
    @CheckResult
    public static GlideOptions fitCenterTransform() {
        if (fitCenterOptions == null) {
            fitCenterOptions = new GlideOptions().fitCenter().autoClone();
        }
        return fitCenterOptions;
    }

    @NonNull
    @CheckResult
    public static GlideOptions formatOf(@NonNull DecodeFormat value) {
        return new GlideOptions().format(value);
    }

    /**
     * The value is a frame time in microseconds for video sources. For example, 2,000,000 picks
     * the frame at two seconds.
     */
    @NonNull
    @CheckResult
    public static GlideOptions frameOf(@IntRange(from = 0) long value) {
        return new GlideOptions().frame(value);
    }

    private static GlideOptions noAnimationOptions;

    @NonNull
    @CheckResult
    public static GlideOptions noAnimation() {
        // Shared instance with animation disabled, built the same lazy way as the transform
        // caches.
        if (noAnimationOptions == null) {
            noAnimationOptions = new GlideOptions().dontAnimate().autoClone();
        }
        return noAnimationOptions;
    }

    private static GlideOptions noTransformationOptions;

    @NonNull
    @CheckResult
    public static GlideOptions noTransformation() {
        // Shared instance with transformations cleared. Chaining onto it yields a copy because of
        // autoClone.
        if (noTransformationOptions == null) {
            noTransformationOptions = new GlideOptions().dontTransform().autoClone();
        }
        return noTransformationOptions;
    }

    /**
     * The type parameter ties the value to the option, so a value of the wrong type fails at
     * compile time.
     */
    @CheckResult
    @NonNull
    public static <T> GlideOptions option(
            @NonNull Option<T> option, @NonNull T value) {
        return new GlideOptions().set(option, value);
    }

    @CheckResult
    @NonNull
    public static GlideOptions overrideOf(@IntRange(from = 0) int value) {
        // One size is used for both dimensions, so overrideOf(300) requests 300 x 300 pixels, the
        // same as overrideOf(300, 300).
        return new GlideOptions().override(value);
    }

    @CheckResult
    @NonNull
    public static GlideOptions overrideOf(
            @IntRange(from = 0) int width, @IntRange(from = 0) int height) {
        return new GlideOptions().override(width, height);
    }

    @CheckResult
    @NonNull
    public static GlideOptions placeholderOf(@Nullable Drawable value) {
        return new GlideOptions().placeholder(value);
    }

    @CheckResult
    @NonNull
    public static GlideOptions placeholderOf(@DrawableRes int value) {
        return new GlideOptions().placeholder(value);
    }

    @CheckResult
    @NonNull
    public static GlideOptions priorityOf(@NonNull Priority value) {
        return new GlideOptions().priority(value);
    }

    @CheckResult
    @NonNull
    public static GlideOptions signatureOf(@NonNull Key value) {
        return new GlideOptions().signature(value);
    }

    @CheckResult
    @NonNull
    public static GlideOptions sizeMultiplierOf(
            @FloatRange(from = 0, to = 1) float value) {
        // The multiplier scales the target size. For example, 0.5 on a 400 x 200 view requests 200
        // x 100.
        return new GlideOptions().sizeMultiplier(value);
    }

    @CheckResult
    @NonNull
    public static GlideOptions skipMemoryCacheOf(boolean skip) {
        return new GlideOptions().skipMemoryCache(skip);
    }

    @CheckResult
    @NonNull
    public static GlideOptions timeoutOf(@IntRange(from = 0) int value) {
        return new GlideOptions().timeout(value);
    }

    /**
     * Copies the options set on other onto this instance. GlideRequests.setRequestOptions relies
     * on this to turn a plain RequestOptions into a GlideOptions.
     */
    @NonNull
    @CheckResult
    @Override
    public final GlideOptions apply(@NonNull BaseRequestOptions<?> other) {
        // The cast relies on the base method returning this instance or a clone of it. A clone
        // keeps the runtime class GlideOptions, and every override below follows the same pattern.
        return (GlideOptions) super.apply(other);
    }

    @NonNull
    @Override
    public final GlideOptions autoClone() {
        // The shared factories above store this result directly as their cached instance.
        return (GlideOptions) super.autoClone();
    }

    @NonNull
    @CheckResult
    @Override
    public final GlideOptions centerCrop() {
        return (GlideOptions) super.centerCrop();
    }

    @NonNull
    @CheckResult
    @Override
    public final GlideOptions centerInside() {
        return (GlideOptions) super.centerInside();
    }

    @NonNull
    @CheckResult
    @Override
    public final GlideOptions circleCrop() {
        return (GlideOptions) super.circleCrop();
    }

    @NonNull
    @CheckResult
    @Override
    public final GlideOptions decode(@NonNull Class<?> value) {
        // Restricts the decoded resource to the given class.
        return (GlideOptions) super.decode(value);
    }

    @NonNull
    @CheckResult
    @Override
    public final GlideOptions disallowHardwareConfig() {
        return (GlideOptions) super.disallowHardwareConfig();
    }

    @NonNull
    @CheckResult
    @Override
    public final GlideOptions diskCacheStrategy(@NonNull DiskCacheStrategy value) {
        return (GlideOptions) super.diskCacheStrategy(value);
    }

    @NonNull
    @CheckResult
    @Override
    public final GlideOptions dontAnimate() {
        // Used by noAnimation to build its shared instance.
        return (GlideOptions) super.dontAnimate();
    }

    @NonNull
    @CheckResult
    @Override
    public final GlideOptions dontTransform() {
        // Used by noTransformation. It drops any transformation set earlier in the chain.
        return (GlideOptions) super.dontTransform();
    }

    @NonNull
    @CheckResult
    @Override
    public final GlideOptions downsample(@NonNull DownsampleStrategy value) {
        return (GlideOptions) super.downsample(value);
    }

    @NonNull
    @CheckResult
    @Override
    public final GlideOptions encodeFormat(@NonNull Bitmap.CompressFormat value) {
        return (GlideOptions) super.encodeFormat(value);
    }

    @NonNull
    @CheckResult
    @Override
    public final GlideOptions encodeQuality(@IntRange(from = 0, to = 100) int value) {
        return (GlideOptions) super.encodeQuality(value);
    }

    @NonNull
    @CheckResult
    @Override
    public final GlideOptions fitCenter() {
        return (GlideOptions) super.fitCenter();
    }

    @NonNull
    @CheckResult
    @Override
    public final GlideOptions format(@NonNull DecodeFormat value) {
        return (GlideOptions) super.format(value);
    }

    @NonNull
    @CheckResult
    @Override
    public final GlideOptions frame(@IntRange(from = 0) long value) {
        return (GlideOptions) super.frame(value);
    }

    @NonNull
    @Override
    public final GlideOptions lock() {
        // Once locked, further changes on this instance throw instead of applying. autoClone
        // differs by redirecting changes to a copy.
        return (GlideOptions) super.lock();
    }

    @NonNull
    @CheckResult
    @Override
    public final GlideOptions onlyRetrieveFromCache(boolean flag) {
        // With true, a load that misses the caches fails instead of fetching from the source.
        return (GlideOptions) super.onlyRetrieveFromCache(flag);
    }

    @NonNull
    @CheckResult
    @Override
    public final GlideOptions optionalCenterCrop() {
        // The optional variants apply a transformation only to resource types it can handle,
        // instead of failing the load for other types.
        return (GlideOptions) super.optionalCenterCrop();
    }

    @NonNull
    @CheckResult
    @Override
    public final GlideOptions optionalCenterInside() {
        return (GlideOptions) super.optionalCenterInside();
    }

    @NonNull
    @CheckResult
    @Override
    public final GlideOptions optionalCircleCrop() {
        return (GlideOptions) super.optionalCircleCrop();
    }

    @NonNull
    @CheckResult
    @Override
    public final GlideOptions optionalFitCenter() {
        return (GlideOptions) super.optionalFitCenter();
    }

    @NonNull
    @CheckResult
    @Override
    public final GlideOptions priority(@NonNull Priority value) {
        return (GlideOptions) super.priority(value);
    }

    @NonNull
    @CheckResult
    @Override
    public final <T> GlideOptions set(@NonNull Option<T> option, @NonNull T value) {
        // Generic like the static option factory, so the value type must match the option's type.
        return (GlideOptions) super.set(option, value);
    }

    @NonNull
    @CheckResult
    @Override
    public final GlideOptions signature(@NonNull Key value) {
        return (GlideOptions) super.signature(value);
    }

    @NonNull
    @CheckResult
    @Override
    public final GlideOptions sizeMultiplier(@FloatRange(from = 0, to = 1) float value) {
        // Same scaling rule as sizeMultiplierOf: 0.25 on a 400-pixel-wide target requests 100
        // pixels.
        return (GlideOptions) super.sizeMultiplier(value);
    }

    @NonNull
    @CheckResult
    @Override
    public final GlideOptions skipMemoryCache(boolean skip) {
        return (GlideOptions) super.skipMemoryCache(skip);
    }

    @NonNull
    @CheckResult
    @Override
    public final GlideOptions theme(@Nullable Resources.Theme theme) {
        return (GlideOptions) super.theme(theme);
    }

    @NonNull
    @CheckResult
    @Override
    public final GlideOptions timeout(@IntRange(from = 0) int value) {
        return (GlideOptions) super.timeout(value);
    }

    @NonNull
    @CheckResult
    @SafeVarargs
    @Override
    public final GlideOptions transforms(@NonNull Transformation<Bitmap>... transformations) {
        // @SafeVarargs is allowed here only because the method is final.
        return (GlideOptions) super.transforms(transformations);
    }

    @NonNull
    @CheckResult
    @Override
    public final GlideOptions useAnimationPool(boolean flag) {
        return (GlideOptions) super.useAnimationPool(flag);
    }

    @NonNull
    @CheckResult
    @Override
    public final GlideOptions useUnlimitedSourceGeneratorsPool(boolean flag) {
        return (GlideOptions) super.useUnlimitedSourceGeneratorsPool(flag);
    }

    @CheckResult
    @Override
    public final GlideOptions clone() {
        // Object.clone keeps the runtime class, so the cast holds. Unlike the other overrides,
        // this one has no @NonNull.
        return (GlideOptions) super.clone();
    }

    @NonNull
    @CheckResult
    @Override
    public final GlideOptions error(@Nullable Drawable value) {
        // The error image shows when a load fails. The fallback set below shows when the model is
        // null, and GlideCache sets both to the same placeholder.
        return (GlideOptions) super.error(value);
    }

    @NonNull
    @CheckResult
    @Override
    public final GlideOptions fallback(@Nullable Drawable value) {
        return (GlideOptions) super.fallback(value);
    }

    @NonNull
    @CheckResult
    @Override
    public final GlideOptions optionalTransform(@NonNull Transformation<Bitmap> transformation) {
        // Applies to bitmaps only, without marking the transformation as required.
        return (GlideOptions) super.optionalTransform(transformation);
    }

    @NonNull
    @CheckResult
    @Override
    public final GlideOptions override(int width, int height) {
        // Width and height are passed independently. The single-argument override uses one value
        // for both.
        return (GlideOptions) super.override(width, height);
    }

    @NonNull
    @CheckResult
    @Override
    public final GlideOptions placeholder(@Nullable Drawable value) {
        return (GlideOptions) super.placeholder(value);
    }

    @NonNull
    @CheckResult
    @Override
    public final GlideOptions transform(@NonNull Transformation<Bitmap> transformation) {
        // Required bitmap transformation, the instance counterpart of bitmapTransform.
        return (GlideOptions) super.transform(transformation);
    }

    @NonNull
    @CheckResult
    @Override
    public final GlideOptions error(@DrawableRes int value) {
        return (GlideOptions) super.error(value);
    }

    @NonNull
    @CheckResult
    @Override
    public final GlideOptions fallback(@DrawableRes int value) {
        return (GlideOptions) super.fallback(value);
    }

    @NonNull
    @CheckResult
    @Override
    public final <T> GlideOptions optionalTransform(@NonNull Class<T> resourceClass,
                                                    @NonNull Transformation<T> transformation) {
        // Limits the transformation to resources of resourceClass, without failing for other
        // types.
        return (GlideOptions) super.optionalTransform(resourceClass, transformation);
    }

    @NonNull
    @CheckResult
    @Override
    public final GlideOptions override(int size) {
        return (GlideOptions) super.override(size);
    }

    @NonNull
    @CheckResult
    @Override
    public final GlideOptions placeholder(@DrawableRes int value) {
        return (GlideOptions) super.placeholder(value);
    }

    @NonNull
    @CheckResult
    @Override
    public final <T> GlideOptions transform(@NonNull Class<T> resourceClass,
                                            @NonNull Transformation<T> transformation) {
        // Keyed by resourceClass, so one options object can carry a separate transformation per
        // resource type.
        return (GlideOptions) super.transform(resourceClass, transformation);
    }
}
