/*
 * Builds one gallery card from the arguments set in create and opens the base detail screen when
 * the card is tapped. Keeping the values in the arguments Bundle instead of fields lets the
 * framework recreate the fragment showing the same card.
 */
package cn.galvorix.view.circlepager;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.activity.homePage.jidi.JiDiDetailActivity;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;

/**
 * 画廊中的一张基地卡片：图片和名称，点击打开该基地的详情。
 */
public class ItemFragment extends Fragment {

    /**
     * The expected way to build this fragment; onCreateView reads the three keys stored here, and
     * an instance created without arguments fails there.
     */
    public static ItemFragment create(String szPicture, String szName, String szId) {
        ItemFragment fragment = new ItemFragment();
        Bundle args = new Bundle();
        args.putString("picture", szPicture);
        args.putString("baseName", szName);
        args.putString("base_Id", szId);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final Bundle args = getArguments();
        View view = inflater.inflate(R.layout.fragment_gallery_item, container, false);
        // The image view and picture string are handed to ImageLoaderUtil.defaultImage together
        // with the image_load mipmap resource.
        ImageLoaderUtil.defaultImage((ImageView) view.findViewById(R.id.image_gallery), args.getString("picture"), R.mipmap.image_load);
        ((TextView) view.findViewById(R.id.text_gallery)).setText(args.getString("baseName"));
        // The whole card is clickable; the name and id go to JiDiDetailActivity under the same
        // keys, baseName and base_Id, used in the arguments.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), JiDiDetailActivity.class);
                intent.putExtra("baseName", args.getString("baseName"));
                intent.putExtra("base_Id", args.getString("base_Id"));
                startActivity(intent);
            }
        });
        return view;
    }
}
