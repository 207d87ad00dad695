/*
 * Source kinds that select the branch taken in ImageLoaderRequest.applyLoad.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.utils;

 enum ImageSourceType {
    UrlString,
    ResourceId
}
