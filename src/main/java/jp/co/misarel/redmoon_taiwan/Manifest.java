package jp.co.misarel.redmoon_taiwan;

public final class Manifest {
    /**
     * The name is the app package plus ".permission.C2D_MESSAGE", the form GCM uses for apps
     * receiving messages.
     */
    public static final class permission {
        /**
         * Permission to use C2D Messaging Service
         */
        public static final String C2D_MESSAGE="jp.co.misarel.redmoon_taiwan.permission.C2D_MESSAGE";
    }
}
