/*
 * Declares an empty public class with no fields or methods.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk;

public class SdkPlaceholder {
}
