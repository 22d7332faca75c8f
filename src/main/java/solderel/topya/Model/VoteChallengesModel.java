/*
 * One page of challenges to vote on: a count, the ChallengeClass items and a next-page reference.
 */
package solderel.topya.Model;

import java.io.Serializable;
import java.util.ArrayList;

import solderel.topya.data.NextPageObject;

public class VoteChallengesModel   implements Serializable {
    public int count;
    public ArrayList<ChallengeClass> items;
    public NextPageObject page;

}
