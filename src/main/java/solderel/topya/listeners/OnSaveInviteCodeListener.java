package solderel.topya.listeners;

/**
 * Receives the user id of the kid whose invite code is to be saved.
 */
public interface OnSaveInviteCodeListener {
    void setOnSaveInviteCodeListener(String userId);
}
