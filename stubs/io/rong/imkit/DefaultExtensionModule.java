// Stand-in for the RongCloud IM SDK: the built-in extension module, registered at start and
// replaceable by the app's own module.
package io.rong.imkit;

import java.util.List;

import io.rong.imkit.emoticon.IEmoticonTab;
import io.rong.imkit.fragment.ConversationFragment;

public class DefaultExtensionModule implements IExtensionModule {
    @Override
    public void onAttachedToExtension(ConversationFragment extension) {
    }

    @Override
    public List<IEmoticonTab> getEmoticonTabs() {
        return null;
    }
}
