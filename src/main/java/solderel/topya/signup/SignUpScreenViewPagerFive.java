package solderel.topya.signup;

import android.support.v4.app.Fragment;

/**
 * Page 4 of the sign-up pager. No sign-up path moves to it, so it shows nothing.
 */
public class SignUpScreenViewPagerFive extends Fragment {
}
