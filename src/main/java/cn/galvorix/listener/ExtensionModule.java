package cn.galvorix.listener;

import android.content.Context;

import io.rong.imkit.DefaultExtensionModule;

/**
 * The app's chat-input extension module: registered by MyApplication in place of RongCloud's
 * DefaultExtensionModule, so the chat input offers the app's own tabs and plugins.
 */
public class ExtensionModule extends DefaultExtensionModule {

    private Context m_context;

    public ExtensionModule(Context context) {
        m_context = context;
    }
}
