package solderel.topya.listeners;

import android.content.Intent;

/**
 * Forwards an activity-result triple (requestCode, resultCode, data) from a host to an adapter.
 */
public interface StartActivityForResultInAdapter {
    void startActivityForResultInAdapter(int requestCode, int resultCode, Intent data);
}
