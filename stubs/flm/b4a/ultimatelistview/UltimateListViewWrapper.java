// Stand-in for the UltimateListView library: a list on Android's ListView whose rows are panels. Each
// layout names a creator sub, called once per new row panel with (layoutName, panel), and a content
// filler sub, called on every bind with (itemId, layoutName, panel, position); a row keeps the height
// the filler gives its panel. Events: <event>_itemclick and _itemlongclick (itemId, position, panel),
// _scrolled (first, visibleCount, total, firedByUser, initialScroll), _outofmemoryerror.
// This stand-in loads no images, so it keeps no image caches and runs no async loading.
// Own code, written from this app's callers.
package flm.b4a.ultimatelistview;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.objects.PanelWrapper;
import anywheresoftware.b4a.objects.ViewWrapper;

import java.util.ArrayList;

public class UltimateListViewWrapper extends ViewWrapper<ListView> {
    private BA ba;
    private String eventName;
    private final ArrayList<Layout> layouts = new ArrayList<>();
    private final ArrayList<Item> items = new ArrayList<>();
    private final RowAdapter adapter = new RowAdapter();
    private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    private boolean initialScroll = true;

    private static class Layout {
        String name;
        String creatorSub;
        String fillerSub;
        int height;
        boolean clickable;
    }

    private static class Item {
        final long id;
        final Layout layout;

        Item(long id, Layout layout) {
            this.id = id;
            this.layout = layout;
        }
    }

    /** The cache arguments are taken and not used (see the note at the top). */
    public void Initialize(final BA ba, byte memoryCachePercent, int diskCacheSize, String diskCacheDir, String eventName) {
        this.ba = ba;
        this.eventName = eventName.toLowerCase(BA.cul);
        ListView lv = new ListView(ba.getContext());
        lv.setId(++lastId);
        setObject(lv);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener((parent, view, position, id) ->
                ba.raiseEvent(parent, this.eventName + "_itemclick", id, position, panel(view)));
        lv.setOnItemLongClickListener((parent, view, position, id) -> {
            ba.raiseEvent(parent, this.eventName + "_itemlongclick", id, position, panel(view));
            return true;
        });
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                scrollState = state;
            }

            @Override
            public void onScroll(AbsListView view, int first, int visibleCount, int total) {
                boolean initial = initialScroll;
                initialScroll = false;
                ba.raiseEvent(view, UltimateListViewWrapper.this.eventName + "_scrolled", first, visibleCount, total,
                        scrollState != SCROLL_STATE_IDLE, initial);
            }
        });
    }

    private static PanelWrapper panel(View row) {
        PanelWrapper p = new PanelWrapper();
        p.setObject((BALayout) row);
        return p;
    }

    public void AddLayout(String name, String creatorSub, String fillerSub, int height, boolean clickable) {
        Layout l = new Layout();
        l.name = name;
        l.creatorSub = creatorSub;
        l.fillerSub = fillerSub;
        l.height = height;
        l.clickable = clickable;
        layouts.add(l);
        // The list reads the number of row types when it is given its adapter.
        getObject().setAdapter(adapter);
    }

    private Layout layout(String name) {
        for (Layout l : layouts) {
            if (l.name.equals(name)) {
                return l;
            }
        }
        throw new RuntimeException("Layout not found: " + name);
    }

    /** Adds count items of that layout, with the ids firstId, firstId + 1, ... */
    public void BulkAddItems(int count, String layoutName, long firstId) {
        Layout l = layout(layoutName);
        for (int i = 0; i < count; i++) {
            items.add(new Item(firstId + i, l));
        }
        initialScroll = true;
        adapter.notifyDataSetChanged();
    }

    public void ClearContent(BA ba) {
        items.clear();
        initialScroll = true;
        adapter.notifyDataSetChanged();
    }

    /** Binds the shown rows again, so their fillers run and their heights follow. */
    public void RefreshContent() {
        adapter.notifyDataSetChanged();
    }

    public void JumpTo(int position, boolean smooth) {
        if (smooth) {
            getObject().smoothScrollToPositionFromTop(position, 0);
        } else {
            getObject().setSelection(position);
        }
    }

    public int GetFirstVisiblePosition() {
        return getObject().getFirstVisiblePosition();
    }

    public long GetItemID(int position) {
        return items.get(position).id;
    }

    public String GetItemLayoutName(int position) {
        return items.get(position).layout.name;
    }

    public void StopAsyncLoading() {
    }

    public void CloseCache(boolean clearMemoryCache) {
    }

    public void ReopenDiskCache(BA ba) {
    }

    public void FastScroller(boolean enabled) {
        getObject().setFastScrollEnabled(enabled);
    }

    public void FadingEdges(boolean enabled) {
        getObject().setVerticalFadingEdgeEnabled(enabled);
    }

    public void setDividerHeight(int height) {
        getObject().setDividerHeight(height);
    }

    /** The divider keeps the height already set. */
    public void setDividerDrawable(Drawable divider) {
        int height = getObject().getDividerHeight();
        getObject().setDivider(divider);
        getObject().setDividerHeight(height);
    }

    private int rowWidth() {
        ViewGroup.LayoutParams lp = getObject().getLayoutParams();
        if (lp != null && lp.width > 0) {
            return lp.width;
        }
        return getObject().getWidth() > 0 ? getObject().getWidth() : ViewGroup.LayoutParams.MATCH_PARENT;
    }

    private class RowAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return items.get(position).id;
        }

        @Override
        public int getViewTypeCount() {
            return Math.max(1, layouts.size());
        }

        @Override
        public int getItemViewType(int position) {
            return layouts.indexOf(items.get(position).layout);
        }

        @Override
        public boolean areAllItemsEnabled() {
            for (Layout l : layouts) {
                if (!l.clickable) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public boolean isEnabled(int position) {
            return items.get(position).layout.clickable;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Item item = items.get(position);
            PanelWrapper p = new PanelWrapper();
            try {
                if (convertView == null) {
                    BALayout row = new BALayout(parent.getContext());
                    row.setLayoutParams(new AbsListView.LayoutParams(rowWidth(), item.layout.height));
                    // Taps on the row's own buttons stay theirs; taps elsewhere click the item.
                    row.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                    p.setObject(row);
                    ba.raiseEvent(p, item.layout.creatorSub, item.layout.name, p);
                } else {
                    p.setObject((BALayout) convertView);
                }
                ba.raiseEvent(p, item.layout.fillerSub, item.id, item.layout.name, p, position);
            } catch (OutOfMemoryError e) {
                ba.raiseEvent(getObject(), eventName + "_outofmemoryerror");
            }
            return p.getObject();
        }
    }
}
