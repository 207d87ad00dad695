package cn.galvorix.emoji;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.*;

import com.ixdetec.bqmmplugin.emoji.BQMMExtensionModule;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.adapter.EmojiItem;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.SdkConfig;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.galvorix.R;
import cn.galvorix.activity.contacts.RYChatActivity;
import cn.galvorix.testsupport.AppTest;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIMessage;
import io.rong.message.TextMessage;
import standin.server.EmojiService;

public class EmojiChatTest extends AppTest {
    private static EmojiService service;

    @Test
    public void tabOfADownloadedPackageSendsTheTappedStickerIntoTheChat() throws Exception {
        if (service == null) service = EmojiService.install(server, "/bqmm");
        SdkConfig.setServiceUrl(service.baseUrl());
        BQMMExtensionModule.getInstance().onInit(app);
        long peer = account("peer", "pw");
        account("me", "pw");
        login("me", "pw");
        EmojiTest.download(app, "pkgsun0001");

        RongIM.getInstance().startPrivateChat(app, "" + peer, "peer");
        Activity chat = Robolectric.buildActivity(RYChatActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The recommend tab while shown, then one tab per package (downloaded first); the first package's tab is opened.
        LinearLayout tabs = (LinearLayout) chat.findViewById(R.id.rong_emoticon_tabs);
        int packages = BQMMExtensionModule.getInstance().getFaceTabs().size();
        assertEquals(BQMMExtensionModule.getInstance().getEmoticonTabs().size(), tabs.getChildCount());
        tabs.getChildAt(tabs.getChildCount() - packages).performClick();

        List<GridView> grids = new ArrayList<GridView>();
        waitUntil(() -> !EmojiTest.all(chat.findViewById(R.id.rong_emoticon_board), GridView.class, grids).isEmpty());
        GridView grid = grids.get(0);
        View cell = grid.getAdapter().getView(0, null, grid);
        waitUntil(() -> grid.getAdapter().getItemId(0) >= 0); // a sticker whose picture is still loading is not sent
        grid.performItemClick(cell, 0, grid.getAdapter().getItemId(0));
        idle();

        ListView list = (ListView) chat.findViewById(R.id.rong_message_list);
        UIMessage last = (UIMessage) list.getAdapter().getItem(list.getAdapter().getCount() - 1);
        String sticker = ((EmojiItem) grid.getAdapter().getItem(0)).emoji.getEmoText();
        assertEquals("[" + sticker + "]", ((TextMessage) last.getContent()).getContent());
        assertEquals(1, list.getAdapter().getCount());
    }
}
