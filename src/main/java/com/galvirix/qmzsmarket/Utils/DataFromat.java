/*
 * Flattens a Root's grouped content into one ordered list of Component entries. A group may first
 * emit a title entry, then its components, with qualifying type 2 and all type 5 components split
 * into one entry per item. A Component(8, empty list) follows every group. Example: a titled group
 * holding a type 2 component with 3 items and a type 3 component yields [7, 2, 2, 2, 3, 8].
 */
package com.galvirix.qmzsmarket.Utils;

import com.galvirix.qmzsmarket.encrypt.info_static.Component;
import com.galvirix.qmzsmarket.encrypt.info_static.Group;
import com.galvirix.qmzsmarket.encrypt.info_static.GroupTitle;
import com.galvirix.qmzsmarket.encrypt.info_static.ItemInfo;
import com.galvirix.qmzsmarket.encrypt.info_static.Root;

import java.util.ArrayList;
import java.util.List;

public class DataFromat {
    /**
     * root.getContent() must be non-null. A null or empty group list yields an empty result.
     */
    public static List<Component> format(Root root) {
        List<Component> resultComponents = new ArrayList<>();
        List<Group> groups = root.getContent().getGroups();
        if (groups != null && groups.size() > 0) {
            for (int i = 0; i < groups.size(); i++) {
                // A title entry is added only when the title exists and its txt is non-empty. Its
                // item list holds one blank ItemInfo, and each title field is copied into a new
                // GroupTitle.
                if (groups.get(i).getTitle() != null && StringUtil.isNotEmpty(groups.get(i).getTitle().getTxt())) {//是否标题
                    ItemInfo itemInfo = new ItemInfo();
                    ArrayList<ItemInfo> itemInfos = new ArrayList<>();
                    itemInfos.add(itemInfo);
                    Component component = new Component(7, itemInfos);
                    GroupTitle titleInfo = new GroupTitle();
                    titleInfo.setTxt(groups.get(i).getTitle().getTxt());
                    titleInfo.setIcon(groups.get(i).getTitle().getIcon());
                    titleInfo.setTxt_sub(groups.get(i).getTitle().getTxt_sub());
                    titleInfo.setTxt_sub_color(groups.get(i).getTitle().getTxt_sub_color());
                    titleInfo.setTxt_align(groups.get(i).getTitle().getTxt_align());
                    titleInfo.setBtn_action(groups.get(i).getTitle().getBtn_action());
                    titleInfo.setBtn_txt(groups.get(i).getTitle().getBtn_txt());
                    component.setTitle_info(titleInfo);
                    resultComponents.add(component);
                }
                List<Component> components = groups.get(i).getComponents();
                // Each group must supply a non-null components list, and each split component a
                // non-null items list.
                for (int j = 0; j < components.size(); j++) {
                    // Only type 2 with visible_item_num 1 is split. A type 2 with any other count
                    // falls through to the else branch unchanged.
                    if (components.get(j).getType() == 2 && components.get(j).getVisible_item_num() == 1) {//ImageView1
                        for (int k = 0; k < components.get(j).getItems().size(); k++) {
                            ArrayList<ItemInfo> itemInfos = new ArrayList<>();
                            itemInfos.add(components.get(j).getItems().get(k));
                            Component component = new Component();
                            component.setItems(itemInfos);
                            component.setType(2);
                            component.setVisible_item_num(1);
                            resultComponents.add(component);
                        }
                    } else if (components.get(j).getType() == 5) {//ListView
                        LogUtil.logE("ItemSize" + components.get(j).getItems());
                        for (int k = 0; k < components.get(j).getItems().size(); k++) {
                            ArrayList<ItemInfo> itemInfos = new ArrayList<>();
                            itemInfos.add(components.get(j).getItems().get(k));
                            Component component = new Component();
                            component.setItems(itemInfos);
                            component.setType(5);
                            // Split list rows get visible_item_num 0, while split type 2 rows keep
                            // 1.
                            component.setVisible_item_num(0);
                            resultComponents.add(component);
                        }
                    } else {//gridview
                        // Passed on as the same object, so later changes to it also show in the
                        // source Root.
                        resultComponents.add(components.get(j));
                    }
                }
                resultComponents.add(new Component(8, new ArrayList<ItemInfo>()));

            }
        }
        return resultComponents;
    }
}
