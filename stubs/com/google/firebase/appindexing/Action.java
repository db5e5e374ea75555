// Stand-in for Firebase App Indexing: com.google.firebase.appindexing.Action, a user action on a piece
// of content (type, name, URL). Actions with the same fields are equal.
package com.google.firebase.appindexing;

public interface Action {

    class Builder {
        public static final String VIEW_ACTION = "ViewAction";

        private final String actionType;
        private String name;
        private String url;

        public Builder(String actionType) {
            this.actionType = actionType;
        }

        public Builder setObject(String name, String url) {
            this.name = name;
            this.url = url;
            return this;
        }

        public Action build() {
            if (name == null || url == null) throw new IllegalStateException("setObject is required before calling build().");
            final String key = actionType + "\n" + name + "\n" + url;
            return new Action() {
                @Override
                public boolean equals(Object other) {
                    return other instanceof Action && other.toString().equals(toString());
                }

                @Override
                public int hashCode() {
                    return key.hashCode();
                }

                @Override
                public String toString() {
                    return key;
                }
            };
        }
    }
}
