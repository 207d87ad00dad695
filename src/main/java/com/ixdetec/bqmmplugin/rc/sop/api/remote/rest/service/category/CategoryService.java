package com.ixdetec.bqmmplugin.rc.sop.api.remote.rest.service.category;

import com.ixdetec.bqmmplugin.rc.sop.api.category.CategoryRequest;
import com.ixdetec.bqmmplugin.rc.sop.api.client.TypedResponseCallback;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.PackageCategory;

/**
 * The store's package categories (code "store"), answered as a category list.
 */
public class CategoryService extends CategoryRequest {

    /**
     * Always asks for the fixed code "store"; other category codes need fetchByCode directly.
     */
    public void request(TypedResponseCallback<PackageCategory> callback) {
        fetchByCode("store", callback);
    }
}
