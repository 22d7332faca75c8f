/*
 * Holds one page of challenges with their counts, and can copy another page's values in or regroup
 * its items by status for a sectioned list. getSectionedArrayItems rewrites items in place, so
 * callers must read items after calling it and apply the returned offsets to that new order.
 */
package solderel.topya.Model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import solderel.topya.data.NextPageObject;
import solderel.topya.utils.FilterFreestyle;

public class ChallengeModel {

    public NextPageObject page;
    public int count;
    public ArrayList<ChallengeClass> items;
    public CountsClass counts;

    /**
     * Copies count, page and the items reference from the other model, so both models then share
     * one list; counts is left unchanged.
     */
    public void morphObject(ChallengeModel challengeModel) {

        this.count = challengeModel.count;
        items = new ArrayList<ChallengeClass>();
        items = challengeModel.items;
        page = challengeModel.page;
    }

    /**
     * Buckets items into in progress when status contains "InProgress", ended when it contains
     * "Ended", and pending otherwise. An item whose status is null throws inside the try, has its
     * trace printed and is dropped. The selected ordinal then empties the other buckets, and a
     * value that matches none of the three keeps all of them.
     */
    public Integer[] getSectionedArrayItems (int selected){


        ArrayList<ChallengeClass> sectionedByStatusArray = new ArrayList<>();
        ArrayList<ChallengeClass> Scored = new ArrayList<>();
        ArrayList<ChallengeClass> Pending = new ArrayList<>();

        ArrayList<ChallengeClass> completeList = new ArrayList<>();
        if (items != null) {

            for (Integer i = 0; i < items.size(); i++) {

                ChallengeClass data = null;
                try {

                    data = items.get(i);
                    if (data.status.contains("InProgress")) {


                        sectionedByStatusArray.add(data);

                    } else if (data.status.contains("Ended")) {

                        Scored.add(data);

                    } else {

                        Pending.add(data);

                    }

                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        }

        if (selected == FilterFreestyle.Active.ordinal()) {

            Pending = new ArrayList<>();
            Scored = new ArrayList<>();
        } else if (selected == FilterFreestyle.Scored.ordinal()) {

            Pending = new ArrayList<>();
            sectionedByStatusArray = new ArrayList<>();

        } else if (selected == FilterFreestyle.Pending.ordinal()) {

            Scored = new ArrayList<>();
            sectionedByStatusArray = new ArrayList<>();

        }

        // The rebuilt list runs in progress first, then pending, then ended.
        completeList.addAll(sectionedByStatusArray);
        completeList.addAll(Pending);
        completeList.addAll(Scored);

        this.items = completeList;

        // Each offset marks where a section starts: with 3 in progress, 2 pending and 4 ended and
        // no filter match, this gives {0, 3, 5} over nine items.
        Integer[] positions = {0, (sectionedByStatusArray.size() == 0 ? 0 : sectionedByStatusArray.size()), (sectionedByStatusArray.size() == 0 ? 0 : sectionedByStatusArray.size()) + (Pending.size() == 0 ? 0 : Pending.size()),};
        return positions;

    }

    public class CountsClass implements Serializable{
        public int readyToBeJudged;
        public int pendingRefereeApproval;
        public int inProgress;
        public int ended;
        public int unknown;
        public int refereeDenied;
        /**
         * Maps the dotted JSON keys to fields; pending and scored are read as text, while active
         * is read as an int.
         */
        @SerializedName("group.Active")
        public int active;
        @SerializedName("group.Pending")
        public String pending;
        @SerializedName("group.Scored")
        public String scored;
    }
}
