// Stands in for CWAC pager's v4 ArrayPagerAdapter (CommonsWare, not served): a fragment pager
// adapter over a list of page descriptors that can grow while shown; each page's fragment is
// made once by createFragment and kept in the FragmentManager under the descriptor's tag.
package com.commonsware.cwac.pager.v4;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.commonsware.cwac.pager.PageDescriptor;

import java.util.ArrayList;
import java.util.List;

public abstract class ArrayPagerAdapter<T extends Fragment> extends PagerAdapter {

    private final FragmentManager fm;
    private final ArrayList<PageDescriptor> entries;
    private FragmentTransaction tx;
    private T current;

    public ArrayPagerAdapter(FragmentManager fm, List<PageDescriptor> descriptors) {
        this.fm = fm;
        this.entries = new ArrayList<>(descriptors);
    }

    protected abstract T createFragment(PageDescriptor desc);

    /** The fragment of the page the pager shows, or null before it shows one. */
    public T getCurrentFragment() {
        return current;
    }

    public void add(PageDescriptor desc) {
        entries.add(desc);
        notifyDataSetChanged();
    }

    public void insert(PageDescriptor desc, int position) {
        entries.add(position, desc);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (tx == null) {
            tx = fm.beginTransaction();
        }
        PageDescriptor desc = entries.get(position);
        Fragment f = fm.findFragmentByTag(desc.getFragmentTag());
        if (f == null) {
            f = createFragment(desc);
            tx.add(container.getId(), f, desc.getFragmentTag());
        } else {
            tx.attach(f);
        }
        if (f != current) {
            f.setMenuVisibility(false);
            f.setUserVisibleHint(false);
        }
        return f;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (tx == null) {
            tx = fm.beginTransaction();
        }
        tx.detach((Fragment) object);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        T f = (T) object;
        if (f != current) {
            if (current != null) {
                current.setMenuVisibility(false);
                current.setUserVisibleHint(false);
            }
            if (f != null) {
                f.setMenuVisibility(true);
                f.setUserVisibleHint(true);
            }
            current = f;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (tx != null) {
            tx.commitNowAllowingStateLoss();
            tx = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    /** Pages keep their fragment when others are inserted before them; unknown ones are dropped. */
    @Override
    public int getItemPosition(Object object) {
        String tag = ((Fragment) object).getTag();
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).getFragmentTag().equals(tag)) {
                return i;
            }
        }
        return POSITION_NONE;
    }
}
