/*
 * Serves the bytes kept in the in-memory store to Glide, keyed by path, and fails with
 * FileNotFoundException when nothing was uploaded at that path.
 */
package com.google.firebase.storage;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Part of the Firebase Storage stand-in: a Glide ModelLoader that serves the bytes stored under a
 * StorageReference, so Glide.load(storageReference) works once the app registers it.
 */
public class StorageImageLoader implements ModelLoader<StorageReference, InputStream> {

    @Override
    public LoadData<InputStream> buildLoadData(@NonNull StorageReference model, int width, int height, @NonNull Options options) {
        return new LoadData<>(new ObjectKey(model.getPath()), new DataFetcher<InputStream>() {
            @Override
            public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
                byte[] bytes = model.bytes();
                if (bytes == null) callback.onLoadFailed(new FileNotFoundException(model.getPath()));
                else callback.onDataReady(new ByteArrayInputStream(bytes));
            }

            @Override
            public void cleanup() {
            }

            @Override
            public void cancel() {
            }

            @NonNull
            @Override
            public Class<InputStream> getDataClass() {
                return InputStream.class;
            }

            @NonNull
            @Override
            public DataSource getDataSource() {
                // Reported as REMOTE although the bytes come from process memory.
                return DataSource.REMOTE;
            }
        });
    }

    @Override
    public boolean handles(@NonNull StorageReference model) {
        return true;
    }

    public static class Factory implements ModelLoaderFactory<StorageReference, InputStream> {
        @NonNull
        @Override
        public ModelLoader<StorageReference, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new StorageImageLoader();
        }

        @Override
        public void teardown() {
        }
    }
}
