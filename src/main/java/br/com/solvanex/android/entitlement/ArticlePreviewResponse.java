/*
 * Holds article preview state in public fields, filled in by whatever reads it; consumed previews
 * start as an empty set, not null.
 */
package br.com.solvanex.android.entitlement;

import java.util.HashSet;
import java.util.Set;

public class ArticlePreviewResponse extends EntitlementResponse {
    public boolean enabled = false;
    public String period = null;
    public int threshold = 0;
    public long nextPeriodStart = 0;
    public int remainingPreviews = 0;
    public Set<String> consumedPreviews = new HashSet<String>();
}
