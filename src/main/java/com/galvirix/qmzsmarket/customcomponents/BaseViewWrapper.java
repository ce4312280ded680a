/*
 * Base for list-row wrappers that turn a component object S into a list of item data T and keep
 * one View in sync with it. setDatas stores the component, converts it with OnTransformat and
 * calls dirty. dirty builds the view through OnCreateView on first use and, when the data is
 * non-empty, renders it with OnUpdateUI and tags it with getType. editDatas replaces the first
 * item that OnCompareData matches and redraws the same way. Subclasses override the On* hooks and
 * getType; the default hooks create no view, so dirty stops early and nothing is drawn.
 */
package com.galvirix.qmzsmarket.customcomponents;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import com.galvirix.qmzsmarket.R;
import com.galvirix.qmzsmarket.model.PluginHelper;

import java.util.ArrayList;

/**
 * 描述：所有view的基类 作用：处理各种View组装 Base不一定新实例化，可能是从缓存中拿出来的，一定要以切换Datas 来刷新UI
 */
public class BaseViewWrapper<T, S> implements IViewWrapper<T, S> {
    protected int m_TagType = 10001;
    protected View m_View = null;
    protected ArrayList<T> m_Datas = null;
    protected S m_componentdata = null;
    /**
     * Stays 0 until setParentWidth is called.
     */
    protected int m_ParentWidth = 0;
    protected BaseAdapter adapter ;

    /**
     * Treats null and an empty list alike, so every data-dependent path below does nothing before
     * the first successful setDatas.
     */
    protected boolean IsEmpty() {
        return m_Datas == null || m_Datas.size() <= 0;
    }

    /**
     * A null component is ignored, leaving the old data and view untouched. If OnTransformat
     * returns null, m_Datas becomes null but dirty is skipped, so the view keeps showing the old
     * rows.
     */
    public final void setDatas(S componentdata) {
        if (componentdata == null) {
            return;
        }
        m_componentdata = componentdata;
        m_Datas = OnTransformat(componentdata);
        if (m_Datas != null) {
            this.dirty();
        }
    }

    /**
     * 查询数据
     */
    public final ArrayList<T> getDatas() {
        return m_Datas;
    }


    /**
     * Only the first match is swapped in, at the same index. For example, [a, b, c] edited with b'
     * that matches b becomes [a, b', c]. The base OnCompareData always returns false, so without
     * an override nothing changes.
     */
    public final void editDatas(T item) {
        if (item == null || IsEmpty()) {
            return;
        }

        for (int i = 0; i < m_Datas.size(); i++) {
            if (OnCompareData(item, m_Datas.get(i))) {
                m_Datas.remove(i);
                m_Datas.add(i, item);
                this.dirty();
                return;
            }
        }
    }

    /**
     * 通知更新
     */
    public final void dirty() {

        // The view is created only once, and later calls reuse m_View. An OnCreateView that calls
        // setContentView must return m_View, because its return value overwrites m_View here.
        if (m_View == null) {
            m_View = this.OnCreateView();
        }

        if (m_View == null) {
            return;
        }

        // With empty data the existing view is left as is and receives no type tag.
        if (!IsEmpty()) {
            OnUpdateUI(m_View, m_Datas);

            if (m_View != null) {
                m_View.setTag(R.id.base_wrapper_tag, getType());
            }
        }
    }

    public final View getView() {
        return m_View;
    }

    /**
     * Inflates with a null parent from the PluginHelper context and assigns m_View directly. It is
     * meant to be called from OnCreateView overrides.
     */
    protected final void setContentView(int resId) {
        LayoutInflater inflater = LayoutInflater.from(PluginHelper
                .getContext());
        if (inflater != null) {
        	  m_View = inflater.inflate(resId, null);
        }
    }

    /**
     * Returns null before a view exists instead of throwing.
     */
    protected final View findViewById(int resId) {
      return  m_View == null ? null : m_View.findViewById(resId);
    }

    public T getItemData(String strUID) {
        if (IsEmpty()) {
            return null;
        }
        return null;
    }

    /**
     * For example, with three items positions 0–2 return data and position 3 returns null.
     */
    public T getItemData(int nPos) {
        if (!IsEmpty() && m_Datas.size() > nPos) {
            return m_Datas.get(nPos);
        }
        return null;
    }
    
    
    /**
     * 设置item类型
     */
    public int getType() {
		// The default type is TYPE_UNKNOW. Subclasses override it so dirty tags their view with
		// their own type.
		return ComponentsFactory.TYPE_UNKNOW;
	}

    public View OnCreateView() {
        return null;
    }

    /**
     * dirty ignores the return value, so only the changes made to view take effect.
     */
    public View OnUpdateUI(View view, ArrayList<T> currentdatas) {
        return m_View;
    }
    
    public void OnRelayout(View view,ArrayList<T> currentdatas) {
    }

    /**
     * The default returns the current list unchanged, so without an override setDatas redraws the
     * old data.
     */
    public ArrayList<T> OnTransformat(S componentdata) {
        return m_Datas;
    }

    public boolean OnCompareData(T itemnew, T itemold) {
        return false;
    }

	public void setBaseAdapter(BaseAdapter adapter) {
		this.adapter=adapter;
	}

	public void setParentWidth(int parentWidth) {
		 m_ParentWidth = parentWidth;
		
	}
}
