/*
 * Renders mixed search results for users, groups, departments and chat history in a pinned-section
 * list. Each SearchContactModel picks its row: m_type 1 makes a section header; otherwise m_flag
 * selects a text row, a user row, a group row, a second user row, a conversation row, a department
 * row or an empty-result row. Matches of the search key, read from
 * SearchContactWordActivity.m_Key, are wrapped in CMTool.SetRedText markup before Html.fromHtml.
 * refresh swaps the backing list and notifies the view, and getItemViewType together with
 * isItemViewTypePinned tells PinnedSectionListView which rows stay pinned.
 */
package cn.galvorix.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.contacts.search.SearchContactWordActivity;
import cn.galvorix.model.ImsGroupInfo;
import cn.galvorix.model.ImsUserInfo;
import cn.galvorix.model.SearchContactModel;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.ViewHolder;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;
import cn.galvorix.view.PinnedSectionListView;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.SearchConversationResult;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;

public class SearchListViewAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter
{
    /**
     * Never null after construction or setList, because a null argument is replaced by an empty
     * list; getCount and getItem therefore index it directly.
     */
    private ArrayList<SearchContactModel> list;
    private Context context;
    private MyApplication m_application;

    /**
     * Returns the backing list itself, so changes made through it reach the screen only after
     * notifyDataSetChanged.
     */
    public ArrayList<SearchContactModel> getList()
    {
        return list;
    }

    public void setList(ArrayList<SearchContactModel> list)
    {
        if (list != null)
            this.list = list;
        else
            this.list = new ArrayList<SearchContactModel>();
    }

    public SearchListViewAdapter(Context context, ArrayList<SearchContactModel> list)
    {
        super();
        setList(list);
        this.context = context;
        // The application context must be a MyApplication, or this cast throws ClassCastException;
        // it supplies the user and group lookups for conversation rows.
        m_application = (MyApplication) context.getApplicationContext();
    }

    @Override
    public int getCount()
    {
        return this.list.size();
    }

    @Override
    public SearchContactModel getItem(int position)
    {
        return list.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so an id identifies a row slot rather than a particular
        // contact.
        return position;
    }

