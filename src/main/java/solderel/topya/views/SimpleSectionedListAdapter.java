package solderel.topya.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Comparator;

import solderel.topya.Model.ChallengeModel;
import solderel.topya.listeners.LoadMoreItemsInTheList;

/**
 * Wraps a ListAdapter and puts a header row before the first row of each section. Sections may
 * share a position when a group is empty; their headers then follow each other. The header number
 * comes from counts, by the section's index in the array given to setSections (0 active, 1
 * pending, 2 scored, the order ChallengeModel.getSectionedArrayItems returns the positions in).
 * When the last of itemCount rows is bound, host.loadMore is called.
 */
public class SimpleSectionedListAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private final LoadMoreItemsInTheList host;
    private final ListAdapter mBaseAdapter;
    private final int mSectionResourceId;
    private final int mHeaderTextViewId;
    private final int mHeaderNumberViewId;
    private final int mItemCount;
    private final ChallengeModel.CountsClass mCounts;

    /**
     * Both keyed by the header's position in this adapter.
     */
    private final SparseArray<Section> mSections = new SparseArray<Section>();
    private final SparseArray<String> mNumbers = new SparseArray<String>();

    /**
     * headerPositions must hold the same positions as the sections later passed to setSections.
     * host and counts may be null: no paging and an empty header number.
     */
    public SimpleSectionedListAdapter(Context context, LoadMoreItemsInTheList host, ListAdapter baseAdapter,
                                      int sectionResourceId, int headerTextViewId, int headerNumberViewId,
                                      Integer[] headerPositions, int itemCount, ChallengeModel.CountsClass counts) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.host = host;
        mBaseAdapter = baseAdapter;
        mSectionResourceId = sectionResourceId;
        mHeaderTextViewId = headerTextViewId;
        mHeaderNumberViewId = headerNumberViewId;
        mItemCount = itemCount;
        mCounts = counts;

        // The wrapped adapter redraws itself when its images arrive, so its changes are passed on.
        mBaseAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    public static class Section {
        final int firstPosition;
        final CharSequence title;

        public Section(int firstPosition, CharSequence title) {
            this.firstPosition = firstPosition;
            this.title = title;
        }
    }

    public void setSections(Section[] sections) {
        mSections.clear();
        mNumbers.clear();

        // A section can't start after the last row: with fewer rows than positions (an empty
        // list) the headers move up and follow each other.
        final int[] first = new int[sections.length];
        for (int i = 0; i < sections.length; i++) {
            first[i] = Math.min(sections[i].firstPosition, mBaseAdapter.getCount());
        }

        // Sorted by position, stably, so sections sharing a position keep the order they were
        // given in. The index in the given array picks the header number.
        Integer[] order = new Integer[sections.length];
        for (int i = 0; i < order.length; i++) {
            order[i] = i;
        }
        Arrays.sort(order, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return first[a] < first[b] ? -1 : (first[a] == first[b] ? 0 : 1);
            }
        });

        // Each header pushes the rows after it down by one, e.g. positions {0, 2, 5} become
        // header rows 0, 3 and 7.
        for (int offset = 0; offset < order.length; offset++) {
            int sectionedPosition = first[order[offset]] + offset;
            mSections.append(sectionedPosition, sections[order[offset]]);
            mNumbers.append(sectionedPosition, headerNumber(order[offset]));
        }

        notifyDataSetChanged();
    }

    /**
     * Active is a number in the model, pending and scored are strings.
     */
    private String headerNumber(int sectionIndex) {
        if (mCounts == null) {
            return "";
        }
        String number;
        switch (sectionIndex) {
            case 0:
                number = String.valueOf(mCounts.active);
                break;
            case 1:
                number = mCounts.pending;
                break;
            case 2:
                number = mCounts.scored;
                break;
            default:
                number = null;
                break;
        }
        return number == null ? "" : number;
    }

    /**
     * The wrapped adapter's position for a row of this one, less the headers above it.
     */
    private int sectionedPositionToPosition(int sectionedPosition) {
        if (isSectionHeaderPosition(sectionedPosition)) {
            return ListView.INVALID_POSITION;
        }

        int offset = 0;
        for (int i = 0; i < mSections.size(); i++) {
            if (mSections.keyAt(i) > sectionedPosition) {
                break;
            }
            --offset;
        }
        return sectionedPosition + offset;
    }

    private boolean isSectionHeaderPosition(int position) {
        return mSections.get(position) != null;
    }

    @Override
    public int getCount() {
        return mBaseAdapter.getCount() + mSections.size();
    }

    @Override
    public Object getItem(int position) {
        return isSectionHeaderPosition(position)
                ? mSections.get(position)
                : mBaseAdapter.getItem(sectionedPositionToPosition(position));
    }

    @Override
    public long getItemId(int position) {
        return isSectionHeaderPosition(position)
                ? Integer.MAX_VALUE - mSections.indexOfKey(position)
                : mBaseAdapter.getItemId(sectionedPositionToPosition(position));
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeaderPosition(position)
                ? getViewTypeCount() - 1
                : mBaseAdapter.getItemViewType(sectionedPositionToPosition(position));
    }

    @Override
    public int getViewTypeCount() {
        return mBaseAdapter.getViewTypeCount() + 1; // the last type is the header
    }

    @Override
    public boolean hasStableIds() {
        return mBaseAdapter.hasStableIds();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Headers can't be tapped.
        return !isSectionHeaderPosition(position)
                && mBaseAdapter.isEnabled(sectionedPositionToPosition(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (isSectionHeaderPosition(position)) {
            View view = convertView;
            if (view == null) {
                view = mInflater.inflate(mSectionResourceId, parent, false);
            }
            ((TextView) view.findViewById(mHeaderTextViewId)).setText(mSections.get(position).title);
            ((TextView) view.findViewById(mHeaderNumberViewId)).setText(mNumbers.get(position));
            return view;
        }

        int basePosition = sectionedPositionToPosition(position);
        View view = mBaseAdapter.getView(basePosition, convertView, parent);

        // If this row is the last one, then we request more items
        if (host != null && basePosition >= mItemCount - 1) {
            host.loadMore("last Item " + basePosition);
        }
        return view;
    }
}
