// Stand-in for the Singular SDK (com.singular.sdk.SingularLinkHandler): told the resolved link a
// Singular link opened the app with.
package com.singular.sdk;

public interface SingularLinkHandler {
    void onResolved(SingularLinkParams params);
}
