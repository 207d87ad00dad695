// Stand-in for the RongCloud IM SDK: a group's display data as the app's group provider gives it.
// Nothing in the stand-in shows group data, so it keeps none of it.
package io.rong.imlib.model;

import android.net.Uri;

public class Group {

    public Group(String id, String name, Uri portraitUri) {
    }
}
