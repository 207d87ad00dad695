/*
 * Walks from the contacts tab to a chat and uses the emoji plugin inside it. The path goes through
 * the friends list, group 501's first member and the user info screen to the chat. There the
 * recommend tab's download button fetches a package. The chat is opened again so that its tabs
 * include the new package, and the first sticker of that package is tapped. The test checks that
 * exactly one message was sent and that its text is the sticker's text in square brackets.
 */
package cn.galvorix.emoji;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.*;

import com.ixdetec.bqmmplugin.emoji.BQMMExtensionModule;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.adapter.EmojiItem;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.DownloadButton;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cn.galvorix.R;
import cn.galvorix.activity.contacts.ContactsActivity;
import cn.galvorix.activity.contacts.RYChatActivity;
import cn.galvorix.activity.contacts.user.UserInfosActivity;
import cn.galvorix.model.ImsGroupItem;
import cn.galvorix.testsupport.AppTest;
import io.rong.imkit.model.UIMessage;
import io.rong.message.TextMessage;

/** The emoji plugin in a chat opened from the contacts tab, against the emoji stand-in the app is pointed at. */
public class EmojiChatTest extends AppTest {

    @Test
    public void recommendedPackageDownloadsInTheChatAndATappedStickerIsSent() throws Exception {
        aliceWithFriendBob();

        // contacts -> 好友 -> Bob -> 发消息
        ActivityController<ContactsActivity> c = Robolectric.buildActivity(ContactsActivity.class);
        // A plain activity is set as the contacts screen's parent before setup runs its lifecycle.
        shadowOf(c.get()).setParent(Robolectric.buildActivity(Activity.class).setup().get());
        ContactsActivity contacts = c.setup().get();
        contacts.findViewById(R.id.text_contacts_friend).performClick();
        ExpandableListView friends = contacts.findViewById(R.id.list_friend);
        int g = 0;
        while (((ImsGroupItem) friends.getExpandableListAdapter().getGroup(g)).m_ulGroupID != 501) g++;
        friends.expandGroup(g);
        // Packs group g, child 0 into a flat list position, so the group's first member is
        // clicked, which opens the user info screen.
        friends.performItemClick(null, friends.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, 0)), 0);
        Activity info = next(contacts, UserInfosActivity.class);
        info.findViewById(R.id.btn_chat).performClick();
        Activity chat = next(info, RYChatActivity.class);

        // The recommend tab comes first and offers the service's recommended package.
        ((LinearLayout) chat.findViewById(R.id.rong_emoticon_tabs)).getChildAt(0).performClick();
        View recommend = chat.findViewById(R.id.rong_emoticon_board);
        List<DownloadButton> buttons = new ArrayList<DownloadButton>();
        // The DownloadButton list is filled by the view search on each poll; the loop stops once
        // at least one button has appeared.
        waitUntil(() -> !EmojiTest.all(recommend, DownloadButton.class, buttons).isEmpty());
        // The failure message lists every visible text, which shows what the board held when "Sun"
        // was missing.
        assertTrue(EmojiScreensTest.texts(recommend), EmojiScreensTest.texts(recommend).contains("|Sun|"));
        buttons.get(0).performClick();
        // The download is done once the plugin's face tabs include the package's guid.
        waitUntil(() -> EmojiTest.guids(BQMMExtensionModule.getInstance().getFaceTabs()).contains("pkgsun0001"));

        // The chat shown again has a tab per package, the downloaded one first; its first sticker is sent.
        info.findViewById(R.id.btn_chat).performClick();
        Activity again = next(info, RYChatActivity.class);
        LinearLayout tabs = again.findViewById(R.id.rong_emoticon_tabs);
        // The face tabs are the last ones in the row, so the first of them is at child count minus
        // their number; for example, 5 tabs with 2 face tabs gives index 3.
        tabs.getChildAt(tabs.getChildCount() - BQMMExtensionModule.getInstance().getFaceTabs().size()).performClick();
        List<GridView> grids = new ArrayList<GridView>();
        waitUntil(() -> !EmojiTest.all(again.findViewById(R.id.rong_emoticon_board), GridView.class, grids).isEmpty());
        GridView grid = grids.get(0);
        View cell = grid.getAdapter().getView(0, null, grid);
        // Polls until the first cell has a non-negative item id.
        waitUntil(() -> grid.getAdapter().getItemId(0) >= 0); // a sticker whose picture is still loading is not sent
        grid.performItemClick(cell, 0, grid.getAdapter().getItemId(0));
        idle();

        ListView list = again.findViewById(R.id.rong_message_list);
        // The newest message is the adapter's last item.
        UIMessage last = (UIMessage) list.getAdapter().getItem(list.getAdapter().getCount() - 1);
        EmojiItem sticker = (EmojiItem) grid.getAdapter().getItem(0);
        assertEquals("pkgsun0001", sticker.emoji.getPackageId());
        assertEquals("[" + sticker.emoji.getEmoText() + "]", ((TextMessage) last.getContent()).getContent());
        // Exactly one message means the tap sent the sticker once.
        assertEquals(1, list.getAdapter().getCount());
    }
}
