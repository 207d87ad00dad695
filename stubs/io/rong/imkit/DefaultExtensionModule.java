// Stand-in for the RongCloud IM SDK: the built-in extension module, registered at start and
// replaceable by the app's own module.
package io.rong.imkit;

public class DefaultExtensionModule implements IExtensionModule {
}
