/*
 * Wraps one GlideCache module, passing Glide's options, component registration and
 * manifest-parsing choice through to it, excluding no modules and building every request manager
 * as a GlideRequests.
 */
package com.bumptech.glide;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.soldaren.common.imageloader.GlideCache;
import com.soldaren.common.imageloader.GlideRequests;

import java.util.Collections;
import java.util.Set;

/**
 * Stands in for the class Glide's annotation processor generates for the app's AppGlideModule
 * (com.soldaren.common.imageloader.GlideCache): Glide looks it up by this name at start-up, runs
 * GlideCache's options (placeholder, disk cache folder) and builds GlideRequests as request managers.
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final GlideCache appGlideModule;

    GeneratedAppGlideModuleImpl() {
        appGlideModule = new GlideCache();
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @NonNull
    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return new RequestManagerRetriever.RequestManagerFactory() {
            @NonNull
            @Override
            public RequestManager build(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                                        @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
                return new GlideRequests(glide, lifecycle, treeNode, context);
            }
        };
    }
}
