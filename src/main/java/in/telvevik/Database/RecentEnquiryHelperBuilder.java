/*
 * Creates a RecentEnquiryHelper from the Context passed to setContext; without that call, the
 * helper receives a null context.
 */
package in.telvevik.Database;

import android.content.Context;

public class RecentEnquiryHelperBuilder {

    private Context context;

    public RecentEnquiryHelper createRecentEnquiryHelper() {
        return new RecentEnquiryHelper(context);
    }

    public RecentEnquiryHelperBuilder setContext(Context context) {
        this.context = context;
        return this;
    }
}
