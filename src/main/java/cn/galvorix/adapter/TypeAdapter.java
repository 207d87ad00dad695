/*
 * Shows KindType names in a RecyclerView and highlights one selected entry in orange, with the
 * rest in grey. A tap stores the position in selectedPos, reports it through the Click callback
 * registered with setClick, and rebinds every row so the highlight moves to the tapped entry.
 */
package cn.galvorix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.model.KindType;

import java.util.List;

public class TypeAdapter extends RecyclerView.Adapter<TypeAdapter.Holder> {
    private Context context;
    private List<KindType> list;
    private Click click;
    /**
     * Starts at 0, so the first entry is highlighted before any tap.
     */
    private int selectedPos = 0;

    public TypeAdapter(List<KindType> list, Context context) {
        this.list = list;
        this.context = context;
    }

    public void setClick(Click click){
        this.click = click;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_type, parent, false);
        Holder holder = new Holder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        KindType result = list.get(position);
        holder.m_tvType.setText(result.getBase_Name());
        // Hides the divider on every fourth item (positions 3, 7, 11 and so on) and shows it on
        // all others. Both branches are needed because holders are reused across positions.
        if( position % 4 == 3){
            holder.m_line.setVisibility(View.INVISIBLE);
        } else {
            holder.m_line.setVisibility(View.VISIBLE);
        }
        if(selectedPos == position){
            holder.m_tvType.setTextColor(context.getResources().getColor(R.color.orange));
        } else {
            holder.m_tvType.setTextColor(context.getResources().getColor(R.color.tvc9));
        }
        holder.m_lLContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPos = position;
                // setClick must be called before the first tap. Otherwise click is null and this
                // call throws NullPointerException.
                click.click(position);
                // Rebinds all rows, not just the old and new selection, so both the old and new
                // text colours are refreshed.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class Holder extends RecyclerView.ViewHolder {

        private TextView m_tvType;
        private ImageView m_line;
        private LinearLayout m_lLContent;

        public Holder(View itemView) {
            super(itemView);
            m_tvType = (TextView) itemView.findViewById(R.id.tv_type);
            m_line = (ImageView) itemView.findViewById(R.id.iv_line);
            m_lLContent = (LinearLayout) itemView.findViewById(R.id.ll_conent);
        }
    }

    public interface Click {
        public void click(int position);
    }
}
