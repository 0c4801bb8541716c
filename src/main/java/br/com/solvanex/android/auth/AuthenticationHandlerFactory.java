package br.com.solvanex.android.auth;

import dagger.ObjectGraph;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * A factory responsible for creating AuthenticationHandlers. These handlers require a NativeAuthenticationFragment
 * argument at construction; the factory injects their dependencies through the ObjectGraph.
 */
@Singleton
public class AuthenticationHandlerFactory {

    @Inject
    ObjectGraph _applicationGraph;
    
    @Inject
    public AuthenticationHandlerFactory() {
    }
    
    /**
     * The handler needs the fragment as a constructor argument, so it is created with new and then
     * member-injected. Without inject() its _authenticationModel and _threadUtils would stay null.
     */
    public AuthenticationHandler createAuthenticationHandler(NativeAuthenticationFragment authenticationFragment) {
    
        AuthenticationHandler authenticationHandler = new AuthenticationHandler(authenticationFragment);
        _applicationGraph.inject(authenticationHandler);
        
        return authenticationHandler;
    }
    
}
