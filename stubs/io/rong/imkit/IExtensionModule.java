// Stand-in for the RongCloud IM SDK: a module that extends the chat input (emoticon tabs,
// plugins), registered with RongExtensionManager.
package io.rong.imkit;

public interface IExtensionModule {
}
