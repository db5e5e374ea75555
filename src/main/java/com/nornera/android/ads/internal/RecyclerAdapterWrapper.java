/*
 * Adapts a RecyclerView.Adapter to the AdapterWrapper interface by forwarding item counts, view
 * types and ids to it. The set of view types in use is rebuilt by scanning every position on each
 * call, and both getViewTypeCount and getUnusedViewType rely on that scan. getItem has no item to
 * expose here and returns null.
 */
package com.nornera.android.ads.internal;

import android.support.v7.widget.RecyclerView;

import com.nornera.android.ads.R;

import java.util.HashSet;
import java.util.Set;

public class RecyclerAdapterWrapper implements AdapterWrapper
{

    private RecyclerView.Adapter adapter;

    public RecyclerAdapterWrapper(RecyclerView.Adapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public int getItemCount()
    {
        return adapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position)
    {
        return adapter.getItemViewType(position);
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public int getViewTypeCount()
    {
        // Counts distinct types only: positions with types 0, 1, 0 give 2.
        return getViewTypes().size();
    }

    @Override
    public int getUnusedViewType()
    {
        // Starts from the ad view id resource and steps up by one until no position uses the
        // value; if the set holds that id and the next one, the result is the id plus 2.
        int unusedViewId = R.id.ilm_native_ad;

        // ensure that the new view type is not in use by the original
        // adapter
        Set<Integer> currentViewTypes = getViewTypes();
        while (currentViewTypes.contains(unusedViewId))
        {
            unusedViewId++;
        }
        return unusedViewId;
    }

    @Override
    public long getItemId(int position)
    {
        return adapter.getItemId(position);
    }

    private Set<Integer> getViewTypes()
    {
        Set<Integer> currentViewTypes = new HashSet<>();
        int length = adapter.getItemCount();
        for (int i = 0; i < length; i++)
        {
            int viewType = adapter.getItemViewType(i);
            currentViewTypes.add(viewType);
        }
        return currentViewTypes;
    }
}
