package cn.galvorix.listener;

import android.content.Context;

import com.ixdetec.bqmmplugin.emoji.BQMMExtensionModule;

import java.util.List;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.emoticon.IEmoticonTab;
import io.rong.imkit.fragment.ConversationFragment;

/**
 * The app's chat-input extension module: registered by MyApplication in place of RongCloud's
 * DefaultExtensionModule, so the chat input offers the app's own tabs and plugins.
 */
public class ExtensionModule extends DefaultExtensionModule {

    public ExtensionModule(Context context) {
        // The plugin is initialised here, before RongCloud asks this module for its tabs.
        BQMMExtensionModule.getInstance().onInit(context);
    }

    /** The emoji plugin's tabs: its recommend tab and a tab per downloaded package. */
    @Override
    public List<IEmoticonTab> getEmoticonTabs() {
        // These replace the default module's emoji tabs entirely.
        return BQMMExtensionModule.getInstance().getEmoticonTabs();
    }

    @Override
    public void onAttachedToExtension(ConversationFragment extension) {
        // super is not called, so only the plugin attaches to the conversation.
        BQMMExtensionModule.getInstance().onAttachedToExtension(extension);
    }
}
