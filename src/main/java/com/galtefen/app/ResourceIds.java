/*
 * Holds Android resource ids as static int fields grouped by resource kind, each set in its nested
 * class's static initializer when that class is first used. MaterialPicker reads the camera, album
 * and file icons from Drawables for its option rows.
 */
package com.galtefen.app;

public final class ResourceIds {
    public static final class Animators {
        public static int animIn;
        public static int animOut;

        static {
            Animators.animIn = 2131034183;
            Animators.animOut = 2131034184;
        }
    }

    /**
     * Icon ids; iconCamera, iconAlbum and iconFile are passed to ImageView.setImageResource in
     * MaterialPicker's option rows.
     */
    public static final class Drawables {

        public static int iconFile;
        public static int iconExtra1;
        public static int iconExtra2;
        public static int iconExtra3;
        public static int iconCamera;
        public static int iconAlbum;

        static {
            Drawables.iconFile = 2131165314;
            Drawables.iconExtra1 = 2131165311;
            Drawables.iconExtra2 = 2131165316;
            Drawables.iconExtra3 = 2131165317;
            Drawables.iconCamera = 2131165313;
            Drawables.iconAlbum = 2131165312;
        }
    }

    public static final class Layouts {

        public static int pickerLayout;

        static {
            Layouts.pickerLayout = 2131492864;
        }
    }

    public static final class Mipmaps {
        public static int appIcon;

        static {
            Mipmaps.appIcon = 2131558437;
        }
    }

    public static final class Styles {

        public static int themeAlt;
        public static int themeMain;

        static {
            Styles.themeMain = 2131624100;
            Styles.themeAlt = 2131624101;
        }
    }

    public static final class Strings {

        public static int stringAlt;
        public static int stringMain;

        static {
            Strings.stringMain = 2131755010;
            Strings.stringAlt = 2131755011;
        }
    }
}
