package cn.galvorix.activity.homePage.entrepreneurship;

import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.model.EntrepreneurMoocsListEntity;

import java.util.List;

import retrofit2.Call;

/**
 * The courses (mooc) list: the collected ones ("mooc" favourites), or with the arguments "issearch"
 * and "key" the courses found by the key, the key marked in their titles. A course has no contact (its
 * rows hide that action).
 */
public class MoocFragment extends CollectListFragment<EntrepreneurMoocsListEntity>
{
    public MoocFragment()
    {
        super("4", "mooc", MoocActivity.class);
    }

    @Override
    protected Call<List<EntrepreneurMoocsListEntity>> search(int index, String key)
    {
        return UtilHttpRequest.getIEntrepreneurResource()
                .FetchEntrepreneurMoocList(index, 10, "", "", "", key);
    }

    @Override
    protected Call<List<EntrepreneurMoocsListEntity>> favorites(String ssid, int index)
    {
        return UtilHttpRequest.getIEntrepreneurResource().FetchFavoriteEntreMooc(ssid, index, 10, "mooc");
    }

    @Override
    protected String getId(EntrepreneurMoocsListEntity item)
    {
        return item.base_Id;
    }

    @Override
    protected String getRelId(EntrepreneurMoocsListEntity item)
    {
        return item.rel_Id;
    }

    @Override
    protected long getUid(EntrepreneurMoocsListEntity item)
    {
        return item.m_ulUid;
    }

    @Override
    protected String getName(EntrepreneurMoocsListEntity item)
    {
        return item.title;
    }

    @Override
    protected void setName(EntrepreneurMoocsListEntity item, String name)
    {
        item.title = name;
    }

    @Override
    protected boolean isSelected(EntrepreneurMoocsListEntity item)
    {
        return item.m_bSelected;
    }

    @Override
    protected void setSelected(EntrepreneurMoocsListEntity item, boolean selected)
    {
        item.m_bSelected = selected;
    }

    @Override
    protected void setDelShown(boolean shown)
    {
        m_showDel.m_bIs4Visible = shown;
    }
}