    @Override
    public View getView(int position, View converView, ViewGroup viewGrop)
    {
        // All six flags start false and nothing in this method sets them, so every branch inflates
        // a new view and the incoming converView is replaced rather than reused.
        View viewSection = null, viewItemFriend = null, viewItemGroup = null, viewItemDepart = null,
            viewItemLog = null, viewItemEmpty = null;
        boolean boolSection = false, boolFriend = false, boolGroup = false, boolDepart = false, boolLog=false, boolEmpty = false;
        SearchContactModel bean = this.getItem(position);

        TextView title;
        TextView theme;
        // m_type is checked before m_flag, so a header row is drawn as a section title on a white
        // background whatever its flag is.
        if (bean.m_type == 1)
        {
            if (!boolSection)
            {
                viewSection = LayoutInflater.from(context).inflate(R.layout.item_search_section_listview, null);
            }
            title = (TextView) (ViewHolder.get(viewSection, R.id.title));
            LinearLayout ll_background = (LinearLayout) (ViewHolder.get(viewSection, R.id.background));

            title.setText(bean.m_text);
            ll_background.setBackgroundColor(context.getResources().getColor(R.color.white));
            converView = viewSection;
        }
        else if (bean.m_flag == 0)
        {
            // Flag 0 rows show only m_text, using the item_search_more_listview layout with the
            // selector_shape_round_sharp_no_border background.
            if (!boolSection)
            {
                viewSection = LayoutInflater.from(context).inflate(R.layout.item_search_more_listview, null);
            }
            title = (TextView) (ViewHolder.get(viewSection, R.id.title));
            LinearLayout ll_background = (LinearLayout) (ViewHolder.get(viewSection, R.id.background));
            ll_background.setBackgroundResource(R.drawable.selector_shape_round_sharp_no_border);
            title.setText(bean.m_text);
            converView = viewSection;
        }
        else if (bean.m_flag == 1)
        {
            if (!boolFriend)
            {
                viewItemFriend = LayoutInflater.from(context).inflate(R.layout.item_search_friend_listview, null);
            }
            title = (TextView) (ViewHolder.get(viewItemFriend, R.id.title));
            theme = (TextView) (ViewHolder.get(viewItemFriend, R.id.theme));
            ImageView image = (ImageView) ViewHolder.get(viewItemFriend, R.id.imageView1);

            // The title is the real name followed by the user name in parentheses, each
            // highlighted for the key; the key must be non-empty, because its first character is
            // read below.
            String Name = bean.m_imsUserInfo.m_szRealName;
            String UserName = bean.m_imsUserInfo.m_szUserName;
            String key = SearchContactWordActivity.m_Key;

            // A key starting with a Latin letter is highlighted in both upper and lower case
            char firstChar = key.charAt(0);
            int firstCharCode = (int) firstChar;
            if ((firstCharCode >= 65 && firstCharCode <= 90) || (firstCharCode >= 97 && firstCharCode <= 122))
            {
                // Example: with key "li", Name "LIu" gets "LI" marked and "u" left plain. A
                // mixed-case match such as "Li" is not marked, because only the all-upper and
                // all-lower forms of the key are tried.
                title.setText(Html.fromHtml(highlightBothCases(Name, key) + "("
                        + highlightBothCases(UserName, key) + ")"));
            }
            else
            {
                // Keys starting with any other character, such as Chinese text, are matched
                // exactly by String.replace, which wraps every occurrence.
                title.setText(Html.fromHtml(((Name.replace(key, CMTool.SetRedText(key))) + "("
                        + (UserName.replace(key, CMTool.SetRedText(key))) + ")")));
            }
            theme.setText(bean.m_imsUserInfo.m_szTheme);

            ImageLoaderUtil.setHeader(image, bean.m_imsUserInfo);
            converView = viewItemFriend;
        }
        else if (bean.m_flag == 2)
        {
            if (!boolGroup)
            {
                viewItemGroup = LayoutInflater.from(context).inflate(R.layout.item_search_group_listview, null);
            }
            title = (TextView) (ViewHolder.get(viewItemGroup, R.id.title));
            theme = (TextView) (ViewHolder.get(viewItemGroup, R.id.theme));
            ImageView image = (ImageView) ViewHolder.get(viewItemGroup, R.id.imageView1);

            String key = SearchContactWordActivity.m_Key;
            String Name = bean.m_imsGroupInfo.m_szGroupName;

            // Group rows highlight only the group name, using the same Latin-letter test as user
            // rows.
            char firstChar = key.charAt(0);
            int firstCharCode = (int) firstChar;
            if ((firstCharCode >= 65 && firstCharCode <= 90) || (firstCharCode >= 97 && firstCharCode <= 122))
            {
                title.setText(Html.fromHtml(highlightBothCases(Name, key)));
            }
            else
            {
                title.setText(Html.fromHtml((Name.replace(key, CMTool.SetRedText(key)))));
            }
            theme.setText(bean.m_imsGroupInfo.m_szTheme);

            // When a group image string is stored, the header is loaded from a URL under
            // Cmd.HttpUrl built from the group id, with that string as the time parameter and
            // m_ulGroupHeader as header. Otherwise only the header number is passed to
            // setGroupHeader.
            if (!StringUtils.isEmpty(bean.m_imsGroupInfo.m_szGroupImage))
            {
                String url = Cmd.HttpUrl + "v1/image/groupheadericon/" + bean.m_imsGroupInfo.m_ulGroupID + "?time=" + bean.m_imsGroupInfo.m_szGroupImage + "&header=" + bean.m_imsGroupInfo.m_ulGroupHeader;
                ImageLoaderUtil.setGroupHeader(image, bean.m_imsGroupInfo.m_ulGroupHeader, url);
            }
            else
            {
                ImageLoaderUtil.setGroupHeader(image, bean.m_imsGroupInfo.m_ulGroupHeader);
            }
            converView = viewItemGroup;
        }
        else if (bean.m_flag == 3)
        {
            if (!boolDepart)
            {
                // Flag 3 rows reuse the friend layout and the same name-and-user-name title as
                // flag 1, taken from m_imsUserInfo.
                viewItemDepart = LayoutInflater.from(context).inflate(R.layout.item_search_friend_listview, null);
            }
            title = (TextView) (ViewHolder.get(viewItemDepart, R.id.title));
            theme = (TextView) (ViewHolder.get(viewItemDepart, R.id.theme));
            ImageView image = (ImageView) ViewHolder.get(viewItemDepart, R.id.imageView1);

            String Name = bean.m_imsUserInfo.m_szRealName;
            String UserName = bean.m_imsUserInfo.m_szUserName;
            String key = SearchContactWordActivity.m_Key;

            char firstChar = key.charAt(0);
            int firstCharCode = (int) firstChar;
            if ((firstCharCode >= 65 && firstCharCode <= 90) || (firstCharCode >= 97 && firstCharCode <= 122))
            {
                title.setText(Html.fromHtml(highlightBothCases(Name, key) + "("
                        + highlightBothCases(UserName, key) + ")"));
            }
            else
            {
                title.setText(Html.fromHtml(((Name.replace(key, CMTool.SetRedText(key))) + "("
                        + (UserName.replace(key, CMTool.SetRedText(key))) + ")")));
            }
            theme.setText(bean.m_imsUserInfo.m_szTheme);

            ImageLoaderUtil.setHeader(image, bean.m_imsUserInfo);
            converView = viewItemDepart;
        }
        else if (bean.m_flag == 4)
        {
            // Flag 4 rows describe one conversation from a message search. The title and icon come
            // from the conversation's target, which the application looks up by its numeric id.
            String key = SearchContactWordActivity.m_Key;
            SearchConversationResult searchResult = bean.m_result;
            Conversation conversation = searchResult.getConversation();
            int searchResultCount = searchResult.getMatchCount();
            if (!boolLog)
            {
                viewItemLog = LayoutInflater.from(context).inflate(R.layout.item_search_friend_listview, null);
            }
            title = (TextView) ViewHolder.get(viewItemLog, R.id.title);
            theme = (TextView) ViewHolder.get(viewItemLog, R.id.theme);
            ImageView image = (ImageView) ViewHolder.get(viewItemLog, R.id.imageView1);

            if (conversation.getConversationType() == Conversation.ConversationType.PRIVATE)
            {
                // The target id is parsed as a long, so a non-numeric id throws
                // NumberFormatException here.
                ImsUserInfo sendUser = m_application.GetUserInfo(Long.parseLong(conversation.getTargetId()));
                // If the user is unknown, the title and icon stay as they were inflated.
                if (sendUser != null)
                {
                    ImageLoaderUtil.setHeader(image, sendUser);
                    title.setText(sendUser.m_szRealName);
                }
            }

            if (conversation.getConversationType() == Conversation.ConversationType.GROUP)
            {
                ImsGroupInfo groupInfo = m_application.GetGroupInfo(Long.parseLong(conversation.getTargetId()));
                if (groupInfo != null)
                {
                    // When m_szIsShow equals "1", the header-number image is used even if a group
                    // image is stored; equals is called on the field, so the field must not be
                    // null.
                    if (groupInfo.m_szIsShow.equals("1"))
                    {
                        ImageLoaderUtil.setGroupHeader(image, groupInfo.m_ulGroupHeader);
                    }
                    else
                    {
                        if (!StringUtils.isEmpty(groupInfo.m_szGroupImage))
                        {
                            String url = Cmd.HttpUrl + "v1/image/groupheadericon/" + groupInfo.m_ulGroupID + "?time=" + groupInfo.m_szGroupImage + "&header=" + groupInfo.m_ulGroupHeader;
                            ImageLoaderUtil.setGroupHeader(image, groupInfo.m_ulGroupHeader, url);
                        }
                        else
                        {
                            ImageLoaderUtil.setGroupHeader(image, groupInfo.m_ulGroupHeader);
                        }
                    }
                    // An empty group name leaves the title as inflated instead of clearing it.
                    if (!TextUtils.isEmpty(groupInfo.m_szGroupName))
                    {
                        title.setText(groupInfo.m_szGroupName);
                    }
                }
            }


            // The preview text is taken from the conversation's latest message.
            MessageContent textMessage = searchResult.getConversation().getLatestMessage();
            String Theme = "";
            // With exactly one match, the preview shows text content as is, or a bracketed tag
            // plus the file name for files, or a bracketed tag plus the thumbnail URI for images.
            // getClass().equals is an exact test, so subclasses and other types leave Theme empty.
            // Any exception, such as from a null latest message, is swallowed and Theme stays
            // empty.
            if (searchResultCount == 1)
            {
                try
                {
                    if (textMessage.getClass().equals(TextMessage.class))
                    {
                        Theme = ((TextMessage) textMessage).getContent();
                    }
                    else if (textMessage.getClass().equals(FileMessage.class))
                    {
                        Theme = "[文件]" + ((FileMessage) textMessage).getName();
                    }
                    else if (textMessage.getClass().equals(ImageMessage.class))
                    {
                        Theme = "[链接]" + ((ImageMessage) textMessage).getThumUri();
                    }
                } catch (Exception e)
                {
                }

                // The chosen preview is highlighted with the same Latin-letter test used for
                // names.
                char firstChar = key.charAt(0);
                int firstCharCode = (int) firstChar;
                if ((firstCharCode >= 65 && firstCharCode <= 90) || (firstCharCode >= 97 && firstCharCode <= 122))
                {
                    theme.setText(Html.fromHtml(highlightBothCases(Theme, key)));
                }
                else
                {
                    theme.setText(Html.fromHtml((Theme.replace(key, CMTool.SetRedText(key)))));
                }
            }
            else
            {
                // Any count other than one shows the number with a fixed suffix instead; for
                // example, 3 gives "3条相关记录".
                theme.setText(searchResultCount + "条相关记录");
            }


            converView = viewItemLog;
        }
        else if (bean.m_flag == 5)
        {
            if (!boolDepart)
            {
                // Flag 5 shows a department name with a fixed department icon; its views are found
                // with findViewById rather than ViewHolder.get.
                viewItemDepart = LayoutInflater.from(context).inflate(R.layout.contact_depart_group_list, null);
            }
            TextView textName = (TextView) viewItemDepart.findViewById(R.id.text_name);
            textName.setText(bean.m_imsDepartmentItem.m_szDepartName);
            ImageView imageHeader = (ImageView) viewItemDepart.findViewById(R.id.iamge_icon);
            imageHeader.setImageResource(R.mipmap.depart);
            converView = viewItemDepart;
        }
        else if (bean.m_flag == 10)
        {
            if (!boolEmpty)
            {
                // Flag 10 shows the empty-result layout and binds no data.
                viewItemEmpty = LayoutInflater.from(context).inflate(R.layout.item_search_empty_listview, null);
            }
            converView = viewItemEmpty;
        }

        // A non-header row whose flag matches none of the branches returns the view that was
        // passed in, which may be null.
        return converView;
    }


