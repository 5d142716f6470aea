/*
 * Narrows Glide's RequestOptions so that every chained builder call returns GlideOptions instead
 * of the base type, letting callers keep chaining without casts. Each override only forwards its
 * arguments to the same method on RequestOptions and casts the result. No state is added here, so
 * all option values live in the inherited fields. Each cast holds only while the inherited method
 * returns an object whose runtime class is this one.
 */
package com.cylara.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class GlideOptions extends RequestOptions {
	
	/**
	 * The annotation marks 0.0 through 1.0 as the allowed range, but no check is made here; a
	 * value such as 0.5 goes unchanged to RequestOptions.
	 */
	@Override
	@CheckResult
	@NonNull
	public GlideOptions sizeMultiplier(@FloatRange(from = 0.0D, to = 1.0D) float value) {
		return (GlideOptions)super.sizeMultiplier(value);
	}
	
	@Override
	@CheckResult
	@NonNull
	public GlideOptions useUnlimitedSourceGeneratorsPool(boolean flag) {
		return (GlideOptions)super.useUnlimitedSourceGeneratorsPool(flag);
	}
	
	@Override
	@CheckResult
	@NonNull
	public GlideOptions useAnimationPool(boolean flag) {
		return (GlideOptions)super.useAnimationPool(flag);
	}
	
	@Override
	@CheckResult
	@NonNull
	public GlideOptions onlyRetrieveFromCache(boolean flag) {
		return (GlideOptions)super.onlyRetrieveFromCache(flag);
	}
	
	/**
	 * Cache, priority and image-source setters all follow the same pattern of forwarding and then
	 * casting, so a chain like priority(...).placeholder(...) stays typed as GlideOptions.
	 */
	@Override
	@CheckResult
	@NonNull
	public GlideOptions diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
		return (GlideOptions)super.diskCacheStrategy(strategy);
	}
	
	@Override
	@CheckResult
	@NonNull
	public GlideOptions priority(@NonNull Priority priority) {
		return (GlideOptions)super.priority(priority);
	}
	
	@Override
	@CheckResult
	@NonNull
	public GlideOptions placeholder(@Nullable Drawable drawable) {
		// placeholder, fallback and error each come in two overloads: a Drawable form that accepts
		// null and a drawable resource id form. Both forward their argument unchanged.
		return (GlideOptions)super.placeholder(drawable);
	}
	
	@Override
	@CheckResult
	@NonNull
	public GlideOptions placeholder(@DrawableRes int id) {
		return (GlideOptions)super.placeholder(id);
	}
	
	@Override
	@CheckResult
	@NonNull
	public GlideOptions fallback(@Nullable Drawable drawable) {
		return (GlideOptions)super.fallback(drawable);
	}
	
	@Override
	@CheckResult
	@NonNull
	public GlideOptions fallback(@DrawableRes int id) {
		return (GlideOptions)super.fallback(id);
	}
	
	@Override
	@CheckResult
	@NonNull
	public GlideOptions error(@Nullable Drawable drawable) {
		return (GlideOptions)super.error(drawable);
	}
	
	@Override
	@CheckResult
	@NonNull
	public GlideOptions error(@DrawableRes int id) {
		return (GlideOptions)super.error(id);
	}
	
	@Override
	@CheckResult
	@NonNull
	public GlideOptions theme(@Nullable Resources.Theme theme) {
		return (GlideOptions)super.theme(theme);
	}
	
	@Override
	@CheckResult
	@NonNull
	public GlideOptions skipMemoryCache(boolean skip) {
		return (GlideOptions)super.skipMemoryCache(skip);
	}
	
	/**
	 * Both size overloads pass their ints through without any validation in this class.
	 */
	@Override
	@CheckResult
	@NonNull
	public GlideOptions override(int width, int height) {
		return (GlideOptions)super.override(width, height);
	}
	
	@Override
	@CheckResult
	@NonNull
	public GlideOptions override(int size) {
		return (GlideOptions)super.override(size);
	}
	
	@Override
	@CheckResult
	@NonNull
	public GlideOptions signature(@NonNull Key key) {
		return (GlideOptions)super.signature(key);
	}
	
	@Override
	@CheckResult
	public GlideOptions clone() {
		return (GlideOptions)super.clone();
	}
	
	/**
	 * set is generic, so option and value must agree on Y; for example, an Option<Integer> accepts
	 * only an Integer value at compile time.
	 */
	@Override
	@CheckResult
	@NonNull
	public <Y> GlideOptions set(@NonNull Option<Y> option, @NonNull Y value) {
		return (GlideOptions)super.set(option, value);
	}
	
	@Override
	@CheckResult
	@NonNull
	public GlideOptions decode(@NonNull Class<?> resourceClass) {
		return (GlideOptions)super.decode(resourceClass);
	}
	
	@Override
	@CheckResult
	@NonNull
	public GlideOptions encodeFormat(@NonNull Bitmap.CompressFormat format) {
		return (GlideOptions)super.encodeFormat(format);
	}
	
	/**
	 * encodeQuality is annotated 0 to 100, and frame and timeout are annotated non-negative; none
	 * of these bounds is enforced in this class.
	 */
	@Override
	@CheckResult
	@NonNull
	public GlideOptions encodeQuality(@IntRange(from = 0L, to = 100L) int quality) {
		return (GlideOptions)super.encodeQuality(quality);
	}
	
	@Override
	@CheckResult
	@NonNull
	public GlideOptions frame(@IntRange(from = 0L) long frameTimeMicros) {
		return (GlideOptions)super.frame(frameTimeMicros);
	}
	
	@Override
	@CheckResult
	@NonNull
	public GlideOptions format(@NonNull DecodeFormat format) {
		return (GlideOptions)super.format(format);
	}
	
	@Override
	@CheckResult
	@NonNull
	public GlideOptions disallowHardwareConfig() {
		return (GlideOptions)super.disallowHardwareConfig();
	}
	
	@Override
	@CheckResult
	@NonNull
	public GlideOptions downsample(@NonNull DownsampleStrategy strategy) {
		return (GlideOptions)super.downsample(strategy);
	}
	
	@Override
	@CheckResult
	@NonNull
	public GlideOptions timeout(@IntRange(from = 0L) int timeoutMs) {
		return (GlideOptions)super.timeout(timeoutMs);
	}
	
	/**
	 * Each optional transform has a plain counterpart. Both members of each pair here only
	 * forward, so any difference in their behaviour comes from RequestOptions and not from this
	 * class.
	 */
	@Override
	@CheckResult
	@NonNull
	public GlideOptions optionalCenterCrop() {
		return (GlideOptions)super.optionalCenterCrop();
	}
	
	@Override
	@CheckResult
	@NonNull
	public GlideOptions centerCrop() {
		return (GlideOptions)super.centerCrop();
	}
	
	@Override
	@CheckResult
	@NonNull
	public GlideOptions optionalFitCenter() {
		return (GlideOptions)super.optionalFitCenter();
	}
	
	@Override
	@CheckResult
	@NonNull
	public GlideOptions fitCenter() {
		return (GlideOptions)super.fitCenter();
	}
	
	@Override
	@CheckResult
	@NonNull
	public GlideOptions optionalCenterInside() {
		return (GlideOptions)super.optionalCenterInside();
	}
	
	@Override
	@CheckResult
	@NonNull
	public GlideOptions centerInside() {
		return (GlideOptions)super.centerInside();
	}
	
	@Override
	@CheckResult
	@NonNull
	public GlideOptions optionalCircleCrop() {
		return (GlideOptions)super.optionalCircleCrop();
	}
	
	@Override
	@CheckResult
	@NonNull
	public GlideOptions circleCrop() {
		return (GlideOptions)super.circleCrop();
	}
	
	@Override
	@CheckResult
	@NonNull
	public GlideOptions transform(@NonNull Transformation<Bitmap> transformation) {
		return (GlideOptions)super.transform(transformation);
	}
	
	@Override
	@SafeVarargs
	@CheckResult
	@NonNull
	public final GlideOptions transform(@NonNull Transformation<Bitmap>... transformations) {
		return (GlideOptions)super.transform(transformations);
	}
	
	@Override
	@SafeVarargs
	@CheckResult
	@Deprecated
	@NonNull
	public final GlideOptions transforms(@NonNull Transformation<Bitmap>... transformations) {
		return (GlideOptions)super.transforms(transformations);
	}
	
	@Override
	@CheckResult
	@NonNull
	public GlideOptions optionalTransform(@NonNull Transformation<Bitmap> transformation) {
		return (GlideOptions)super.optionalTransform(transformation);
	}
	
	/**
	 * The Class<Y> argument ties the transformation's type to a resource class, so Bitmap.class
	 * can be paired only with a Transformation<Bitmap>.
	 */
	@Override
	@CheckResult
	@NonNull
	public <Y> GlideOptions optionalTransform(
		@NonNull Class<Y> resourceClass,
		@NonNull Transformation<Y> transformation) {
		return (GlideOptions)super.optionalTransform(resourceClass, transformation);
	}
	
	@Override
	@CheckResult
	@NonNull
	public <Y> GlideOptions transform(
		@NonNull Class<Y> resourceClass,
		@NonNull Transformation<Y> transformation) {
		return (GlideOptions)super.transform(resourceClass, transformation);
	}
	
	@Override
	@CheckResult
	@NonNull
	public GlideOptions dontTransform() {
		return (GlideOptions)super.dontTransform();
	}
	
	@Override
	@CheckResult
	@NonNull
	public GlideOptions dontAnimate() {
		return (GlideOptions)super.dontAnimate();
	}
	
	/**
	 * The argument may be any BaseRequestOptions, while the result returned from RequestOptions is
	 * still cast to GlideOptions.
	 */
	@Override
	@CheckResult
	@NonNull
	public GlideOptions apply(@NonNull BaseRequestOptions<?> options) {
		return (GlideOptions)super.apply(options);
	}
	
	@Override
	@NonNull
	public GlideOptions lock() {
		return (GlideOptions)super.lock();
	}
	
	@Override
	@NonNull
	public GlideOptions autoClone() {
		return (GlideOptions)super.autoClone();
	}
}
