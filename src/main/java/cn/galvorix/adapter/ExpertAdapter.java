/*
 * Shows expert entries in a RecyclerView using item_expert rows, each with a logo, a name, a
 * professional title and a company. getItemCount caps the rows at two however long the list is. A
 * tap on a row's content area is forwarded, with that row's position, to the Click set through
 * setClick. The list is typed as Object, so every shown element must be an ImsExpertInfo for the
 * cast in onBindViewHolder to succeed.
 */
package cn.galvorix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.model.ImsExpertInfo;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;
import cn.galvorix.view.RoundImageView;

import java.util.List;

public class ExpertAdapter extends RecyclerView.Adapter<ExpertAdapter.Holder> {
    private Context context;
    private Click click;
    /**
     * Elements are cast to ImsExpertInfo only at bind time, so a wrong type fails when its row is
     * first drawn.
     */
    private List<Object> list;

    public ExpertAdapter(List<Object> list, Context context) {
        this.list = list;
        this.context = context;
    }

    public void setClick(Click click) {
        this.click = click;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row RecyclerView layout params
        // without attaching it, which RecyclerView does itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_expert, parent, false);
        return new Holder(view);
    }


    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        ImsExpertInfo result = (ImsExpertInfo) list.get(position);
        ImageLoaderUtil.defaultImage(holder.m_ivPic, result.m_strLogo, R.mipmap.mine_head);
        // The name is parsed as HTML so markup in it renders as text; a null name becomes an empty
        // string first.
        holder.m_tv1.setText(Html.fromHtml(result.m_strExpertName == null ? "" : result.m_strExpertName));
        holder.m_tv2.setText(result.m_strProfessionalTitle);
        holder.m_tv3.setText(result.m_strFirstCompany);
        // The listener captures the position from this bind. setClick must have been called before
        // any tap arrives here.
        holder.m_rLContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click.click(position);
            }
        });
        // Odd positions hide m_line. With at most two rows shown, this is the second row, position
        // 1.
        if (position % 2 != 0) {
            holder.m_line.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Returns the smaller of the size and 2: 0 items gives 0, 1 gives 1, 5 gives 2.
        return list.size() <= 2 ? list.size() : 2;
    }

    /**
     * Looks up the row's child views once, when the holder is created, so binding does not search
     * the view tree again.
     */
    class Holder extends RecyclerView.ViewHolder {
        private TextView m_tv1;
        private TextView m_tv2;
        private TextView m_tv3;
        private RoundImageView m_ivPic;
        private RelativeLayout m_rLContent;
        private LinearLayout m_line;

        public Holder(View itemView) {
            super(itemView);
            m_tv1 = (TextView) itemView.findViewById(R.id.tv_1);
            m_tv2 = (TextView) itemView.findViewById(R.id.tv_2);
            m_tv3 = (TextView) itemView.findViewById(R.id.tv_3);
            m_ivPic = (RoundImageView) itemView.findViewById(R.id.iv_pic);
            m_rLContent = (RelativeLayout) itemView.findViewById(R.id.rl_content);
            m_line = (LinearLayout) itemView.findViewById(R.id.line);
        }
    }

    /**
     * Receives the adapter position of the tapped row.
     */
    public interface Click {
        void click(int position);
    }
}
