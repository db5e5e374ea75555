// Stand-in for Firebase App Indexing: com.google.firebase.appindexing.builders.Actions, shortcuts for
// common actions.
package com.google.firebase.appindexing.builders;

import com.google.firebase.appindexing.Action;

public class Actions {

    public static Action newView(String name, String url) {
        return new Action.Builder(Action.Builder.VIEW_ACTION).setObject(name, url).build();
    }
}
