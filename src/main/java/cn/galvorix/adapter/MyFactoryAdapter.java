/*
 * RecyclerView adapter for a grid of tool entries. Each GridItemTool supplies a label and the name
 * of a mipmap resource, and that name is looked up when the row is bound. Taps on a cell go to the
 * Click callback with the position the cell was bound at.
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
import cn.galvorix.model.GridItemTool;

import java.util.List;

public class MyFactoryAdapter extends RecyclerView.Adapter<MyFactoryAdapter.Holder> {
    private List<GridItemTool> list;
    private Context context;
    /**
     * Must be set through setClick before any cell is tapped, because onClick calls it without a
     * null check.
     */
    private Click click;

    public MyFactoryAdapter(List<GridItemTool> list, Context context) {
        this.list = list;
        this.context = context;


    }

    public void setClick(Click click) {
        this.click = click;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching lets the grid's layout parameters apply,
        // and RecyclerView attaches the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_gridview_mine, parent, false);
        Holder holder = new Holder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {
        holder.name.setText(list.get(position).getName());
        //根据名称动态加载图片
        int resId = context.getResources()
                .getIdentifier(list.get(position).getImage(), "mipmap", context.getPackageName());
        // getIdentifier returns 0 when no mipmap of that name exists in the app package. In that
        // case the cell is left with no image.
        holder.imageView.setImageResource(resId);

        holder.llContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured when this cell was last bound.
                click.click(position);
            }
        });
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView name;
        private LinearLayout llContent;

        public Holder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.img_mine);
            name = (TextView) itemView.findViewById(R.id.text_mine);
            llContent = (LinearLayout) itemView.findViewById(R.id.ll_content);
        }
    }

    /**
     * Callback that receives the adapter position of a tapped cell.
     */
    public interface Click {
        void click(int position);
    }
}
