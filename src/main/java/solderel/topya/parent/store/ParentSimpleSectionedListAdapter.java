package solderel.topya.parent.store;

import android.content.Context;
import android.widget.ListAdapter;

import solderel.topya.views.SimpleSectionedListAdapter;

/**
 * The store's sectioned list: the shared SimpleSectionedListAdapter without paging and without
 * header numbers. Its Section is SimpleSectionedListAdapter.Section.
 */
public class ParentSimpleSectionedListAdapter extends SimpleSectionedListAdapter {

    public ParentSimpleSectionedListAdapter(Context context, ListAdapter baseAdapter, int sectionResourceId,
                                            int headerTextViewId, int headerNumberViewId,
                                            Integer[] headerPositions, int itemCount) {
        super(context, null, baseAdapter, sectionResourceId, headerTextViewId, headerNumberViewId,
                headerPositions, itemCount, null);
    }
}
