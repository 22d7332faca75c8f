package solderel.topya.coach.my_teams.info;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Comparator;

import solderel.topya.Model.FreeStyleMyTeamItems;

/**
 * Wraps a RecyclerView adapter and puts a header row before the first row of each section.
 * Sections may share a position when a group is empty; their headers then follow each other.
 * Given the team, the second section starts after the team.members.counts.active players, which
 * the member list holds first.
 */
public class CoachSectionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int SECTION_TYPE = 0;

    private final int mSectionResourceId;
    private final int mTextResourceId;
    private final LayoutInflater mLayoutInflater;
    private final RecyclerView.Adapter mBaseAdapter;
    private final FreeStyleMyTeamItems team;

    /**
     * Keyed by the header's position in this adapter.
     */
    private final SparseArray<Section> mSections = new SparseArray<Section>();

    public CoachSectionsAdapter(Context context, int sectionResourceId, int textResourceId,
                                RecyclerView.Adapter baseAdapter) {
        this(context, sectionResourceId, textResourceId, baseAdapter, null);
    }

    public CoachSectionsAdapter(Context context, int sectionResourceId, int textResourceId,
                                RecyclerView.Adapter baseAdapter, FreeStyleMyTeamItems team) {
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mSectionResourceId = sectionResourceId;
        mTextResourceId = textResourceId;
        mBaseAdapter = baseAdapter;
        this.team = team;

        mBaseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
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

    public static class SectionViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public SectionViewHolder(View view, int textResourceId) {
            super(view);
            title = (TextView) view.findViewById(textResourceId);
        }
    }

    public void setSections(Section[] sections) {
        mSections.clear();

        // Where each given section starts; with the team the second one follows the active players.
        final int[] first = new int[sections.length];
        for (int i = 0; i < sections.length; i++) {
            first[i] = sections[i].firstPosition;
        }
        if (team != null && sections.length > 1) {
            try {
                first[1] = Math.min(team.members.counts.active, mBaseAdapter.getItemCount());
            } catch (NullPointerException e) {
                // No counts: the sections keep the positions they were given.
            }
        }

        // Sorted by position, stably, so sections sharing a position keep the order they were given in.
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

        // Each header pushes the rows after it down by one.
        for (int offset = 0; offset < order.length; offset++) {
            mSections.append(first[order[offset]] + offset, sections[order[offset]]);
        }

        notifyDataSetChanged();
    }

    private boolean isSectionHeaderPosition(int position) {
        return mSections.get(position) != null;
    }

    /**
     * The wrapped adapter's position for a row of this one, less the headers above it.
     */
    private int sectionedPositionToPosition(int sectionedPosition) {
        int offset = 0;
        for (int i = 0; i < mSections.size(); i++) {
            if (mSections.keyAt(i) > sectionedPosition) {
                break;
            }
            --offset;
        }
        return sectionedPosition + offset;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int typeView) {
        if (typeView == SECTION_TYPE) {
            View view = mLayoutInflater.inflate(mSectionResourceId, parent, false);
            return new SectionViewHolder(view, mTextResourceId);
        }
        // The wrapped adapter's view types are shifted by one to leave 0 for headers.
        return mBaseAdapter.onCreateViewHolder(parent, typeView - 1);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder sectionViewHolder, int position) {
        if (isSectionHeaderPosition(position)) {
            ((SectionViewHolder) sectionViewHolder).title.setText(mSections.get(position).title);
        } else {
            mBaseAdapter.onBindViewHolder(sectionViewHolder, sectionedPositionToPosition(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeaderPosition(position)
                ? SECTION_TYPE
                : mBaseAdapter.getItemViewType(sectionedPositionToPosition(position)) + 1;
    }

    @Override
    public int getItemCount() {
        return mBaseAdapter.getItemCount() + mSections.size();
    }
}
