/*
 * Carries a single invite code under the capitalized field name InviteCode.
 */
package solderel.topya.Model;

import java.io.Serializable;

public class InviteCodeBranchModel implements Serializable {

    public String InviteCode;
}