    @Override
    public boolean isItemViewTypePinned(int viewType)
    {
        // Type 1 rows, the section headers, are the ones PinnedSectionListView keeps pinned.
        return viewType == 1;
    }

    @Override
    public int getViewTypeCount()
    {
        // With two view types, every m_type must be 0 or 1, because ListView sorts recycled views
        // by the returned type.
        return 2;
    }

    @Override
    public int getItemViewType(int position)
    {
        return getItem(position).m_type;
    }


    /**
     * Rebuilds the text from left to right. At each index it tries the all-upper form of key, then
     * the all-lower form, and wraps a match with CMTool.SetRedText; if neither matches, it copies
     * one character. Example: text "ALbal" with key "al" gives "AL" marked, "b" plain and "al"
     * marked. A matched span always equals the form inserted, so only markup is added. key must be
     * non-empty for a match to advance i.
     */
    private static String highlightBothCases(String text, String key)
    {
        String upper = key.toUpperCase();
        String lower = key.toLowerCase();
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < text.length())
        {
            if (text.startsWith(upper, i))
            {
                sb.append(CMTool.SetRedText(upper));
                i += upper.length();
            }
            else if (text.startsWith(lower, i))
            {
                sb.append(CMTool.SetRedText(lower));
                i += lower.length();
            }
            else
            {
                sb.append(text.charAt(i));
                i++;
            }
        }
        return sb.toString();
    }

    public void refresh(ArrayList<SearchContactModel> arr)
    {
        // setList replaces a null argument with an empty list before the view is told to redraw.
        setList(arr);
        notifyDataSetChanged();
    }

}
