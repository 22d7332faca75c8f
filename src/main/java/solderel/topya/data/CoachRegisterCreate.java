package solderel.topya.data;

import solderel.topya.Model.PlayerRegisterCreate;

/**
 * The coach registration body: the same fields as a player's.
 */
public class CoachRegisterCreate extends PlayerRegisterCreate {
}
