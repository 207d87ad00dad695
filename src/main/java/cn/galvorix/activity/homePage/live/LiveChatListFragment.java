package cn.galvorix.activity.homePage.live;

import io.rong.imkit.fragment.ConversationFragment;

/**
 * 直播页的“聊天”页：直播聊天室的会话（setUri 传入的聊天室 URI）。
 */
public class LiveChatListFragment extends ConversationFragment {
}
