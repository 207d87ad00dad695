// Stand-in for the RongCloud IM SDK: a module that extends the chat input (emoticon tabs,
// plugins), registered with RongExtensionManager.
package io.rong.imkit;

import java.util.List;

import io.rong.imkit.emoticon.IEmoticonTab;
import io.rong.imkit.fragment.ConversationFragment;

public interface IExtensionModule {
    /** A conversation's input shows the module; the module sends into that conversation. */
    void onAttachedToExtension(ConversationFragment extension);

    /** The module's tabs of the emoticon board, or null for none. */
    List<IEmoticonTab> getEmoticonTabs();
}
