// Stand-in for the device SDK's data class IOTAbility (the IoT ability tree of a gateway, values as text).
package com.lib.sdk.bean.iot;

import java.util.List;

public class IOTAbility {
    public List<IOTGateWay> IOTGateWays;

    public static class IOTGateWay {
        public String ConType;
        public List<Manu> Manus;

        public static class Manu {
            public String Value;
            public List<MainType> MainTypes;

            public static class MainType {
                public String Value;
                public List<SubType> SubTypes;

                public static class SubType {
                    public String Value;
                    public List<Model> Models;

                    public static class Model {
                        public String Value;
                        public List<String> Event;
                    }
                }
            }
        }
    }
}
