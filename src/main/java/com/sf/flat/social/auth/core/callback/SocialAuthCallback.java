package com.sf.flat.social.auth.core.callback;

import com.sf.flat.social.social.core.callback.SocialCallback;

/**
 * The answer of AuthGo.auth.
 */
public interface SocialAuthCallback extends SocialCallback {
}
