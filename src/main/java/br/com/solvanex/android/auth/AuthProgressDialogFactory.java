package br.com.solvanex.android.auth;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The default mechanism for generating AuthProgressDialogs for use in authentication.
 */
@Singleton
public class AuthProgressDialogFactory {
        @Inject
        public AuthProgressDialogFactory() {
        }
        
        /**
         * Every call builds a new dialog; nothing is cached, so callers never share a dialog
         * instance.
         */
        public AuthProgressDialog createAuthProgressDialog() {
            return new AuthProgressDialog();
        }

}
