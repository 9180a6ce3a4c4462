// Stand-in for the device SDK's data class IOTAbilityNew (one connection type of the IoT ability tree, values as numbers).
package com.lib.sdk.bean.iot;

import java.util.List;

public class IOTAbilityNew {
    public int cn;
    public List<Manu> Manus;

    public static class Manu {
        public int manu;
        public List<MainType> MainTypes;

        public static class MainType {
            public int mainType;
            public List<SubType> SubTypes;

            public static class SubType {
                public int subType;
                public List<Model> Models;

                public static class Model {
                    public int model;
                    public List<String> Event;
                }
            }
        }
    }
}
