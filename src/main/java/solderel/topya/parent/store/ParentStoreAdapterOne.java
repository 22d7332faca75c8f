/*
 * Adapts a plain list of challenges into the ChallengeModel that FreeStyleAdapterThree takes, so
 * store rows reuse that adapter's row handling.
 */
package solderel.topya.parent.store;

import android.content.Context;

import java.util.ArrayList;

import solderel.topya.Model.ChallengeClass;
import solderel.topya.Model.ChallengeModel;
import solderel.topya.player.freestyle.FreeStyleAdapterThree;

/**
 * The store's challenge rows: FreeStyleAdapterThree over a plain list of challenges.
 */
public class ParentStoreAdapterOne extends FreeStyleAdapterThree {

    public ParentStoreAdapterOne(Context context, ArrayList<ChallengeClass> challenges, Integer[] headerPositions) {
        super(context, modelOf(challenges), headerPositions);
    }

    /**
     * Static because it runs inside the super(...) argument, before the instance exists. The model
     * holds the caller's own list while count is fixed at its current size, and a null list throws
     * NullPointerException here.
     */
    private static ChallengeModel modelOf(ArrayList<ChallengeClass> challenges) {
        ChallengeModel model = new ChallengeModel();
        model.items = challenges;
        model.count = challenges.size();
        return model;
    }
}
