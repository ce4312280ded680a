/*
 * Feeds a ViewPager with banner pages for a list of items, reporting 10000 pages so the list seems
 * to loop without end. Each pager position maps to an item by taking the position modulo the list
 * size. instantiateItem either reuses the View cached for that position or inflates a new banner,
 * loads its picture and hands the item's data and actions to a ListButtonBusiness. A tag on the
 * image, built from the picture URL and the item index, is how a cached View is checked against
 * the current list. This lets setDatas swap the list, and stale pages are rebuilt as they come
 * back.
 */
package com.galvirix.qmzsmarket.weight;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.galvirix.qmzsmarket.R;
import com.galvirix.qmzsmarket.business.ListButtonBusiness;
import com.galvirix.qmzsmarket.encrypt.info.AppInfo;
import com.galvirix.qmzsmarket.encrypt.info_static.ItemInfo;
import com.galvirix.qmzsmarket.imageloader.ImageLoaderEx;
import com.galvirix.qmzsmarket.imageloader.ImageLoaderUtils;
import com.galvirix.qmzsmarket.model.PluginHelper;

import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * @Description: view帖的adapter
 */

public class AutoScrollViewPagerAdapter extends PagerAdapter {

    private LayoutInflater inflater;
    private Context context;
    private ArrayList<ItemInfo> list;

    /**
     * Page views cached by pager position, so pages that land on the same item (a list of one or
     * two) each have their own View.
     */
    private WeakHashMap<Integer, View> viewMap = new WeakHashMap<>();

    public AutoScrollViewPagerAdapter(LayoutInflater inflater, Context context, ArrayList<ItemInfo> list) {
        this.inflater = inflater;
        this.context = context;
        this.list = list;
    }

    /**
     * Only swaps the reference and does not notify the pager; a cached page is checked against the
     * new list the next time its position is instantiated.
     */
    public void setDatas(ArrayList<ItemInfo> itemlist){
        this.list=itemlist;
    }

    @Override
    public int getCount() {
        /**
         * 设置成很大的值，使用户看不到边界
         */
        return 10000;
    }

    /**
     * With 3 items, position 7 maps to item 7 % 3 = 1; returns null only when the list is null.
     */
    public Object getItem(int Position) {
        return list == null ? null : list.get(Position % list.size());
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {

        // With a null or empty list nothing is inflated and the container itself is returned.
        View v = container;

        if (list != null && list.size() > 0) {
            v = viewMap.get(position);

            //若缓存中的View和数据对不上，置null，重新初始化View
            if (v != null) {
                ImageView imageV=(ImageView)v.findViewById(R.id.image);
                String strImgTag =(String)imageV.getTag(R.id.imgview_url_tag);

                ItemInfo ii = (ItemInfo)getItem(position);
                // The tag must equal the picture URL plus the item index, compared ignoring case;
                // for picture "a.png" at index 1 it is "a.png1", so a different picture after
                // setDatas fails the match and the page is rebuilt.
                if(imageV==null
                        || TextUtils.isEmpty(strImgTag)
                        ||!(strImgTag.compareToIgnoreCase(ii.getPic()+(position % list.size()))==0)){

                    v=null;
                }
            }

            if(v==null){
                // Inflated with attachToRoot false, so the View is added to the container below,
                // under the parent check.
                v = inflater.inflate(R.layout.item_banner, container,false);

                ImageView imageView = (ImageView) v.findViewById(R.id.image);
                // 图片加载器，第四个是View,第五个是options
                ImageLoaderEx.DisplayOptions options = new ImageLoaderEx.DisplayOptions();
                // Loads the item's picture into the banner image, passing the item id, the picture
                // URL, its toMD5 form and default display options.
                ImageLoaderEx.instance().displayImage(list.get(position % list.size()).getId(),list.get(position % list.size()).getPic(), ImageLoaderUtils.toMD5(list.get(position % list.size()).getPic()), imageView, options, null);


                ListButtonBusiness business = new ListButtonBusiness(PluginHelper.getContext());

                // Built from the item's id, name, button-action second parameter, package name and
                // version code, then passed to the business object with the image view and this
                // adapter's toString.
                AppInfo appInfo = new AppInfo(list.get(position % list.size()).getId(), list.get(position % list.size()).getName(),
                        list.get(position % list.size()).getBtn_action().getParam2(),
                        list.get(position % list.size()).getPackage_name(),
                        list.get(position % list.size()).getVer_code(),null);
                business.setViews(imageView, null);

                business.setData(null, null, appInfo, this.toString());
                business.setActions(list.get(position % list.size()).getAction(), list.get(position % list.size()).getBtn_action());


                ItemInfo item = (ItemInfo)getItem(position);
                // Written after the view is built, so a later instantiateItem for this position
                // finds a matching tag and reuses the view.
                imageView.setTag(R.id.imgview_url_tag,item.getPic()+(position % list.size()));


                // ViewGroup.addView throws if the view already has a parent, so a view that is
                // still attached is left as it is; any exception is printed and swallowed.
                try {
                    //添加View前提:View无父容器固定寄生
                    if(v.getParent() == null){
                        container.addView(v);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Cached under the pager position, not the item index.
                viewMap.put(position, v);

            }else{
                // The page's own cached View; it is added only when it is not attached.
                try {
                    //添加View前提:View无父容器固定寄生
                    if(v.getParent() == null){
                        container.addView(v);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        // The returned View is the page key, and isViewFromObject matches it by identity.
        return v;
    }

    /**
     * The View stays in viewMap, so the same page can reattach it later.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    private class MyItemListener implements View.OnClickListener {
        private int position;

        public MyItemListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Shows the position given to the constructor in a short toast.
            Toast.makeText(context, "postion :" + position, Toast.LENGTH_SHORT).show();

        }
    }
}
