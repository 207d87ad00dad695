/*
 * Fills in CollectListFragment for investment-organisation entries. Both requests ask for pages of
 * 10 from the given offset, and each accessor maps to one field of the entity.
 */
package cn.galvorix.activity.homePage.entrepreneurship;

import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.model.EntrepreneurInvestOrgListEntity;

import java.util.List;

import retrofit2.Call;

/**
 * The investment organisations (people) list: the collected ones ("jrinvest" favourites), or with
 * the arguments "issearch" and "key" the organisations found by the key.
 */
public class InvestOrgFragment extends CollectListFragment<EntrepreneurInvestOrgListEntity>
{
    public InvestOrgFragment()
    {
        // Row type "3" goes to the adapters and "jrinvest" to the favourite calls; rows open
        // InvestOrgActivity.
        super("3", "jrinvest", InvestOrgActivity.class);
    }

    @Override
    protected Call<List<EntrepreneurInvestOrgListEntity>> search(int index, String key)
    {
        // Only the offset, the page size of 10 and the key are set; the other filters are sent
        // empty.
        return UtilHttpRequest.getIEntrepreneurResource()
                .FetchEntrepreneurInvestOrgList(index, 10, "", "", "", "", "", "", "", key);
    }

    @Override
    protected Call<List<EntrepreneurInvestOrgListEntity>> favorites(String ssid, int index)
    {
        // The favourite type "jrinvest" is sent here as well, matching the one passed to the
        // constructor.
        return UtilHttpRequest.getIEntrepreneurResource().FetchFavoriteEntreOrg(ssid, index, 10, "jrinvest");
    }

    @Override
    protected String getId(EntrepreneurInvestOrgListEntity item)
    {
        return item.baseId;
    }

    @Override
    protected String getRelId(EntrepreneurInvestOrgListEntity item)
    {
        return item.rel_Id;
    }

    @Override
    protected long getUid(EntrepreneurInvestOrgListEntity item)
    {
        return item.creator;
    }

    @Override
    protected String getName(EntrepreneurInvestOrgListEntity item)
    {
        return item.baseName;
    }

    @Override
    protected void setName(EntrepreneurInvestOrgListEntity item, String name)
    {
        item.baseName = name;
    }

    @Override
    protected boolean isSelected(EntrepreneurInvestOrgListEntity item)
    {
        return item.m_bSelected;
    }

    @Override
    protected void setSelected(EntrepreneurInvestOrgListEntity item, boolean selected)
    {
        item.m_bSelected = selected;
    }

    @Override
    protected void setDelShown(boolean shown)
    {
        // Uses the type-3 flag of the shared delete-state object, matching row type "3".
        m_showDel.m_bIs3Visible = shown;
    }
}
